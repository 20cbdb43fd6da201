/**
 * Runs a breakout game on a ten-column grid where a cell's index is row * 10 + column. updateLevel
 * sizes and raises the racket, lays a floor under it and fills mirrored rows of bricks.
 * updateState then moves the ball one diagonal cell per tick, bouncing off walls, the top row, the
 * racket and bricks, scoring each brick removed and setting gameup once none remain. keyClicked
 * starts play, slides the racket and can force an extra hot step. Ball position, direction
 * counters and racket bounds are shared fields, and updateFigure must run after each change to
 * bRacketLeft so bRacketRight and figure_pos follow.
 */
public class GameLogicArcanoid extends GameLogic {
	protected static final byte RACKET_MAX_SIZE = 3;
	protected static final int LIFE_MAX = 3;
	protected static final byte SCORE_INC = 10;
	protected static final byte LEVEL_LINE_MIN = 4;
	protected static final byte LEVEL_LINE_W = 3;
	

	/**	размер ракетки*/
	protected byte bRacketSize = RACKET_MAX_SIZE;
	/**	положение ракетки*/
	protected byte bRacketBottom;
	/**	позиция мяча,по x и y */
	protected final short[] sBallPos = new short[2];
	/**	позиция левой стороны ракетки*/
	protected byte bRacketLeft;
	/**	позиция правой стороны ракетки*/
	protected byte bRacketRight;
	/**	максимальная позиция левой стороны ракетки*/
	protected byte bRacketBorderRight;
	/**максимальное положение мяча по вертикали*/
	protected byte bBallBorderBottom;
	/**	счетчики направления мяча, 0 - влево, 1 - вправо, 2- вверх, 3- вниз*/
	protected byte bStepV;
	/**
	 * Horizontal counter: 0 sends the ball left and 1 right, while bStepV uses 2 for up and 3 for
	 * down, as changeStepH, changeStepV and updateBall assume.
	 */
	protected byte bStepH;
	/**	состояние при близости мяча к ракетке*/
	protected boolean shift = false;

	/**	первые и последний элементы разбиения*/
	private int firstFieldIndex = 0;
	/**
	 * Inclusive range that updateState scans for remaining bricks: first is the start of row 2,
	 * last is the start of the row after the lowest brick row.
	 */
	private int lastFieldIndex = 0;
	
	/**	состояние ускорения мяча*/
	private boolean isHotBall = false;
	
	/**
	 * Creates a new instance of GameLogicArcanoid
	 */
	public GameLogicArcanoid() {
		super(3, 3);
		fillOnSpeedUp = true;
	}
	
	public final void save() throws Exception {
		super.save();
		// Fields follow the base state in a fixed order that load reads back one for one, bStepH
		// before bStepV included.
		GUtillIo.writeByte(bRacketSize);
		GUtillIo.writeByte(bRacketBottom);
		GUtillIo.writeByte(bRacketLeft);
		GUtillIo.writeByte(bRacketRight);
		GUtillIo.writeByte(bRacketBorderRight);
		GUtillIo.writeByte(bBallBorderBottom);
		GUtillIo.writeByte(bStepH);
		GUtillIo.writeByte(bStepV);
		GUtillIo.writeArray(sBallPos);
		GUtillIo.writeInt(firstFieldIndex);
		GUtillIo.writeInt(lastFieldIndex);
	}

	public final void load() throws Exception {
		super.load();
		bRacketSize = GUtillIo.readByte();
		bRacketBottom = GUtillIo.readByte();
		bRacketLeft = GUtillIo.readByte();
		bRacketRight = GUtillIo.readByte();
		bRacketBorderRight = GUtillIo.readByte();
		bBallBorderBottom = GUtillIo.readByte();
		bStepH = GUtillIo.readByte();
		bStepV = GUtillIo.readByte();
		GUtillIo.read(sBallPos);
		firstFieldIndex = GUtillIo.readInt();
		lastFieldIndex = GUtillIo.readInt();		
		
		// Re-marks the row just under the racket as field bricks, the same floor that placePlayer
		// lays.
		int rowBottom = (bRacketBottom + 1) * 10;
		for (int i = 0; i < 10; i++) {
			GameField.getItem(rowBottom + i).setBrickType(GameFieldItem.BRICK_FIELD);
		}
	}	

	/**	обновление сложности уровня*/
	public final void updateLevel(int level) {
		int levelId = level - 1;
		// Level 1 gives 3 cells, level 11 gives 3 - 30 / 30 = 2, and level 21 gives 1.
		bRacketSize = (byte)(RACKET_MAX_SIZE - (levelId * RACKET_MAX_SIZE) / 30);
		// The racket rises a row on every odd levelId: levelId 0 gives row 19, levelId 1 and 2
		// give row 18, levelId 3 gives row 17.
		bRacketBottom = (byte)(19 - levelId / 2 - levelId % 2);
		bRacketBorderRight = (byte)(10 - bRacketSize);
		bBallBorderBottom = (byte)(bRacketBottom - 1);
		placePlayer();
			
		{//field
			final int width2 = 5;
			// Level 1 gets 4 rows with 3 pairs each, level 2 gets 4 rows with 4 pairs, and level 5
			// gets 5 rows with 3 pairs.
			final int lineCount = LEVEL_LINE_MIN + levelId / 4;
			final int lineWidth = LEVEL_LINE_W + levelId % 2;
			int cur = 0;
			firstFieldIndex = 20;
			lastFieldIndex = firstFieldIndex;
			
			for (int i = 0; i < lineCount; i++) {
				cur = 0;
				final int first = (i + 2) * 10;
				// Each pass that finds a free left-half column fills it and its mirror, so a row
				// ends with lineWidth pairs; at most four of the five columns per half are needed.
				while (cur < lineWidth) {
					final int rand = GUtillMath.rnd( 5 );
					// Columns 4 - rand and 5 + rand mirror each other about the centre: rand 1
					// puts bricks in columns 3 and 6 of this row.
					final int index = first + 5 - 1 - rand;
					if ( GameField.getItem(index).brickType() != GameFieldItem.BRICK_FIELD) {
						GameField.getItem(index).setBrickType(GameFieldItem.BRICK_FIELD);
						GameField.getItem(first + 5 + rand).setBrickType(GameFieldItem.BRICK_FIELD);
						lastFieldIndex = lastFieldIndex > (first + 5 + rand) ? lastFieldIndex : (first + 5 + rand);
						cur++;
					}
				}
			}
			
			// Rounds up to the start of the next row: a lowest brick at 57 gives 60.
			lastFieldIndex = (lastFieldIndex / 10 + 1) * 10;
		}
	}

	/** обновление основной логики игры */
	public void updateState() {
		if (active && canUpdate()) {
			shift = false;
			// Copy of the ball cell, retyped as a hot or normal ball, that is written into the
			// ball's new cell once it has moved.
			GameFieldItem oldBrick = new GameFieldItem(GameField.getItem(sBallPos).data());
			oldBrick.setBrickType( isHotBall ? GameFieldItem.BRICK_BULLET : GameFieldItem.BRICK_ENEMY_BULLET );
			GameField.getItem(sBallPos).setBrickType(GameFieldItem.BRICK_UNDEFINED);
			if (sBallPos[0] == 0) {
				bStepH = 1;
			} else if (sBallPos[0] == 9) {
				bStepH = 0;
			}
			boolean decr = false;
			// если мяч на линии ракетки или выше ракетки, если мяч опустился
			if (sBallPos[1] == 0) {
				changeStepV();
			} else if (bStepV == 3) {
				if (sBallPos[1] == bBallBorderBottom) {
					// For a three-cell racket at columns 3..5, a ball in column 3, 4 or 5 on the
					// row above bounces straight back up.
					if ((sBallPos[0] == bRacketLeft + 1)|| (sBallPos[0] == bRacketLeft) || (sBallPos[0] == bRacketRight)) {
						changeStepV();
					} else if (bStepH == 1 && sBallPos[0] == bRacketLeft - 1) {
						changeStepV();
						changeStepH();
					} else if (bStepH == 0 && sBallPos[0] == bRacketRight + 1) {
						changeStepV();
						changeStepH();
					}
				} else
				// если мяч опустился ниже ракетки
				if (sBallPos[1] > bBallBorderBottom) {
					lifeDecr();
					GameField.getItem(sBallPos).setBrickType(GameFieldItem.BRICK_ENEMY_BULLET);
					decr = true;
				}
			}
			if (!gameover && !decr) {
				// Turns the ball until its next diagonal cell holds no brick, so one tick can
				// remove several bricks.
				do {
					//позиция нового кирпича
					short[] next = new short[2];
					
					boolean tb = false, lr = false, diag = false;
					final long score_was = score;
					
					{//сторона
						// Tests the vertical neighbour first: a ball at (4, 5) moving up-right
						// tests (4, 4), then (5, 4) diagonally, then (5, 5) beside it.
						next[1] = (short) (sBallPos[1] + (bStepV == 2 ? -1 : 1));
						next[0] = sBallPos[0];
						if ( GameField.getItem(next).brickType() == GameFieldItem.BRICK_FIELD ) {
							GameField.getItem(next).setBrickType( GameFieldItem.BRICK_UNDEFINED );
							score += SCORE_INC;
							tb = true;
						}
					}
					
					{//угол
					next[0] += bStepH == 0 ? -1 : 1;
					if (next[0] != 10 && next[0] != -1) {
						if ( GameField.getItem(next).brickType() == GameFieldItem.BRICK_FIELD ) {
							GameField.getItem(next).setBrickType( GameFieldItem.BRICK_UNDEFINED );
							score += SCORE_INC;
							diag = true;
						}
						next[1] = sBallPos[1];
						if ( GameField.getItem(next).brickType() == GameFieldItem.BRICK_FIELD ) {
							GameField.getItem(next).setBrickType( GameFieldItem.BRICK_UNDEFINED );
							score += SCORE_INC;
							GameField.getItem(sBallPos).setBrickType( GameFieldItem.BRICK_UNDEFINED );
							lr = true;
						}
					}
					}
					
					if ( score_was != score ) {
						// A lone corner hit reverses both directions; a side hit reverses only the
						// horizontal one, and a vertical hit only the vertical one.
						if (diag && !(lr || tb)) {
							changeStepH();
							changeStepV();
						} else {
							if ( lr ) {
								changeStepH();
							}
							if ( tb ) {
								changeStepV();
							}
						}
					} 
					if (sBallPos[0] == 0) {
						bStepH = 1;
					} else if (sBallPos[0] == 9) {
						bStepH = 0;
					}
				} while (GameField.getItem(sBallPos[0] + (bStepH == 0 ? -1 : 1), sBallPos[1] + (bStepV == 2 ? -1 : 1)).brickType() == GameFieldItem.BRICK_FIELD);
				updateBall();
				
				oldBrick.setIsFillingFull(false);
				oldBrick.setIsFillingHead(false);
				GameField.getItem(sBallPos).setData(oldBrick.data());
				oldBrick = null;
			}

			boolean fieldIsClean = true;
			// lastFieldIndex is inclusive, so the first cell of the row after the bricks is
			// checked too.
			for (int i = firstFieldIndex; i <= lastFieldIndex; i++) {
				if (GameField.getItem(i).brickType() == GameFieldItem.BRICK_FIELD) {
					fieldIsClean = false;
					break;
				}
			}
			if (fieldIsClean) {
				gameup = true;
			}
		}
		// The hot state lasts one call only, even a call that updated nothing.
		isHotBall = false;
	}
	
	
	/** обновление логики фигуры игрока и ускорения фигуры */
	public final boolean updateEvent() {
		if (canUpdate()) {
			//----- 	логика движения
			updatePlayer();
		}
		return false;
	}

	/** обработка нажатия кнопок */
	public void keyClicked(int key) {
		// The same fire press that starts play also falls through to the hot step below.
		if (key == Engine.K_FIRE && !active) {
			active = true;
		}
		
		if (active) {
			//---- обработка нажатий для перемещения платформы ---
			if ((key == Engine.K_LEFT && bRacketLeft > 0) || (key == Engine.K_RIGHT && bRacketLeft < bRacketBorderRight)) {
				final int direction = key == Engine.K_LEFT ? -1 : 1;
				// A ball on the row above the racket and within its span is carried one column
				// with it and sent up; shift, reset by updateState, allows this once per tick.
				if (!shift && sBallPos[1] == bBallBorderBottom && sBallPos[0] >= bRacketLeft && sBallPos[0] <= bRacketRight) {
					GameField.getItem(sBallPos).setBrickType(GameFieldItem.BRICK_UNDEFINED);
					sBallPos[0] += direction;
					GameField.getItem(sBallPos).setBrickType(GameFieldItem.BRICK_ENEMY_BULLET);
					shift = true;
					bStepV = 2;
				}
				bRacketLeft += direction;
				updateFigure();
			}
			if (key == Engine.K_FIRE) {	//---- обработка нажатия для активации ускорения фигуры
				isHotBall = true;
				updateState();
				EGame.resetUpdateState();
			}
		}
	}

	//------------------------------ ----------- -----------
	//------------------------------  	ВСПОМОГАТЕЛЬНЫЕ ФУНКЦИИ ----- ------
	protected final void updatePlayer() {
	}

	/** обновление фигуры игрока для рисования */
	protected final void updateFigure() {
		bRacketRight = (byte)(bRacketLeft + bRacketSize - 1);
		final int bottomIndex = bRacketBottom * 10 + bRacketLeft;
		for (int i = 0; i < bRacketSize; i++) {
			figure_pos[i] = bottomIndex + i;
		}
		if (!active) {
			// Before launch the ball rides on the racket's middle: a three-cell racket at column 3
			// holds it at column 4.
			GameField.getItem(sBallPos).setBrickType(GameFieldItem.BRICK_UNDEFINED);
			sBallPos[1] = (short)bBallBorderBottom;
			sBallPos[0] = (short)(bRacketLeft + bRacketSize / 2);
			GameField.getItem(sBallPos).setBrickType(GameFieldItem.BRICK_ENEMY_BULLET);
		}
	}

	/** смена направления по горизонтали (влево или вправо)
	 */
	protected final void changeStepH() {
		bStepH = (bStepH == 0 ? (byte)1 : (byte)0);
	}
	
	/** смена направления по вертикали (вверх или вниз)
	 */
	protected final void changeStepV() {
		bStepV = (bStepV == 2 ? (byte)3 : (byte)2);
	}
	
	/** смена направления мяча в зависимости от текущего направления
	 */
	protected final void updateBall() {
		sBallPos[1] += bStepV == 3 ? 1 : -1;
		sBallPos[0] += bStepH == 1 ? 1 : -1;
	}

	/** размещение игрока
	 */
	protected void placePlayer() {
		active = false;
		// Centres the racket: (10 - 3) / 2 = 3 puts a three-cell racket at columns 3..5.
		bRacketLeft = (byte)((10 - bRacketSize) / 2);
		updateFigure();
		//на старте мяч всегда летит вверх
		bStepV = 2;
		bStepH = GUtillMath.rnd(2) == 1 ? (byte)1 : (byte)0;
		
		for (int i = 0; i < figure_elem.length; i++) {
			figure_elem[i] = GameFieldItem.playerBrickData();
		}
		
		final int rowBottom = (bRacketBottom + 1) * 10;
		for (int i = 0; i < 10; i++) {
			GameField.getItem(rowBottom + i).setData(GameFieldItem.fieldBrickData());
		}
	}

}
