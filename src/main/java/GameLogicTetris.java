/**
 * Runs a falling-block game on a 10-column field. Each piece's rotation states are ints packing
 * four cell indices of a 4x4 box into 4-bit fields. updateState spawns a piece through
 * generateFigure when none is current and drops it a row per tick while can allows. Otherwise it
 * writes the piece into the field as field bricks and sets lock. While locked, updateEvent finds a
 * full row, erases it two cells per call, shifts everything above down and scores; when no full
 * row is left it clears the current piece and calls updateState to spawn the next. keyClicked
 * moves, soft-drops and rotates the piece, with edge kicks near the walls.
 */
public class GameLogicTetris extends GameLogic
{
	/**
	 * Коды фигур для сохранения в поле.
	 */
	protected int[][] figures;
	
	/**
	 * The level-up threshold is SCORE_UP_MIN plus SCORE_UP_INC per level above 1: level 1 needs
	 * 3000 and level 2 needs 3800.
	 */
	protected final int SCORE_UP_MIN;
	protected final int SCORE_UP_INC;
	
	/**
	 * Количество типов фигур.
	 */
	protected int FIGURE_COUNT;
	
	/**
	 * The width of a piece's 4x4 box: a cell index divided by 4 is its row and the remainder is
	 * its column.
	 */
	protected final int FIGURE_POS_H;
	
	/**
	 * Высота фигуры (количество тайлов).
	 */
	protected int FIGURE_H;
	
	/**
	 * Половина высоты фигуры.
	 */
	protected int FIGURE_H2;
	
	/**
	 * Количество очков за уничтожение ряда.
	 */
	protected final int SCORE_INC;
	
	/**
	 * Дополнительные очки за уничтожение нескольких рядов.
	 */
	protected final int SCORE_BONUS;
	
	/**
	 * Счетчик ряда для дополнительных очков.
	 */
	protected int SCORE_BONUS_COUNTER;
	
	/**
	 * The piece and rotation that spawn next; generateFigure marks their cells in info as the
	 * preview.
	 */
	protected int iFigureNext;
	protected int iStateNext;
	
	/**
	 * -1 means no piece is in play, which makes updateState spawn one.
	 */
	protected int iFigureCur;
	protected int iStateCur;
	/**
	 * The number of rotation states of the current piece, that is the length of its row in
	 * figures.
	 */
	protected int iStateCount;
	
	/**
	 * The column and row of the piece box's top-left corner; the row is negative while the box is
	 * above the field.
	 */
	protected final int[] iArrPos;
	
	// Стартовая позиция фигуры
	protected final int[] iArrPosInit;

	/**
	 * True after a piece has landed, while updateEvent clears rows; input and falling are ignored
	 * while it is set.
	 */
	protected boolean lock;
	/**
	 * -1 when no row is being erased; otherwise the next field index to erase, counting down.
	 */
	protected int iLineToEmpty;
	
	protected int sScoreUp;

	private int nextCheatFigure;
	/**
	 * Set by the down key and applied to the figure cells only in the next updateFigure, which
	 * clears it.
	 */
	private boolean isHotFigure;

	
	// ============================================================================
	// Конструкторы
	// ============================================================================

	{
		// The instance initializer runs before either constructor body, so these finals are set
		// before init is called.
		SCORE_UP_MIN = 3000;
		SCORE_UP_INC = 800;
		FIGURE_POS_H = 4;
		
		SCORE_INC = 100;
		SCORE_BONUS = 50;
		SCORE_BONUS_COUNTER = 0;
		
		iFigureNext = 0;
		iStateNext = 0;
		
		iFigureCur = -1;
		iStateCur = 0;
		iStateCount = 1;
		
		iArrPos  = new int[2];
		iArrPosInit = new int[2];
		
		lock = true;
		iLineToEmpty = -1;
		
		sScoreUp = 0;
		
		nextCheatFigure = -1;
		isHotFigure = false;
	}
	
	private final void init()
	{
		figures =
				new int[][]
					{
						// Фигура i
						new int[] { 5533, 35243 },
						
						// Фигура J
						new int[] { 30382, 39615, 27373, 22955 },

						// Фигура L
						new int[] { 17821, 27288, 23006, 51354 },

						// Фигура O
						new int[] { 22170 },

						// Фигура S
						new int[] { 18589, 35158 },

						// Фигура T
						new int[] { 31662, 22187 },

						// Фигура Z
						new int[] { 27326, 39659, 27054, 27051 } };
		
		FIGURE_COUNT = 7;
		
		FIGURE_H = 4;
		
		FIGURE_H2 = FIGURE_H / 2;
		
		// 10 - клавиша вниз
		Engine.kIgnoreFirstKeyDownDelay[Engine.K_DOWN] = true;
		firstKeydownDelay = 140;
		repeatKeydownDelay = 20;
	}
	
	public GameLogicTetris()
	{
		// Four cells per piece.
		super(4);
		
		init();
	}

	/**
	 * Инициализация игровой логики.
	 * 
	 * @param Figure_H
	 *            - количество клеток фигуры, передаваемое в базовую логику
	 */
	public GameLogicTetris(int Figure_H)
	{
		super(Figure_H);
		
		init();
	}
	
	
	// ============================================================================
	// Работа с битовым буфером (сохранение/чтение)
	// ============================================================================
	
	protected final void save()
		throws Exception
	{
		// load reads these in the same order.
		super.save();
		
		GUtillIo.writeInt(iFigureNext);
		GUtillIo.writeInt(iFigureCur);
		GUtillIo.writeInt(iStateCur);
		GUtillIo.writeInt(iStateNext);
		GUtillIo.writeInt(iStateCount);
		
		GUtillIo.writeArray(iArrPos);
		GUtillIo.writeArray(iArrPosInit);
		
		GUtillIo.writeBoolean(lock);
		GUtillIo.writeInt(iLineToEmpty);
		GUtillIo.writeInt(sScoreUp);
	}
	
	protected final void load()
		throws Exception
	{
		super.load();
		
		iFigureNext = GUtillIo.readInt();
		iFigureCur = GUtillIo.readInt();
		iStateCur = GUtillIo.readInt();
		iStateNext = GUtillIo.readInt();
		iStateCount = GUtillIo.readInt();
		
		GUtillIo.read(iArrPos);
		GUtillIo.read(iArrPosInit);
		
		
		lock = GUtillIo.readBoolean();
		iLineToEmpty = GUtillIo.readInt();
		sScoreUp = GUtillIo.readInt();
	}

	public final void updateLevel(int level)
	{
		
		// The box spawns at column (10 - 4) / 2 = 3 and row -4, fully above the field.
		this.iArrPosInit[0] = (10 - FIGURE_H) / 2;
		this.iArrPosInit[1] = -FIGURE_H;
		
		// Only the next piece is chosen here; since no piece is current, the first updateState
		// promotes it.
		this.iFigureCur = -1;
		this.iFigureNext = GUtillMath.rnd(FIGURE_COUNT);
		this.iStateCount = figures[iFigureNext].length;
		this.iStateNext = GUtillMath.rnd(iStateCount);
		this.lock = false;
		
		this.sScoreUp = SCORE_UP_MIN + (level - 1) * SCORE_UP_INC;
		
		
		// The last 10 * (level - 1) field cells are filled at random: level 3 fills 20 cells
		// counting back from GameField.last.
		for (int i = 0; i < 10 * (level - 1); i++)
		{
			GameField.setBrickType(GameField.last - i, (GUtillMath.rnd(2) == 0) ? GameFieldItem.BRICK_FIELD : GameFieldItem.BRICK_UNDEFINED);
		}
	}

	public void updateState()
	{
		if (this.active
				&& canUpdate()
			)
		{
			if (this.iFigureCur == -1)
			{
				generateFigure();
			}
			
			if (!this.lock)
			{
				// The piece cannot move down, so it lands.
				if (!can(iFigureCur, iStateCur, iArrPos[0], iArrPos[1] + 1))
				{
					for (int i = 0; i < FIGURE_H; i++)
					{
						// A negative field index means a cell is still above the field, which ends
						// the game.
						if (figure_pos[i] < 0)
						{
							this.gameover = true;
							break;
						}
					}
					for (int i = 0; i < FIGURE_H; i++)
					{
						GameField.setBrickType(figure_pos[i], GameFieldItem.BRICK_FIELD);
						GameField.getItem(figure_pos[i]).setIsHotBrick(false);
						
						figure_pos[i] = -1;
					}
					
					// Row clearing starts only if the game continues; the return below skips the
					// fall step.
					if (!gameover)
					{
						this.iLineToEmpty = -1;
						this.lock = true;
					}

					return;
				}
				
				iArrPos[1]++;
				updateFigure();
			}
		}
	}

	public void keyClicked(int key)
	{
		if (!active)
		{
			// 7 - fire
			if (key == Engine.K_FIRE)
			{
				// The fire state is cleared so that a held key does not also rotate the first
				// piece.
				Engine.kStates[Engine.K_FIRE] = false;
				active = true;
			}
		}
		else if (active
					&& this.iFigureCur != -1
					&& canUpdate()
					&& !this.lock
				)
		{
			int x = iArrPos[0];
			int y = iArrPos[1];
			int state = iStateCur;
			
			// 6 - left
			if (key == Engine.K_LEFT)
			{
				x--;
			}
			
			// 8 - right
			if (key == Engine.K_RIGHT)
			{
				x++;
			}
			
			// 10 - down
			if (key == Engine.K_DOWN)
			{
				isHotFigure = true;
				y++;
			}
			
			// 7 - fire, 4 - up
			if (key == Engine.K_FIRE
					|| key == Engine.K_UP
				)
			{
				Engine.kStates[Engine.K_FIRE] = false;
				Engine.kStates[Engine.K_UP] = false;
				
				// Fire rotates forward and up rotates back, wrapping around: with 4 states, 3 + 1
				// gives 0 and 0 - 1 gives 3.
				state = (key == Engine.K_FIRE) ? iStateCur + 1 : iStateCur - 1;
				
				if (state == iStateCount)
				{
					state = 0;
				}
				
				if (state < 0)
				{
					state = iStateCount - 1;
				}
				
				// Edge kick: a box left of column 0 shifts right, and one at column 7 or more
				// shifts left, up to three times until the piece fits.
				if (!can(iFigureCur, state, x, y))
				{
					if (x < 0)
					{
						for (int i = 0; i < FIGURE_POS_H - 1; i++)
						{
							x++;
							if (can(iFigureCur, state, x, y))
							{
								break;
							}
						}
					}
					else if (x >= 7)
					{
						for (int i = 0; i < FIGURE_POS_H - 1; i++)
						{
							x--;
							if (can(iFigureCur, state, x, y))
							{
								break;
							}
						}
					}
					if (can(iFigureCur, state, x, y))
					{
						// For piece indices 1 and 6 in state 2, and 0 in state 0, a fitting
						// position at column 7 is moved one more column left; the check below
						// still decides whether it is used.
						if ((iFigureCur == 1 || iFigureCur == 6)
									&& iStateCur == 2
									&& x == 7
								)
						{
							x--;
						}
						
						if (iFigureCur == 0
								&& iStateCur == 0
								&& x == 7
							)
						{
							x--;
						}
					}
				}
			}
			
			// The move is committed only if the final position fits; otherwise the key has no
			// effect.
			if (can(iFigureCur, state, x, y))
			{
				iArrPos[0] = x;
				iArrPos[1] = y;
				iStateCur = state;
				updateFigure();
			}
			
			if (Engine.cheatsOn)
			{
				if (Engine.lastCheatKeyIndex >= 0
						&& Engine.lastCheatKeyIndex < FIGURE_COUNT
					)
				{
					// The chosen index replaces the random pick at the next spawn.
					nextCheatFigure = Engine.lastCheatKeyIndex;
					Engine.lastCheatKeyIndex = -1;
				}
			}
		}
	}

	public final boolean updateEvent()
	{
		if (!active)
		{
			return false;
		}
		
		if (this.iFigureCur != -1
					&& canUpdate()
					&& this.lock
				)
		{
			if (this.iLineToEmpty == -1)
			{
				boolean y_full = false;
				final int w = 10;
				
				// Rows are scanned from the bottom up, and only the first full row is handled per
				// pass.
				for (int y = 19; y >= 0; y--)
				{
					int start = y * w;
					int stop = start + w - 1;
					
					y_full = true;
					
					for (int x = stop; x >= start; x--)
					{
						y_full &= (GameField.getBrickType(x) == GameFieldItem.BRICK_FIELD);
						
						if (!y_full)
						{
							break;
						}
					}
					
					if (y_full)
					{
						for (int j = start; j <= stop; j++)
						{
							GameField.getItem(j).setIsHotBrick(true);
						}
						
						// The whole row is marked hot, then its two rightmost cells are erased at
						// once.
						iLineToEmpty = stop;
						GameField.setBrickType(iLineToEmpty, GameFieldItem.BRICK_UNDEFINED);
						iLineToEmpty--;
						GameField.setBrickType(iLineToEmpty, GameFieldItem.BRICK_UNDEFINED);
						iLineToEmpty--;
						
						break;
					}
				}
				
				if (!y_full)
				{
					// No full row is left, so the piece is dropped, the bonus is reset and the
					// next piece spawns.
					this.iFigureCur = -1;
					this.SCORE_BONUS_COUNTER = 0;
					this.updateState();
				}
			}
			else
			{
				// A remainder of 9 means the index has passed into the row above, so the whole row
				// is already erased.
				int excess = iLineToEmpty % 10;
				
				if (excess != 9)
				{
					GameField.setBrickType(iLineToEmpty, GameFieldItem.BRICK_UNDEFINED);
					iLineToEmpty--;
					GameField.setBrickType(iLineToEmpty, GameFieldItem.BRICK_UNDEFINED);
					iLineToEmpty--;
				}
				else if (excess == 9)
				{
					// Every field brick above moves down one row. Scanning from high to low
					// indices moves each brick into a cell that is already empty.
					for (int i = iLineToEmpty; i >= 0; i--)
					{
						if (GameField.getBrickType(i) == GameFieldItem.BRICK_FIELD)
						{
							GameField.setBrickType(i, GameFieldItem.BRICK_UNDEFINED);
							GameField.setBrickType(i + 10, GameFieldItem.BRICK_FIELD);
						}
					}
					
					// Each further row cleared after one landing is worth 50 more: 100, then 150,
					// then 200.
					score += SCORE_INC + this.SCORE_BONUS_COUNTER * SCORE_BONUS;
					CurrentScore += SCORE_INC + this.SCORE_BONUS_COUNTER * SCORE_BONUS;
					SCORE_BONUS_COUNTER++;
					
					iLineToEmpty = -1;
				}
			}
		}
		return false;
	}

	/**
	 * Индекс клетки фигуры: каждое состояние хранит 4 индекса по 4 бита.
	 */
	private final int getFigureElem(int figure, int state, int elem)
	{
		// elem 0 is the lowest four bits; elem 2 shifts right by 8 and keeps four bits, giving an
		// index from 0 to 15 in the 4x4 box.
		return ((figures[figure][state] >> (elem * 4)) & 0xf);
	}
	
	/**
	 * Генерация новой фигуры и сброс позиции.
	 */
	private final void generateFigure()
	{
		// The next piece becomes current, and a cheat pick or a random piece becomes the new next.
		iFigureCur = iFigureNext;
		
		if (nextCheatFigure != -1)
		{
			iFigureNext = nextCheatFigure;
			nextCheatFigure = -1;
		}
		else
		{
			iFigureNext = GUtillMath.rnd(FIGURE_COUNT);
		}
		
		iStateCur = iStateNext;
		
		iStateCount = figures[iFigureCur].length;
		
		iStateNext = GUtillMath.rnd(figures[iFigureNext].length);
		
		GUtillArray.copy(iArrPos, iArrPosInit);
		
		updateFigure();
		
		// info is rebuilt as the preview mask of the next piece's four box cells.
		GUtillArray.fill(info, false);
		
		for (int i = 0; i < FIGURE_H; i++)
		{
			int figureIndex = getFigureElem(iFigureNext, iStateNext, i);
			
			info[figureIndex] = true;
		}
		
		for (int i = 0; i < figure_elem.length; i++)
		{
			figure_elem[i] = GameFieldItem.playerBrickData();
		}
		
		this.lock = false;
		
		// Level-up is checked only at spawn, so points from the last cleared rows count here.
		if (this.CurrentScore >= this.sScoreUp)
		{
			this.CurrentScore = 0;
			this.gameup = true;
		}
	}
	
	private final void updateFigure()
	{
		GameFieldItem tempItem = new GameFieldItem();
		
		for (int i = 0; i < FIGURE_H; i++)
		{
			// Field indices go into figure_pos, and each cell's hot flag follows isHotFigure, so
			// only a soft-drop step draws the piece hot.
			int figureIndex = getFigureElem(iFigureCur, iStateCur, i);
			
			int fieldIndex = figureToField(figureIndex);
			
			figure_pos[i] = fieldIndex;
			
			tempItem.setData(figure_elem[i]);
			tempItem.setIsHotBrick(isHotFigure);
			figure_elem[i] = tempItem.data();
		}
		
		isHotFigure = false;
	}
	
	/**
	 * Преобразование фигурной адресации в адресацию поля.
	 * 
	 * @param index
	 *            - индекс клетки фигуры (4 - ширина фигуры)
	 * @return - результирующий индекс на поле
	 */
	private final int figureToField(int index)
	{
		// Example: with the box at column 3, row -4, cell index 5 (row 1, column 1) maps to -40 +
		// 3 + 10 + 1 = -26.
		return this.iArrPos[1] * 10 + this.iArrPos[0]
				+ (index / FIGURE_POS_H) * 10
				+ (index % FIGURE_POS_H);
	}
	
	private final boolean can(int figure, int state, int x, int y)
	{
		boolean result = true;
		
		for (int i = 0; i < FIGURE_H; i++)
		{
			int pos = getFigureElem(figure, state, i);
			int pos_y = y + (pos / FIGURE_POS_H);
			int pos_x = x + (pos % FIGURE_POS_H);
			
			// Columns outside 0..9 always fail.
			if (pos_x < 0
					|| pos_x > 9
				)
			{
				result = false;
				break;
			}
			
			// Cells above row 0 are allowed, so a piece can rotate and move while still entering
			// the field.
			if (pos_y >= 0
					&& GameField.getBrickType(pos_x, pos_y) == GameFieldItem.BRICK_FIELD
				)
			{
				result = false;
				break;
			}
		}
		
		return result;
	}

	protected final void placePlayer()
	{
	}
	
}
