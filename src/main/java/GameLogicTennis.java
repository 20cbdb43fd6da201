/**
 * Runs a ball-and-racket game on a grid 10 columns wide with rows up to 19. The player steers one
 * racket that is drawn on both a top and a bottom row, the ball bounces between them, and a
 * barrier patrols row 9. updateLevel derives the geometry from the level, then updateBarrier and
 * placePlayer draw the barrier, walls, racket and ball. keyClicked starts play, shifts the racket
 * and, on fire, forces an extra updateState step. Each updateState tick moves the ball one
 * diagonal cell, bouncing off field bricks, scoring on racket hits and costing a life on misses.
 * It also moves the barrier every third tick. save and load stream the same fields in the same
 * order through GUtillIo.
 */
public class GameLogicTennis extends GameLogic
{
	private static final byte RACKET_MAX_SIZE = 3;
	/**
	 * Added to both score and CurrentScore on every racket hit, including corner hits.
	 */
	private static final byte SCORE_INC = 10;
	
	// Score поднятия сложности
	private static final int SCORE_UP_MIN = 300;
	/**
	 * The level-up threshold is SCORE_UP_MIN plus SCORE_UP_INC per level above 1: level 1 needs
	 * 300 and level 2 needs 700.
	 */
	private static final int SCORE_UP_INC = 400;
	
	private static final int LIFE_MAX = 3;
	
	// Current Logic Arguments
	private byte bRacketSize = RACKET_MAX_SIZE;
	private byte bRacketBottom;
	private byte bRacketTop;
	/**
	 * Index 0 is the ball's column (0..9) and index 1 is its row.
	 */
	private final short[] sBallPos = new short[2];
	private byte bRacketLeft;
	private byte bRacketRight;
	private byte bRacketBorderRight;
	private byte bBarrierSize;
	private byte bBarrierLeft;
	private byte bBarrierRight;
	private byte bBarrierTop;
	private byte bBarrierV;
	/**
	 * Tick counter cycling 1, 2, 3; the barrier moves only on the tick where it is 3, so once
	 * every three ball steps.
	 */
	private byte UpdateBarrier;
	private byte bBallBorderTop;
	private byte bBallBorderBottom;
	/**
	 * bStepV is 2 for moving up (row decreasing) and 3 for moving down; bStepH is 0 for moving
	 * left and 1 for moving right.
	 */
	private byte bStepV;
	private byte bStepH;
	
	private short sScoreUp = 0;
	private boolean isHotBall = false;
	
	public GameLogicTennis()
	{
		// Six figure cells: indices 0..2 hold the top racket and 3..5 the bottom racket, as filled
		// by updateFigure.
		super(6, LIFE_MAX);
	}

	// ============================================================================
	// Работа с битовым буфером (сохранение/чтение)
	// ============================================================================
	
	public final void save()
		throws Exception
	{
		super.save();
		
		// load must read these in exactly this order, or every later field gets the wrong value.
		GUtillIo.writeByte(bRacketSize);
		GUtillIo.writeByte(bRacketBottom);
		GUtillIo.writeByte(bRacketTop);
		GUtillIo.writeByte(bRacketLeft);
		GUtillIo.writeByte(bRacketRight);
		GUtillIo.writeByte(bRacketBorderRight);
		GUtillIo.writeByte(bBarrierSize);
		GUtillIo.writeByte(bBarrierTop);
		GUtillIo.writeByte(bBarrierLeft);
		GUtillIo.writeByte(bBarrierRight);
		GUtillIo.writeByte(bBarrierV);
		GUtillIo.writeByte(bBallBorderTop);
		GUtillIo.writeByte(bBallBorderBottom);
		GUtillIo.writeByte(bStepH);
		GUtillIo.writeByte(bStepV);
		
		GUtillIo.writeShort(sScoreUp);
		
		GUtillIo.writeArray(sBallPos);
	}
	
	public final void load()
		throws Exception
	{
		super.load();
		
		bRacketSize = GUtillIo.readByte();
		bRacketBottom = GUtillIo.readByte();
		bRacketTop = GUtillIo.readByte();
		bRacketLeft = GUtillIo.readByte();
		bRacketRight = GUtillIo.readByte();
		bRacketBorderRight = GUtillIo.readByte();
		bBarrierSize = GUtillIo.readByte();
		bBarrierTop = GUtillIo.readByte();
		bBarrierLeft = GUtillIo.readByte();
		bBarrierRight = GUtillIo.readByte();
		bBarrierV = GUtillIo.readByte();
		bBallBorderTop = GUtillIo.readByte();
		bBallBorderBottom = GUtillIo.readByte();
		bStepH = GUtillIo.readByte();
		bStepV = GUtillIo.readByte();
		
		sScoreUp = GUtillIo.readShort();
		
		GUtillIo.read(sBallPos);
		
		// Перерисовка стенок за ракетками при загрузке
		
		int r0_top = (bRacketTop - 1) * 10;
		int r0_bot = (bRacketBottom + 1) * 10;
		
		// The rows just above the top racket and just below the bottom racket are repainted as
		// field bricks, so the ball's look-ahead in updateState bounces off them.
		for (int i = 0; i < 10; i++)
		{
			GameField.setBrickType(r0_top + i, GameFieldItem.BRICK_FIELD);
			GameField.setBrickType(r0_bot + i, GameFieldItem.BRICK_FIELD);
		}
	}

	public final void updateLevel(int level)
	{
		final int w = 10;
		
		level -= 1;
		
		// level is now zero-based, so level 3 gives 300 + 400 * 2 = 1100.
		this.sScoreUp = (short)(SCORE_UP_MIN + SCORE_UP_INC * level);
		
		// Integer division shrinks the racket slowly: zero-based levels 0..9 give 3, level 10
		// gives 2 and level 20 gives 1.
		this.bRacketSize = (byte)(RACKET_MAX_SIZE - RACKET_MAX_SIZE * level / 30);
		this.bRacketTop = (byte)(0 + level / 2);
		// The rackets close in by one row in total per level. For zero-based level 3, the top
		// racket is on row 1 and the bottom one on 19 - 1 - 1 = 17.
		this.bRacketBottom = (byte)(19 - level / 2 - level % 2);
		this.bRacketBorderRight = (byte)(w - this.bRacketSize);
		this.bBallBorderTop = (byte)(bRacketTop + 1);
		this.bBallBorderBottom = (byte)(bRacketBottom - 1);
		
		// The barrier widens by one cell every seven levels.
		this.bBarrierSize = (byte)(2 + level / 7);
		this.bBarrierLeft = (byte)(0 + 3);
		this.bBarrierTop = (byte)9;
		this.bBarrierV = 1;
		
		this.UpdateBarrier = 1;
		
		
		// updateBarrier both draws the barrier and shifts it once, so it starts at columns 4..5
		// rather than 3..4 on level 1.
		updateBarrier();
		placePlayer();
	}

	public final void updateState()
	{
		if (this.active
				&& canUpdate()
			)
		{
			boolean decr = false;
			
			// The ball cell's data is copied before the cell is cleared, so its other flags can be
			// written at the new position.
			GameFieldItem oldBrick = new GameFieldItem(GameField.getItem(sBallPos).data());
			
			oldBrick.setBrickType(isHotBall ? GameFieldItem.BRICK_BULLET : GameFieldItem.BRICK_ENEMY_BULLET);
			
			if (isHotBall)
			{
				oldBrick.setIsHotBrick(true);
			}
			else
			{
				oldBrick.setIsHotBrick(false);
			}
			
			GameField.getItem(sBallPos).setBrickType(GameFieldItem.BRICK_UNDEFINED);
			
			// The side walls force the direction: column 0 always heads right and column 9 always
			// heads left.
			if (sBallPos[0] == 0)
			{
				bStepH = 1;
			}
			else if (sBallPos[0] == 9)
			{
				bStepH = 0;
			}
			
			// The ball is on the row next to a racket and heading toward it, so it must be caught
			// here or a life is lost.
			if ((sBallPos[1] == bBallBorderTop
					&& bStepV == 2
				)
				|| 
				(sBallPos[1] == bBallBorderBottom
						&& bStepV == 3
					)
				)
			{
				// Moving left, a hit inside the span reflects vertically. A hit one column past
				// the right edge counts as a corner: with racket 3..5 and the ball at 6, it
				// bounces back up and to the right.
				if (bStepH == 0)
				{
					if (sBallPos[0] <= bRacketRight
							&& sBallPos[0] >= bRacketLeft)
					{
						score += SCORE_INC;
						CurrentScore += SCORE_INC;
						
						changeStepV();
					}
					else if (sBallPos[0] == bRacketRight + 1)
					{
						score += SCORE_INC;
						CurrentScore += SCORE_INC;
						
						changeStepV();
						changeStepH();
					}
					else
					{
						// decr skips the look-ahead below, so no bounce is computed after a miss.
						lifeDecr();
						decr = true;
					}
				}
				else
				{
					if (sBallPos[0] >= bRacketLeft
							&& sBallPos[0] <= bRacketRight)
					{	
						score += SCORE_INC;
						CurrentScore += SCORE_INC;
						
						changeStepV();
					}
					else if (sBallPos[0] == bRacketLeft - 1)
					{
						score += SCORE_INC;
						CurrentScore += SCORE_INC;
						
						changeStepV();
						changeStepH();
					}
					else
					{
						lifeDecr();
						decr = true;
					}
				}
			}
			
			if (!this.gameover && !decr)
			{
				// The look-ahead probes the vertical neighbour, then the diagonal and horizontal
				// neighbours, for field bricks.
				short[] next = new short[2];
				boolean tb = false;		// top or bottom
				boolean lr = false;
				boolean diag = false;
				
				next[1] = (short)(sBallPos[1] + (bStepV == 2 ? -1 : 1));
				next[0] = sBallPos[0];
				if (GameField.getBrickType(next) == GameFieldItem.BRICK_FIELD)
				{
					tb = true;
				}
				
				next[0] += (bStepH == 0 ? -1 : 1);
				// Columns -1 and 10 lie off the grid, so the diagonal and horizontal probes are
				// skipped there.
				if (next[0] != 10
						&& next[0] != -1
					)
				{				
					if (GameField.getBrickType(next) == GameFieldItem.BRICK_FIELD)
					{
						diag = true;
					}
					
					next[1] = sBallPos[1];
					
					if (GameField.getBrickType(next) == GameFieldItem.BRICK_FIELD)
					{
						lr = true;
					}
				}
				
				// A brick only on the diagonal is a corner hit and reverses both directions;
				// otherwise each blocked axis reverses on its own.
				if (diag
						&& !lr
						&& !tb
					)
				{
					changeStepH();
					changeStepV();
				}
				else
				{
					if (lr)
					{
						changeStepH();
					}
					
					if (tb)
					{
						changeStepV();
					}
				}
				
				// The side-wall rule is applied again in case a horizontal reversal would step the
				// ball off columns 0..9.
				if (sBallPos[0] == 0)
				{
					bStepH = 1;
				}
				else if (sBallPos[0] == 9)
				{
					bStepH = 0;
				}
			}
		
			
			if (!this.gameover
					&& this.active
				)
			{
				
				this.sBallPos[1] += ((this.bStepV == 3) ? 1 : -1);
				this.sBallPos[0] += ((this.bStepH == 1) ? 1 : -1);
				
				// Мяч уходит от барьера, который сдвинется на этом шаге
				if (sBallPos[1] == bBarrierTop
						&& sBallPos[0] == bBarrierRight + 1
						&& bBarrierV == 1
						&& UpdateBarrier == 3
					)
				{
					// Without this extra column, updateBarrier below would paint a field brick
					// over the ball's new cell.
					sBallPos[0]++;
				}
				
				if (sBallPos[1] == bBarrierTop
						&& sBallPos[0] == bBarrierLeft - 1
						&& bBarrierV == -1
						&& UpdateBarrier == 3
					)
				{
					sBallPos[0]--;
				}
				
				// The filling flags are cleared so the ball is drawn plain at its new cell.
				oldBrick.setIsFillingFull(false);
				oldBrick.setIsFillingHead(false);
				
				GameField.getItem(sBallPos).setData(oldBrick.data());
				oldBrick = null;
				
				
				if (this.UpdateBarrier == 3)
				{
					this.updateBarrier();
					this.UpdateBarrier = 1;
				}
				else
				{
					this.UpdateBarrier++;
				}
			}
			
			if (CurrentScore >= sScoreUp)
			{
				CurrentScore = 0;
				gameup = true;
			}
		}
		
		// Cleared on every call, so a fire press makes only the one forced step hot.
		isHotBall = false;
	}

	public void keyClicked(int key)
	{
		boolean result = false;
		
		if (canUpdate())
		{
			// 7 - fire
			if (key == Engine.K_FIRE 
					&& !active
				)
			{
				// Not returning here means this same fire press also reaches the hot step below.
				active = true;
				result = true;
			}
			
			if (active)
			{
				// 6 - left
				if (key == Engine.K_LEFT)
				{
					if (bRacketLeft > 0)
					{
						bRacketLeft--;
						result = true;
					}
				}
				// 8 - right
				else if (key == Engine.K_RIGHT)
				{
					// bRacketBorderRight is 10 minus the racket size, so the racket's right edge
					// stops at column 9.
					if (bRacketLeft < bRacketBorderRight)
					{
						bRacketLeft++;
						result = true;
					}
				}
				
				if (key == Engine.K_FIRE)
				{
					isHotBall = true;
					updateState();
					EGame.resetUpdateState();
				}
			}
			
			if (result)
			{
				// The figure is redrawn only when the racket moved or play started.
				updateFigure();
			}
		}
	}

	public final boolean updateEvent()
	{
		return false;
	}
	
	
	private final void updateFigure()
	{
		int w = 10;
		
		// Example: with left 4 and size 3, the top racket on row 1 occupies 14, 15 and 16.
		bRacketRight = (byte)(bRacketLeft + bRacketSize - 1);
		
		int starttop = bRacketTop * w + bRacketLeft;
		int startbot = bRacketBottom * w + bRacketLeft;
		
		for (int i = 0; i < bRacketSize; i++)
		{
			figure_pos[i] = starttop + i;
			figure_pos[3 + i] = startbot + i;
		}
		
		if (!active)
		{
			GameField.setBrickType(sBallPos, GameFieldItem.BRICK_UNDEFINED);

			// Until play starts, the ball rides above the racket's middle cell: left 4 and size 3
			// put it at column 5.
			sBallPos[0] = (short)(bRacketLeft + (bRacketSize / 2));
			
			GameField.setBrickType(sBallPos, GameFieldItem.BRICK_ENEMY_BULLET);
		}
	}
	
	private final void changeStepH()
	{
		bStepH = (bStepH == 0) ? (byte)1 : 0;
	}
	
	private final void changeStepV()
	{
		bStepV = (bStepV == 2) ? (byte)3 : 2;
	}

	protected final void placePlayer()
	{
		this.active = false;
		
		// Centres the racket: size 3 gives left 3 and size 2 gives left 4.
		this.bRacketLeft = (byte)((10 - bRacketSize) / 2);
		
		sBallPos[1] = bBallBorderBottom;
		sBallPos[0] = (short)(bRacketLeft + (bRacketSize / 2));
		
		int r0_top = (bRacketTop - 1) * 10;
		int r0_bot = (bRacketBottom + 1) * 10;
		
		for (int i = 0; i < 10; i++)
		{
			GameField.setBrickType(r0_top + i, GameFieldItem.BRICK_FIELD);
			GameField.setBrickType(r0_bot + i, GameFieldItem.BRICK_FIELD);
		}

		GameField.setBrickType(sBallPos, GameFieldItem.BRICK_ENEMY_BULLET);
		
		// The serve always heads up and to the right.
		bStepV = 2;
		bStepH = 1;
		
		for (int i = 0; i < figure_elem.length; i++)
		{
			figure_elem[i] = GameFieldItem.playerBrickData();
		}
		
		updateFigure();
		
	}
	
	protected final void updateBarrier()
	{
		// The old cells are erased, the direction is flipped at either edge, then the barrier is
		// shifted one column and redrawn. Example: 8..9 moving right turns to -1 and becomes 7..8.
		bBarrierRight = (byte)(bBarrierLeft + bBarrierSize - 1);
		
		for (int i = bBarrierLeft; i <= bBarrierRight; i++)
		{
			GameField.setBrickType(i, bBarrierTop, GameFieldItem.BRICK_UNDEFINED);
		}
		
		if (bBarrierRight == 9 && bBarrierV == 1)
		{
			bBarrierV = -1;
		}
		
		if (bBarrierLeft == 0 && bBarrierV == -1)
		{
			bBarrierV = 1;
		}
		
		bBarrierLeft += bBarrierV;
		bBarrierRight += bBarrierV;
		
		for (int i = bBarrierLeft; i <= bBarrierRight; i++)
		{
			GameField.setBrickType(i, bBarrierTop, GameFieldItem.BRICK_FIELD);
		}
	}
	
}
