/**
 * Runs a racing variant in which the car must pass barrier rows through a three-cell gap.
 * updateState scrolls the field down one row per tick, draws dashed side walls, starts a new
 * barrier every eleven ticks, awards points, and counts the collision display before taking a
 * life. keyClicked only records left or right requests, which updateEvent applies once per call
 * while keeping the car column in 0..5. Holding fire or up runs extra updateState calls.
 */
public class GameLogicBarrierRacing extends GameLogicRacing {
	/**	кол-во "барьеров"*/
	private byte bBarrierCount = 0;
	/**	позиция "барьера"*/
	private byte bBarrierPos;
	/**	направление "барьера", 0 - влево, 1 - вправо*/
	private byte bBarrierDir;
	/**	флаг движения фигуры влево*/
	private boolean bStepLeft = false;
	/**	флаг движения фигуры вправо*/
	private boolean bStepRight = false;
	
	/** размещение игрока на поле	*/
	protected void placePlayer() {
		super.placePlayer();
		bBarrierCount = 0;
		bBarrierPos = -1;
		// Random starting car column; updateEvent keeps it between 0 and 5.
		bCarPos = (byte)GUtillMath.rnd(6);
		updateFigure();
	}
	
	/**
	размещение препятствий
	*/
	protected void	placeBarrier() {
		// Fills columns 1..8 of the barrier's row except the gap around it: bBarrierPos 35 fills
		// 31..33 and 37..38 and clears 34..36.
		for (int i = bBarrierPos - bBarrierPos % 10 + 1; i % 10 != 9; i++ ) {
			if ((i != bBarrierPos) && (i != bBarrierPos - 1) && (i != bBarrierPos + 1)) {
				GameField.setBrickType( i , GameFieldItem.BRICK_FIELD );
			} else {
				GameField.setBrickType( i , GameFieldItem.BRICK_UNDEFINED );
			}
		}
	}
	/**
	цикловое обновление позиции препятствия 
	*/
	protected void	cycleBarrier() {
		// Moves the gap one column at a time, turning around at column 2 going left and at column
		// 7 going right.
		if (bBarrierDir == 0) {
			if (bBarrierPos % 10 > 2) {
				bBarrierPos--;
				placeBarrier();
			} else {
				bBarrierDir = 1;
				bBarrierPos++;
				placeBarrier();
			}
		} else {
			if (bBarrierPos % 10 < 7) {
				bBarrierPos++;
				placeBarrier();
			} else {
				bBarrierDir = 0;
				bBarrierPos--;
				placeBarrier();
			}
		}    
	}
	public void keyClicked(int key) {
		if (key == Engine.K_FIRE && !active) {
			active = true;
		} else if (active && bShowCollision == 0) {
			if (key == Engine.K_LEFT) {
				bStepLeft = true;
			} else if (key == Engine.K_RIGHT) {
				bStepRight = true;
			}
		}
	}
	public boolean updateEvent() {
		if (active && bShowCollision == 0) {
			if (bStepLeft) {
				if (bCarPos > 0) {
					bCarPos--;
					updateFigure();
				}
				bStepLeft = false;
			} else if (bStepRight) {
				if (bCarPos < 5) {
					bCarPos++;
					updateFigure();
				}
				bStepRight = false;
			}
			if (Engine.kStates[Engine.K_FIRE] || Engine.kStates[Engine.K_UP]) {
				figureIsHot = true;
				updateState();
			} else {
				figureIsHot = false;
			}
			
			// Redraws the car when its hot state differs from the last drawn one.
			if ( figureIsHot != lastFigureHotState ) {
				updateFigure();
			}
			
			if (checkCollision()) {
				CurrentScore = 0;
				showCollision();
			}
		}
		return false;
	}
	/**
	обновление обстановки на новом уровне
	*/
	public void updateLevel(int level) {
		super.updateLevel(level);
		bBarrierCount = 0;
	}
	/**
	продвижение уровеня
	*/
	public void updateState() {
		if (active && canUpdate()) {
			//---- если было столкновение
			if (bShowCollision != 0) {
				if (bShowCollision == 4) {
					bShowCollision = 0;
					lifeDecr();
				} else
					bShowCollision++;
			} else {
				int i = GameField.last;
				// Walks from the last cell down to 0, so each moved brick lands in a cell that has
				// already been passed and is not moved twice.
				while (i >= 0) {
					if (GameField.getBrickType(i) == GameFieldItem.BRICK_ENEMY || GameField.getBrickType(i) == GameFieldItem.BRICK_FIELD || GameField.getBrickType(i) == GameFieldItem.BRICK_FIGURE) {
						GameField.getItem(i + 10).setData(GameField.getItem(i).data());
						GameField.setBrickType(i, GameFieldItem.BRICK_UNDEFINED);
						GameField.getItem(i).setMatrixBrickIndex(GameFieldItem.MATRIX_BRICK_NEW_INDEX);
					}
					i--;
				}
				if (bBarrierPos != -1) {
					// Keeps the barrier position on its row as that row scrolls down.
					bBarrierPos += 10;
				}
				// Values 1 and 2 add wall cells at the top corners and 3 skips one, so walls come
				// in two-cell dashes.
				if (bSideWall != 3) {
					GameField.getItem(0).setData(GameFieldItem.fieldBrickData());
					GameField.getItem(9).setData(GameFieldItem.fieldBrickData());
					bSideWall++;
				} else
					bSideWall = 1;
				// bCurUpdate runs 1..11 and is then reset to 1, so a barrier starts on every
				// eleventh tick.
				if (bCurUpdate < 11) {
					if (bCurUpdate == 1) {
						bBarrierCount = bBarrierCount < 2 ? (byte)(bBarrierCount + 1) : 2;
						bBarrierPos = (byte)(GUtillMath.rnd_to(2, 8));
						bBarrierDir = (byte)GUtillMath.rnd(2);
						placeBarrier();
					}
					bCurUpdate++;
				} else if (bCurUpdate == 11)
					bCurUpdate = 1;
				
				// From the second barrier onward, each cycle adds 10 points; 50 such awards reach
				// 500 and give the 200-point level bonus.
				if (bCurUpdate == 9 && bBarrierCount == 2) {
					score += 10;
					CurrentScore += 10;
				}
				if (checkCollision()) {
					CurrentScore = 0;
					showCollision();
				}
				if (CurrentScore == 500) {
					score += 200;
					CurrentScore = 0;
					gameup = true;
					placePlayer();
				}
			}
		}
	}
	/**
	 * проверка на столкновение
	 * @return true, если произошло столкновение
	 */
	protected boolean checkCollision() {
		for (int i = 0; i < 7; i++) {
			if (GameField.getBrickType(CAR_FIGURE[i] + bCarPos) == GameFieldItem.BRICK_FIELD) {
				return true;
			}
		}
		return false;
	}
}
