/**
 * Shape-matching game. The player is three columns of bricks (figure_pos 0 to 11), and a falling
 * target is three more columns (12 to 23), with column sizes kept in iArrFigureSize. Left, fire
 * and right cycle the player's column sizes. Up launches the player one row per updateEvent until
 * it meets the descending target, and equal sizes score and regenerate both shapes. updateState
 * drops the target one row per tick and costs a life when it reaches iPlayerStartingPos.
 */
public final class GameLogicIdentix extends GameLogic
{
	private static final byte   FIGURE_MAX_SIZE = 24;
	private static final int    LIFE_MAX        = 1;
	
	private static final byte   FIGURE_COUNT = 3;
	/**
	 * Brick offsets per column. A column of size k uses the first k offsets and repeats the k-th
	 * for its remaining slots; for example, size 2 in column 0 gives 10, 0, 0, 0.
	 */
	private static final int[][]POSITION = {{10,0,11,1},{13,3,14,4},{16,6,17,7}};
	
	private static final byte   SCORE_INC  = 10;
	private static final byte   SCORE_UP   = 100;
	
	private int[] 	iArrFigureSize = new int[6];
	
	private int     iPlayerStartingPos;
	private int 	iPlayerPos;
	private int 	iFigurePos;
	private boolean bIsMoving = false;
	
	private boolean figureIsHot = false;

	public GameLogicIdentix()
	{
		super(FIGURE_MAX_SIZE, LIFE_MAX );
	}
	
	@Override
	protected void load() throws Exception
	{
		super.load();
		
		// local data
		iArrFigureSize            = GUtillIo.readIntArray();
		iPlayerStartingPos = GUtillIo.readInt();
		iPlayerPos         = GUtillIo.readInt();
		iFigurePos         = GUtillIo.readInt();
		bIsMoving          = GUtillIo.readBoolean();
	}
	@Override
	protected void save() throws Exception
	{
		super.save();
		
		// local data
		GUtillIo.writeIntArray( iArrFigureSize );
		GUtillIo.writeInt( iPlayerStartingPos );
		GUtillIo.writeInt( iPlayerPos );
		GUtillIo.writeInt( iFigurePos );
		GUtillIo.writeBoolean( bIsMoving );
	}

    public void updateLevel( int level )
    {
		// Higher levels start the player further up: level 1 gives 170, level 3 gives 150.
		iPlayerStartingPos = (18 - level ) * 10;
		GUtillArray.fill( figure_pos, -1 );
		placePlayer();
	}
	
	@Override
	protected void placePlayer()
	{
		// Fills the row three rows below the start position with field bricks.
		for( int i = iPlayerStartingPos + 10*3; i < iPlayerStartingPos + 10*4 ; i++ )
		{
			GameField.setBrickType( i, GameFieldItem.BRICK_FIELD );
		}
		
		for( int i = 0; i < figure_elem.length; i++ )
		{
			figure_elem[i] = GameFieldItem.playerBrickData();
		}
				
		iFigurePos  = 0;
		iPlayerPos = iPlayerStartingPos;
		for( int i = 0; i < 6; i++ )
        {
        	// Each of the six column sizes gets GUtillMath.rnd(4) + 1.
        	iArrFigureSize[i] = GUtillMath.rnd( 4 ) + 1;
		}
        updatePlayer();
		updateFigure();
	}
	
	private final void updatePlayer()
	{
		GameFieldItem item = new GameFieldItem();
		for( int i = 0; i < 3; i++ )
		{
			for( int j = i*4; j < i*4 + 4; j++ )
			{
				figure_pos[j] = iPlayerPos + POSITION[i][ j - i*4 < iArrFigureSize[i] ? j - i*4 : iArrFigureSize[i] - 1];
				item.setData( figure_elem[j] );
				item.setIsHotBrick( figureIsHot );
				figure_elem[j] = item.data();
			}
		}
	}
	
	private final void updateFigure()
	{
		if( !active )
		{
			return;
		}
		for( int i = 3; i < 6; i++ )
		{
			for( int j = i*4; j < i*4 + 4; j++ )
			{
				figure_pos[j] = iFigurePos + POSITION[i - 3][ j - i*4 < iArrFigureSize[i] ? j - i*4 : iArrFigureSize[i] - 1];
			}
		}
	}
	
	@Override
	public void updateState()
	{
		if( !active || !canUpdate() )
		{
			return;
		}
		
		// The target falls one row of 10 cells per tick.
		iFigurePos += 10;
		updateFigure();		
		//collisions
		if( iFigurePos == iPlayerStartingPos )
		{
			lifeDecr();
		}
	}
	
	private void incSize( int id )
	{
		// Cycles through 1, 2, 3, 4 and then back to 1.
		iArrFigureSize[id] = iArrFigureSize[id] < 4 ? iArrFigureSize[id] + 1 : 1;
	}
	
	@Override
	public void keyClicked( int _key )
	{
		if( !active && _key == Engine.K_FIRE )
		{
			active = true;
			EGame.resetUpdateState();
		}
		else if( active && canUpdate() && !bIsMoving )
		{
			if( _key == Engine.K_LEFT )
			{
				// Clears this key's entry in Engine.kStates before handling it.
				Engine.kStates[Engine.K_LEFT] = false;
				incSize( 0 );
				updatePlayer();
			}
			if( _key == Engine.K_FIRE )
			{
				Engine.kStates[Engine.K_FIRE] = false;
				incSize( 1 );
				updatePlayer();
			}
			if( _key == Engine.K_RIGHT )
			{
				Engine.kStates[Engine.K_RIGHT] = false;
				incSize( 2 );
				updatePlayer();
			}
			if( _key == Engine.K_UP )
			{
				Engine.kStates[Engine.K_UP] = false;
				// Starts the launch; size keys are ignored until the player returns.
				bIsMoving = true;
				
				figureIsHot = true;
				
				iPlayerPos -= 10;
				updatePlayer();
			}
		}
	}

    @Override
	public boolean updateEvent()
	{
		if( !active )
			return false;
	
		if( !canUpdate() )
			return false;
		
		if( bIsMoving )
		{
			// The target has reached or passed the player, so the three player sizes are compared
			// with the three target sizes.
			if( iFigurePos >= iPlayerPos )
			{
				// Test the figure
				boolean bEqual = true;
				for( int i = 0; i < 3; i++ )
				{
					if( iArrFigureSize[i] != iArrFigureSize[i + 3] )
					{
						bEqual = false;
						break;
					}
				}
				
				if( bEqual )
				{
					score += SCORE_INC;
					CurrentScore += SCORE_INC;
					
					placePlayer();

					// Exact equality is required. With SCORE_INC 10, the level rises on the tenth
					// match, and then CurrentScore restarts at 0.
					if( CurrentScore == SCORE_UP )
					{
						// Go to next level
						CurrentScore = 0;
						gameup = true;
					}
				}				
				
				bIsMoving = false;
				
				figureIsHot = false;
				
				// RESTORE PLAYER POSITION
				iPlayerPos = iPlayerStartingPos;
				updatePlayer();
			}
			
			if( bIsMoving )
			{
				// Decrement the player position
				iPlayerPos -= 10;
				updatePlayer();
			}
		}
		
		return false;
	}
}
