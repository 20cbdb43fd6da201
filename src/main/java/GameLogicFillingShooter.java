/**
 * Shooter variant in which bullets fired from figure_pos[0] travel along
 * GameField.step[BULLET_LAST], up to four cells per updateEvent. A bullet becomes a field brick
 * where it meets a field brick, or stops beside another bullet. Each landing calls checkScore,
 * which scans from the landing row toward row 0 for a row of ten field bricks, clears it and every
 * cell from that row up to sLast - 1, and adds score. iArrBulletPos holds at most three live
 * bullets. bIsDeletingLines pauses input, bullet movement and the inherited state update while it
 * is set.
 */
public final class GameLogicFillingShooter extends GameLogicShooter
{

	private static final byte  BULLET_MAX	= 3;
	private static final byte  BULLET_LAST	= BULLET_MAX - 1;
	private static final int   PLAYER_SIZE	= 1;

	private static final int   LIFE_MAX	    = 3;
	
	private         int        iLineToEmpty = -2;
	private boolean bIsDeletingLines        = false;
	private int     iLastBottomIsClean      = -1;
	
	private static final byte  SCORE_INC    = 20;
	private static final byte  STEP_INC	    = 3;
	private static final byte  STEP_RES	    = 4;

	public GameLogicFillingShooter()
	{
		firstKeydownDelay = 90;
		SCORE_UP_MIN = 200;
		SCORE_UP_INC = 80;
	}	
	
	// Save and restore
	@Override
	public final void save() throws Exception
	{
		// Local fields go after the superclass data and in the same order that load reads them
		// back.
		super.save();
		
		// local data
		GUtillIo.writeInt( iLineToEmpty );
		GUtillIo.writeBoolean( bIsDeletingLines );
		GUtillIo.writeInt( iLastBottomIsClean );
	}
	
	@Override
	public final void load() throws Exception
	{
		super.load();
		
		// local data
		iLineToEmpty       = GUtillIo.readInt();
		bIsDeletingLines   = GUtillIo.readBoolean();
		iLastBottomIsClean = GUtillIo.readInt();
	}
	////////////////////////
	
	@Override
	public void updateState()
	{
		// While a row is being removed, the inherited update is skipped.
		if( !bIsDeletingLines )
		{
			super.updateState();
		}
	}
	
	@Override
	public void keyClicked( int _key )
	{
		// If not active
		if( _key == Engine.K_FIRE && !active )
		{
			// Enable the logic
			active = true;
			return;
		}

		if( !canUpdate() || !active )
		{
			return;
		}

		// If the logic is deleting lines
		if( bIsDeletingLines )
		{
			return;
		}
		
		// A shot needs the last bullet slot to be free (-1). If the cell two steps ahead is
		// already a field brick, the bullet cell becomes a field brick at once and a life is lost
		// instead of a bullet being launched.
		if( _key == Engine.K_FIRE && !bIsDeletingLines && iArrBulletPos[BULLET_LAST] == -1 )
		{
			int iPos = figure_pos[0] + GameField.step[BULLET_LAST];
			int topPos = iPos + GameField.step[BULLET_LAST];
			int topType = GameField.getBrickType( topPos );
			if( topType != GameFieldItem.BRICK_FIELD )
			{
				// The new bullet is inserted at slot 0, while updateEvent scans the slots from the
				// last one down.
				GUtillArray.insert( iArrBulletPos, iPos, 0 );
				GameField.setBrickType( iPos, GameFieldItem.BRICK_ENEMY_BULLET );
			}
			else
			{
				GameField.setBrickType( iPos, GameFieldItem.BRICK_FIELD );
				lifeDecr();
			}
		}
		
        // The flags from border gate movement: a 1 blocks the decrement of figure_pos[0] on key 6,
        // and a 2 blocks the increment on key 8.
        byte[] brd = GameField.border( figure_pos[0] );
		if( Engine.keyIsPressed( 6 ) )
		{
			if( !GUtillArray.contains( brd, (byte) 1 ) )
			{
				figure_pos[0]--;
			}
		}
		else if( Engine.keyIsPressed( 8 ) )
		{
			if( !GUtillArray.contains( brd, (byte) 2 ) )
			{
				figure_pos[0]++;
			}
		}
	}
	
	@Override
	public boolean updateEvent()
	{		
		if( !canUpdate() )
		{
			return false;
		}
		
		if( active && !bIsDeletingLines )
		{
			int j = 0;
			// The scan stops early as soon as checkScore sets bIsDeletingLines.
			for( int i = 0; i < BULLET_MAX && !bIsDeletingLines; i++ )
			{
				int next = iArrBulletPos[BULLET_LAST - i];
				j = 0;
				// Each pass checks the cells ahead of next and then advances one step. An
				// unblocked bullet at p therefore ends at p + 4*step, with j == 4 after four
				// passes.
				for( ; j <= STEP_INC && next >= 0; next += GameField.step[BULLET_LAST], j++ )
				{
					// IF HAS BULLET IN NEXT
					if( GameField.getBrickType( next + GameField.step[BULLET_LAST] ) == GameFieldItem.BRICK_ENEMY_BULLET )
					{						
						GameField.setBrickType( next, GameFieldItem.BRICK_ENEMY_BULLET );
						iLastBottomIsClean = next;
						
						checkScore();
						
						break;
					}
					// TOP IS OBSTACLE
					else if( GameField.getBrickType( next + GameField.step[BULLET_LAST]*2 ) == GameFieldItem.BRICK_FIELD )
					{
						// The cell just short of the field brick becomes a field brick, so shots
						// stack against the field.
						GameField.setBrickType( next + GameField.step[BULLET_LAST], GameFieldItem.BRICK_FIELD );
						iLastBottomIsClean = next + GameField.step[BULLET_LAST];
						
						checkScore();
						break;
					}
				}
				// The old bullet cell is always cleared. It is redrawn below only if the bullet
				// moved its full distance.
				GameField.setBrickType( iArrBulletPos[BULLET_LAST - i], GameFieldItem.BRICK_UNDEFINED );
				// IF BULLET HAS NOT FLY OUT
				if( j == STEP_INC+1 )
				{
					iArrBulletPos[BULLET_LAST - i] = next;
					// Set the new step, +1
					GameField.setBrickType( iArrBulletPos[BULLET_LAST - i], GameFieldItem.BRICK_ENEMY_BULLET );
				}
				else
				{
					iArrBulletPos[BULLET_LAST - i] = -1;
					GUtillArray.moveOut( iArrBulletPos, BULLET_LAST - i, BULLET_LAST );
				}
			}
		}
		else if( bIsDeletingLines )
		{
			checkScore();
		}
		return false;
	}
	
	/**
	 * Rows are w = 10 cells wide, and only the first full row found is handled. Example:
	 * iLastBottomIsClean = 57 starts at row 5, cells 50 to 59. A value of -1 gives row 0, because
	 * Java integer division truncates toward zero.
	 */
	private void checkScore()
	{
		int lineToClean = -1;
		boolean bLineIsFull = false;
		final int w = 10;
		for( int row = iLastBottomIsClean / w; row >= 0; row-- )
		{
			// Check whether the row is full
			final int rows = row*w, rowe = (row + 1)*w - 1;
			bLineIsFull = true;
			for( int col = rowe; col >= rows && bLineIsFull; col-- )
			{
				bLineIsFull &= GameField.getBrickType( col ) == GameFieldItem.BRICK_FIELD;
			}
			if( bLineIsFull )
			{
				// Clear the whole row
				for( int col = rowe; col >= rows; col-- )
				{
					GameField.setBrickType( col, GameFieldItem.BRICK_UNDEFINED );
				}
				// rowe / w equals row, since rowe = row*10 + 9.
				lineToClean = rowe / w;
				bIsDeletingLines = true;
				break;
			}
		}
		
		if( lineToClean != -1 )
		{
			// Remove the row
			for( int row = sLast - 1; row >= lineToClean*w; row-- )
			{
				GameField.setBrickType( row, GameFieldItem.BRICK_UNDEFINED );
			}
			// Add score
			score         += SCORE_INC;
			CurrentScore  += SCORE_INC;
			
			// Resets the landing state so the next updates run normally again.
			iLineToEmpty = -2;
			bIsDeletingLines = false;
			iLastBottomIsClean = -1;
			lineToClean = -1;
		}
	}

	@Override
	protected void placePlayer()
	{
		super.placePlayer();
		
		// Empties every bullet slot; -1 marks a free slot.
		for( int i = 0; i < iArrBulletPos.length; i++ )
		{
			iArrBulletPos[i] = -1;
		}
		
        bIsDeletingLines = false;
        iLastBottomIsClean = -1;
	}
}
