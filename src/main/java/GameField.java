public class GameField {

	/**
	 * Игровое поле содержит два типа обычных квадратиков. Пустой и заполненный.
	 */
	public static final byte TEXT_EMPTY = 0;
	public static final byte TEXT_FULL = 1;
	public static boolean USE_MATRIX_FILLING = true;
	/**
	 * Minimum time in milliseconds between two rain steps.
	 */
	public static long RAIN_RENDER_DELAY = 100;

	/**
	 * При отрисовке необходимо знать у какого квадратика имеется граница и с
	 * какой стороны.
	 */
	public static final byte BORDER_NONE = -1;
	public static final byte BORDER_TOP = 0;
	public static final byte BORDER_LEFT = 1;
	public static final byte BORDER_RIGHT = 2;
	public static final byte BORDER_BOTTOM = 3;

	/**
	 * Размер поля 10 квадратиков в ширину и 20 в высоту для моделирования
	 * сеткой. Механизм достижения состоит в том, чтобы имитировать матрицу,
	 * используя одномерный массив.
	 */
	public static final int size = 200;
	public static final byte width = 10;
	public static final byte height = 20;

	/**
	 * С каждым игровым полем происходит манипулирование такие как: временно
	 * добавить фигурку (элементы игрового поля временно примут вид фигурки),
	 * вернуть игровое поле к виду до добавления фигрки, переместить фигурку в
	 * нужную сторону, удалить заполненные ряды, прочие действия.
	 * 
	 * Следующие константы описывают направление шага.
	 */
	public static final byte STEP_LEFT = 0;
	public static final byte STEP_RIGHT = 1;
	public static final byte STEP_UP = 2;
	public static final byte STEP_DOWN = 3;

	/**
	 * Движение квадратика на ячейку в каждом из 4-х направлений представлено
	 * сдвигом индекса в одномерном массиве. Важно обратить внимание что сдвиг
	 * влево и вправо происходит на единицу, тогда как вверх и вниз на кол-во
	 * квадратиков в ряду, следовательно на ширину поля.
	 */
	public static final short[] step = new short[] { -1, 1, -width, width };

	/**
	 * Каждый игровой блок игрового поля представлен как
	 * <code>GameFieldItem</code> - рисуемый модельный элемент игрового поля.
	 */
	private static final GameFieldItem[] fieldItems = new GameFieldItem[size];

	private static int _fullBrickData;
	private static GameFieldItem _fullBrickItem;

	/**
	 * One shared item stands in for every position outside the field. Its data is restored on each
	 * call, so anything written through it is lost.
	 */
	private static GameFieldItem fullBrick() {
		if (_fullBrickItem == null) {
			_fullBrickItem = new GameFieldItem();
			_fullBrickItem.setBrickType(TEXT_FULL);
			_fullBrickData = _fullBrickItem.data();
		}
		_fullBrickItem.setData(_fullBrickData);
		return _fullBrickItem;
	}

	public static GameFieldItem getItem(int pos) {
		if (pos < 0 || pos >= size)
			return fullBrick();
		else
			return fieldItems[pos];
	}

	/**
	 * Here pos[0] is x and pos[1] is y. Only the linear index is bounds-checked, so (10, 0) gives
	 * index 10, the first cell of row 1.
	 */
	public static GameFieldItem getItem(short[] pos) {
		return getItem(pos[0] + pos[1] * width);
	}

	public static GameFieldItem getItem(int x, int y) {
		return getItem(x + y * width);
	}

	/**
	 * Positions outside the field read as filled.
	 */
	public static int getBrickType(int pos) {
		if (pos < 0 || pos >= size)
			return TEXT_FULL;
		else
			return fieldItems[pos].brickType();
	}

	/**
	 * Writes outside the field are ignored.
	 */
	public static void setBrickType(int pos, int brickType) {
		if (pos < 0 || pos >= size)
			return;
		else
			fieldItems[pos].setBrickType(brickType);
	}

	public static int getBrickType(short[] pos) {
		return getItem(pos).brickType();
	}

	public static void setBrickType(short[] pos, int brickType) {
		getItem(pos).setBrickType(brickType);
	}

	public static int getBrickType(int x, int y) {
		return getItem(x, y).brickType();
	}

	public static void setBrickType(int x, int y, int brickType) {
		getItem(x, y).setBrickType(brickType);
	}

	/**
	 * массив запоминает предыдущее состояние квадратика. Делается для
	 * оптимизации отрисовки.
	 */
	private static final byte[] bLastRenderedStates = new byte[size];

	/**
	 * сохраняет индексы всех квадратиков игрового поля в порядке их
	 * заполнения (по спирали).
	 */
	public static final short[] sFillingList = new short[size];

	/**
	 * Номер последнего квадратика
	 */
	public static final int last = GameField.size - 1;

	/**
	 * Номер первого квадратика в последнем ряду
	 */
	public static final int last_row = (GameField.height - 1) * GameField.width;
	/**
	 * Номер последнего квадратика в ряду
	 */
	public static final int last_in_line = GameField.width - 1;

	private static long rain_lastTimeRendered = 0;
	private final static int RAIN_APPEAR_INTERVAL = 100;
	private final static int RAIN_MIN_LENGTH = 4;
	private final static int RAIN_MAX_LENGTH = 8;
	private final static int RAIN_MIN_TRAIN_DURATION = 5;
	private final static int RAIN_MAX_TRAIN_DURATION = 30;
	private final static int RAIN_MAX_POINTS_COUNT = 8;

	private static int rain_headCreatingTryCount = 0;

	private static final int[] rain_Heads = new int[RAIN_MAX_POINTS_COUNT];
	private static final boolean[] rain_Slots = new boolean[RAIN_MAX_POINTS_COUNT];
	private static final byte[] rain_Durations = new byte[RAIN_MAX_POINTS_COUNT];
	private static final int[] matrixRain = new int[size];
	public static final int lastRenderedState_clear = 0;

	private static int getRainPointLifeCounter(int rainPoint) {
		// A rain cell packs bit 0 as the head flag, bits 1-7 as a life counter (0..127), bits 8-11
		// as its slot and bits 12-16 as the brick index; a value of 0 means the cell is empty.
		return (rainPoint >> 1) & 0x7f;
	}

	private static int setRainPointLifeCounter(int rainPoint, int value) {
		// The mask clears only bits 1-7 and the value is not masked, so a value above 127 would
		// spill into the slot bits.
		return (rainPoint & ~0xfe) | (value << 1);
	}

	private static int getRainPointMatrixBrickIndex(int rainPoint) {
		return (rainPoint >> 12) & 0x1f;
	}

	private static int setRainPointMatrixBrickIndex(int rainPoint, int value) {
		return (rainPoint & ~0x1f000) | (value << 12);
	}

	public static void clearRainArray() {
		for (int i = 0; i < RAIN_MAX_POINTS_COUNT; i++) {
			rain_Heads[i] = -1;
			rain_Slots[i] = false;
		}
		for (int i = 0; i < GameField.size; i++) {
			matrixRain[i] = 0;
		}
		rain_headCreatingTryCount = 0;
	}

	/**
	 * Without force, calls are only counted until the count exceeds RAIN_APPEAR_INTERVAL. It
	 * returns true even when every slot is taken and no head was placed.
	 */
	private static boolean createRainHead(boolean force) {
		if (!force && rain_headCreatingTryCount <= RAIN_APPEAR_INTERVAL) {
			rain_headCreatingTryCount++;
			return false;
		}
		for (int i = 0; i < RAIN_MAX_POINTS_COUNT; i++) {
			if (!rain_Slots[i]) {
				rain_Slots[i] = true;

				rain_Durations[i] = (byte) (RAIN_MIN_TRAIN_DURATION + GUtillMath
						.rnd(RAIN_MAX_TRAIN_DURATION - RAIN_MIN_TRAIN_DURATION));

				int trainLength = (byte) (RAIN_MIN_LENGTH + GUtillMath
						.rnd(RAIN_MAX_LENGTH - RAIN_MIN_LENGTH));

				// A trail of length 5 in slot 2 packs as 1 | 5<<1 | 2<<8 = 523: a head flagged in
				// bit 0 that can move 5 more rows.
				int item = 0 | (trainLength & 0x7f) << 1 | (i & 0x0f) << 8
						| (1 << 0);
				// 160 is 16 rows of 10, so new heads start above the last four rows.
				int pos = GUtillMath.rnd(160);
				matrixRain[pos] = item;
				rain_Heads[i] = pos;
				break;
			}
		}
		rain_headCreatingTryCount = 0;
		return true;
	}

	private static void renderMatrixRain() {

		if (System.currentTimeMillis() > (rain_lastTimeRendered + RAIN_RENDER_DELAY)) {
			rain_lastTimeRendered = System.currentTimeMillis();

			int activeHeadsCounter=0;
			for (int i = 0; i < RAIN_MAX_POINTS_COUNT; i++) {
				if(rain_Heads[i] != -1) {
					activeHeadsCounter++;
				}
			}
			// This tops up to five active heads, and the call after the loop adds one more each
			// tick while a slot is free.
			for (int i = 0; i < 5-activeHeadsCounter; i++) {
				createRainHead(true);				
			}		

			
			
			createRainHead(true);
			for (int i = 0; i < RAIN_MAX_POINTS_COUNT; i++) {

				int pos = rain_Heads[i];
				if (pos != -1) {
					int matrixBrickIndex = getRainPointMatrixBrickIndex(matrixRain[pos]);
					int bricksLeft = getRainPointLifeCounter(matrixRain[pos]);
					
					// The head moves one row down only while its counter is above zero, the next
					// row exists and that cell is free; otherwise the trail stops taking new cells
					// and the slot's head becomes -1.
					if (bricksLeft != 0 && (pos + width) < GameField.size
							&& (matrixRain[pos + width] == 0)) {
						
						matrixBrickIndex = GUtillMath.rnd(30);
						
						matrixRain[pos + width] = 0
								| (bricksLeft - 1) << 1 | /* lifecounter */
								i << 8 | (1 << 0) /* isBusy */
								| matrixBrickIndex << 12;
						rain_Heads[i] += width;
					} else {
						rain_Heads[i] = -1;
					}
					// The cell left behind loses its head flag and takes the trail's duration as
					// its counter, so it fades out over that many ticks.
					matrixRain[pos] = 0 | (rain_Durations[i] & 0x7f) << 1
							| (i & 0x0f) << 8
							| matrixBrickIndex << 12;
				}
			}

			// Slots are rebuilt from the cells, so a slot stays taken while any cell still holds
			// its index, and a new head cannot reuse it until the old trail has faded.
			for (int i = 0; i < RAIN_MAX_POINTS_COUNT; i++)
				rain_Slots[i] = false;

			for (int i = 0; i < GameField.size; i++) {
				if (matrixRain[i] == 0) {
					getItem(i).setIsRainPoint(false);
				} else {
					getItem(i).setIsRainPoint(true);

					int headIndex = ((matrixRain[i] >> 8) & 0x0f);// cast bits
																	// to our
																	// index
					if (headIndex < RAIN_MAX_POINTS_COUNT) {
						rain_Slots[headIndex] = true;
					}

					int currentPoint = matrixRain[i];
					// Only cells without the head flag count down; at 0 the cell is cleared.
					if ((currentPoint & 0x01) == 0) {
						int lifeCounter = getRainPointLifeCounter(currentPoint);
						if (lifeCounter == 0) {
							matrixRain[i] = 0;
						} else {
							matrixRain[i] = setRainPointLifeCounter(
									currentPoint, lifeCounter - 1);
						}
					}
				}
			}
		}
	}

	public static final void initFildItems() {
		for (int i = 0; i < size; i++)
			fieldItems[i] = new GameFieldItem();
	}

	public static final void init() {
		initFillWay();
		clearRainArray();
	}

	/**
	 * Bit 7 holds full, bits 5-6 the row, bits 0-4 the index. For (true, 1, 3) that is 0x80 | 0x20
	 * | 3 = 0xA3, which is negative as a byte. An index of 32 wraps to 0.
	 */
	public static byte setLastRenderedState(boolean isFull, int row, int index) {
		return (byte) ((isFull ? 1 : 0) << 7 | (row & 0x03) << 5 | (index & 0x1f));
	}

	public static final void clear() {
		for (int i = 0; i < size; i++) {
			fieldItems[i].clear();
			bLastRenderedStates[i] = 0;
		}
	}

	/**
	 * load() must read the same order back: the flag, then 200 ints.
	 */
	public static final void save() throws Exception {
		GUtillIo.writeBoolean(GameFieldItem.TRAIN_HIGHLIGHT_FIRST);
		for (int i = 0; i < size; i++) {
			GUtillIo.writeInt(fieldItems[i].data());
		}
	}

	public static final void load() throws Exception {
		GameFieldItem.TRAIN_HIGHLIGHT_FIRST = GUtillIo.readBoolean();
		for (int i = 0; i < size; i++) {
			fieldItems[i].setData(GUtillIo.readInt());
			// Loaded cells have no render history, so all of them are drawn again.
			bLastRenderedStates[i] = 0;
		}
	}

	/**
	 * Метод возвращающий каким сторонам игрового поля принадлежит данный
	 * квадратик.
	 * 
	 * @param pos
	 *            - искомый квадратик.
	 * @return BORDER_TOP if this brick is on top of field, BORDER_LEFT if this
	 *         brick is on left side of field, BORDER_RIGHT if this brick is on
	 *         right side of field, BORDER_BOTTOM if this brick is on bottom of
	 *         field. Если данный квадратик не принадлежит ни одной из сторон
	 *         игрового поля, возвращается пустой массив
	 */
	public static final byte[] border(short[] pos) {
		int index = pos[1] * width + pos[0];
		return border(index);
	}

	/**
	 * The result has at most two entries, side first then top or bottom. Index 0 gives {LEFT,
	 * TOP}, 199 gives {RIGHT, BOTTOM}, and 55 gives an empty array, never null.
	 */
	public static final byte[] border(int index) {
		byte[] result = new byte[0];
		// проверка на то лежит ли он посредине на правой стороне
		if ((index + 1) % width == 0)
			result = GUtillArray.add(result, BORDER_RIGHT);
		else
		// проверка на то лежит ли он посредине на левой стороне
		if (index % width == 0)
			result = GUtillArray.add(result, BORDER_LEFT);

		// проверка на то лежит ли он посредине у верхней стороны
		if (index < width)
			result = GUtillArray.add(result, BORDER_TOP);
		else
		// проверка на то лежит ли он посредине у нижней стороны
		if ((index + width) >= size)
			result = GUtillArray.add(result, BORDER_BOTTOM);

		return result;
	}

	/**
	 * Заполняет <code>sFillingList</code> индексами квадратиков в порядке
	 * обхода игрового поля по спирали по часовой стрелке, начиная с левого
	 * верхнего угла.
	 */
	private static final void initFillWay() {
		// The walk goes round clockwise and each leg is one cell shorter than the last of its
		// kind: 10 cells along the top, 19 down the right side (hMax starts at height - 2 because
		// the corner is already taken), 9 along the bottom, then 18 up the left side.
		byte wCount = 0; // начальное прохождение массива шириной width
		byte wMax = (byte) (width - 1);
		byte hCount = 0; // начальное прохождение массива высотой height
		byte hMax = (byte) (height - 1 - 1);
		int x = 0; // координаты первого элемента заполнения
		int y = 0;
		boolean horizontal = true; // движение по горизонтали
		boolean increase = true; // увеличение номера квадратика
		int index = 0;

		do { // основной цикл заполнения
			sFillingList[index++] = (short) (x + y * width); // сохранение
																// координат
			if (horizontal)

				// проверка на смену горизонтального прохода на
				if (wCount == wMax) { // вертикальный и уменьшении ширины
					horizontal = false;
					wMax--;
					wCount = 0;
				} else
					// увеличение количества пройденных элементов на шаг
					wCount++;
			else if (hCount == hMax) { // проверка на смену вертикального
										// прохода на горизонтальный //и
										// уменьшении высоты

				horizontal = true;
				hMax--;
				hCount = 0;
				// The direction flips after each vertical leg, so the walk turns from right and
				// down to left and up.
				increase = !increase;
			} else
				hCount++; // увеличение количества пройденных элементов на шаг

			if (horizontal) // проход на шаг по выбраному направлению
				x = x + (increase ? 1 : -1);
			else
				y = y + (increase ? 1 : -1);

		} while (index != size); // проверка на конец заполнения массива
									// координат
	}

	/**
	 * модельная отрисовка фигурки на игровом поле
	 * 
	 * @param model
	 *            Класс, который содержит информацию о рисуемой фигуре.
	 */
	public static final void composeGameFieldAndFigure(GameLogic model) {

		// During a filling animation the figure is not placed, so it cannot overwrite the animated
		// cells.
		if (matriksFillingPaintingInProgress || matriksFillingCleaningInProgress) {
			return;
		}

		// Cells from the previous frame's figure are cleared first so a moving figure leaves no
		// trail.
		for (int i = 0; i < size; i++)
			if (getBrickType(i) == GameFieldItem.BRICK_FIGURE)
				setBrickType(i, TEXT_EMPTY);

		int[] figure_pos = model.figure_pos;
		int[] figure_elem = model.figure_elem;

		int len = model.figure_pos.length;
		for (int i = 0; i < len; i++) {
			// Figure cells outside the field, such as above the top row, are skipped.
			if (figure_pos[i] >= 0 && figure_pos[i] < size) {
				// The model's figure_elem entries are rewritten in place with their normalised
				// data.
				figure_elem[i] = (new GameFieldItem(figure_elem[i])).data();
				getItem(figure_pos[i]).composeData(figure_elem[i]);
			}
		}

	}

	/**
	 * визуализация заполнения <code>GameField</code>. Квадратики, стоящие в
	 * порядке <code>sFillingList</code> до позиции <b>fillingIndex</b>,
	 * отмечаются заполненными, остальные - нет.
	 * 
	 * @param fillingIndex
	 *            кол-во заполненных квадратиков; -1 - заполнение не
	 *            отображается
	 */
	public static final void composeFillingArray(int fillingIndex) {
		if (fillingIndex == -1)
			return;

		for (int i = 0; i < size; i++) {
			// For example, fillingIndex 10 fills exactly the top row, since the spiral starts
			// along it.
			getItem(sFillingList[i]).setIsFillingFull(i < fillingIndex);
		}

	}
	
	
	
// ====================================================================
	private static boolean matriksFillingPaintingInProgress = false;
	private static boolean matriksFillingCleaningInProgress = false;
	/**
	 * Row of each column's head; -1 means the column has not started yet.
	 */
	private static int[] matrixFillingHeads = new int[width];
	private static long filling_lastTimeRendered = 0;

	public static void stopMatrixFilling() {
		matriksFillingPaintingInProgress = false;
		matriksFillingCleaningInProgress = false;
		for (int i = 0; i < GameField.size; i++) {
			getItem(i).setIsFillingFull(false);
			getItem(i).setIsFillingHead(false);
		}
	}

	/**
	 * Each tick starts at most one idle column, chosen at random, and moves every started head
	 * down one row. It returns false once every column has passed the last row. Switching mode
	 * restarts from scratch.
	 */
	public static boolean FillMatrixStyle(boolean isPainting) {

		// A call within the same millisecond does no work and reports true, as if the animation
		// were still running.
		if (System.currentTimeMillis() > filling_lastTimeRendered) {
			filling_lastTimeRendered = System.currentTimeMillis();

			if (isPainting) {

				matriksFillingCleaningInProgress = false;
				
				if (!matriksFillingPaintingInProgress) {
					matriksFillingPaintingInProgress = true;
					for (int i = 0; i < width; i++) {
						matrixFillingHeads[i] = -1;
					}
				}

				int counter = 0;

				for (int i = 0; i < width; i++) {
					if (matrixFillingHeads[i] == -1)
						counter++;
				}

				if (counter != 0) {
					counter = GUtillMath.rnd(counter);

					for (int i = 0; i < width; i++) {
						if (matrixFillingHeads[i] == -1) {
							if (counter == 0) {
								matrixFillingHeads[i] = 0;
								break;
							}
							counter--;
						}
					}
				}

				for (int i = 0; i < width; i++) {
					int headFieldPos = matrixFillingHeads[i] * width + i;
					if (matrixFillingHeads[i] != -1
							&& headFieldPos < GameField.size) {
						// A head is first marked and only moves on the next tick, so it stays two
						// ticks on each row.
						if (getItem(headFieldPos).isFillingHead()) {

							getItem(headFieldPos).setIsFillingHead(false);

							matrixFillingHeads[i]++;

							headFieldPos = matrixFillingHeads[i] * width + i;
							if (headFieldPos < GameField.size) {
								getItem(headFieldPos).setIsFillingHead(true);
								getItem(headFieldPos).setIsFillingFull(true);
							}
						} else {
							getItem(headFieldPos).setIsFillingHead(true);
							getItem(headFieldPos).setIsFillingFull(true);
						}
					}
				}

				boolean fillingNotFinished = false;

				for (int i = 0; i < width; i++) {
					if (matrixFillingHeads[i] < (height)) {
						fillingNotFinished = true;
						break;
					}
				}
				matriksFillingPaintingInProgress = fillingNotFinished;

			} else {

				matriksFillingPaintingInProgress = false;
				
				if (!matriksFillingCleaningInProgress) {
					matriksFillingCleaningInProgress = true;

					for (int i = 0; i < width; i++) {
						matrixFillingHeads[i] = -1;
					}

					// Cleaning starts from a fully filled field and clears the cells behind each
					// head.
					for (int i = 0; i < GameField.size; i++) {
						getItem(i).setIsFillingFull(true);
					}
				}

				int counter = 0;

				for (int i = 0; i < width; i++) {
					if (matrixFillingHeads[i] == -1)
						counter++;
				}

				if (counter != 0) {
					counter = GUtillMath.rnd(counter);

					for (int i = 0; i < width; i++) {
						if (matrixFillingHeads[i] == -1) {
							if (counter == 0) {
								matrixFillingHeads[i] = 0;
								break;
							}
							counter--;
						}
					}
				}

				for (int i = 0; i < width; i++) {

					int headFieldPos = matrixFillingHeads[i] * width + i;

					if (matrixFillingHeads[i] != -1
							&& headFieldPos < GameField.size) {
						if (getItem(headFieldPos).isFillingHead()) {
							getItem(headFieldPos).setIsFillingHead(false);

							matrixFillingHeads[i]++;

							headFieldPos = matrixFillingHeads[i] * width + i;

							if (headFieldPos < GameField.size) {
								getItem(headFieldPos).setIsFillingHead(true);
								getItem(headFieldPos).setIsFillingFull(false);
							}
						} else {
							getItem(headFieldPos).setIsFillingHead(true);
							getItem(headFieldPos).setIsFillingFull(false);
						}
					}

				}

				boolean fillingNotFinished = false;

				for (int i = 0; i < width; i++) {
					if (matrixFillingHeads[i] < (height)) {
						fillingNotFinished = true;
						break;
					}
				}
				matriksFillingCleaningInProgress = fillingNotFinished;
			}
			return isPainting ? matriksFillingPaintingInProgress : matriksFillingCleaningInProgress;
		}
		return true;
	}
// ====================================================================

	/**
	 * обновляет состояние каждого квадратика игрового поля и индекс кадра у
	 * квадратиков матричного дождя.
	 */
	public static final void updateBricksStates() {
		for (int i = 0; i < size; i++) {
			fieldItems[i].updateState();

			// Only background cells take their frame from the rain matrix.
			if (getItem(i).matrixBrickType() == GameFieldItem.MATRIX_BRICK_BG) {
				getItem(i).setMatrixBrickIndex(
						getRainPointMatrixBrickIndex(matrixRain[i]));
			}
		}
	}

	public static boolean fieldIsInvalid = false;
	private static final int MIN_FIELD_BLINK_INTERVAL = 800; // in mils
	private static final int MAX_FIELD_BLINK_INTERVAL = 1000; // in mils
	private static final int BLINK_LIFE_TIME = 4; // in animation frames

	/**
	 * Отмечает квадратики, которые не изменились с прошлой отрисовки и не
	 * требуют перерисовки.
	 */
	public static final void updateRenderStates() {
		for (int i = 0; i < size; i++) {

			// One invalid pass forces every brick to redraw; the flag is cleared below.
			if (fieldIsInvalid) {
				fieldItems[i].setIsRendered(false);
				bLastRenderedStates[i] = 0;
			} else {
				getItem(i)
						.setIsRendered(
								((bLastRenderedStates[i] & ~(1 << 7)) != 0) == getItem(
										i).isVisible());
				// matrix bricks are redrawn when their frame has changed
				if (getItem(i).isRendered() && getItem(i).isVisible()
						&& Engine.MATRIX_SKIN_RENDERING_ON) {
					// A matrix brick counts as drawn only if its stored state matches the one
					// render() would store now. The index is shifted by one so that index 0
					// differs from a simple brick's state.
					getItem(i).setIsRendered(
							(bLastRenderedStates[i] == setLastRenderedState(
									getItem(i).isVisible(),
									getItem(i).matrixBrickType(),
									getItem(i).matrixBrickIndex() + 1)));
				}
			}
		}

		fieldIsInvalid = false;
	}

	private static long lLastBlinkTime = 0;
	private static int currentfieldBlinkInterval = 100;

	private static final void blinkRandomField() {
		if (System.currentTimeMillis() > (currentfieldBlinkInterval + lLastBlinkTime)) {
			lLastBlinkTime = System.currentTimeMillis();
			// The next blink waits MIN_FIELD_BLINK_INTERVAL plus a random part. A pick that lands
			// on an empty cell skips that blink.
			currentfieldBlinkInterval = GUtillMath.rnd(200)
					+ MIN_FIELD_BLINK_INTERVAL;
			int pos = GUtillMath.rnd(size);
			if (getBrickType(pos) == TEXT_FULL) {
				getItem(pos).setIsHotOnceBrick(true);
				getItem(pos).setLifeCounter(BLINK_LIFE_TIME);
			}
		}
	}

	/**
	 * отрисовывает игровое поле
	 * 
	 * @param yOrigin
	 *            - координата y верхнего края игрового поля
	 * @param xOrigin
	 *            - координата x левого края игрового поля
	 * @param model
	 *            Данные об игре, необходимые для рисования фигурки.
	 * @param fillingIndex
	 *            кол-во заполненных квадратиков; -1 - заполнение не
	 *            отображается
	 */
	public static final void render(int yOrigin, int xOrigin, GameLogic model,
			int fillingIndex) {

		// Every change to brick state has to happen before updateRenderStates(); otherwise it
		// would not be drawn until a later frame.
		composeGameFieldAndFigure(model);

		if (Engine.MATRIX_SKIN_RENDERING_ON) {
			renderMatrixRain();
		}

		if (!Engine.MATRIX_SKIN_RENDERING_ON)
			composeFillingArray(fillingIndex); // завершающая анимация
												// уничтожения

		updateBricksStates(); // обновляю состояния квадратиков
		
		if (Engine.MATRIX_SKIN_RENDERING_ON) {
			blinkRandomField();
		}			
		
		updateRenderStates(); // отмечаю что надо перерисовать

		int renderedCounter = 0;

		for (int i = 0; i < size; i++) {
			GameFieldItem currentValue = fieldItems[i];
			if (!currentValue.isRendered()) {

				renderedCounter++;

				int brickType;
				boolean shouldRenderSimpleBrick = true;

				if (currentValue.isVisible()) {
					brickType = TEXT_FULL;

					if (Engine.MATRIX_SKIN_RENDERING_ON) {
						// The matrix brick is kept only if its index is set and the draw succeeds;
						// otherwise the simple brick is drawn.
						if (currentValue.matrixBrickIndex() != GameFieldItem.MATRIX_BRICK_NEW_INDEX
								&& Gr2DFrame.renderMatrixBrick(currentValue
										.matrixBrickType(), currentValue
										.matrixBrickIndex(), xOrigin + i % width
										* EGameView.iBrickW, yOrigin + i
										/ width * EGameView.iBrickH,
										20)) {
							shouldRenderSimpleBrick = false;
							bLastRenderedStates[i] = setLastRenderedState(true,
									currentValue.matrixBrickType(),
									currentValue.matrixBrickIndex() + 1);
						}
					}
				} else {
					brickType = TEXT_EMPTY;
				}

				if (shouldRenderSimpleBrick) {
					Gr2DFrame.renderSubImage(brickType, xOrigin + i % width
							* EGameView.iBrickW, yOrigin + i / width
							* EGameView.iBrickH, 20);
					bLastRenderedStates[i] = setLastRenderedState(
							brickType == TEXT_FULL, 0, 0);
				}
			}
		}
	}
}
