/**
 * The player car switches between two lanes while the field scrolls down 10 cells per state
 * update.
 */
public class GameLogicRacing extends GameLogic
{

	// The player car is 7 bricks in size
	protected static final byte CAR_SIZE = 7;
	protected static final int LIFE_MAX  = 3;
	
	// Length of the opponent car generation cycle
	protected static final byte CAR_APPEAR = 11;

	// Score for one CAR
	protected static final byte SCORE_INC = 10;

	/**
	 * 50 cars at SCORE_INC each. Exact equality holds because the count moves in steps of 10 and
	 * resets to 0.
	 */
	protected static final int SCORE_UP = 500;
	
	// Bricks of the car figure, shifted by the car position
	protected static final int[] CAR_FIGURE =
	{
		  162,
		  171,
		  172,
		  173,
		  182,
		  191,
		  193
	};

	// Player car positions
	protected final byte CAR_POS_1 = 1;
	/**
	 * Added to the CAR_FIGURE offsets, so the two lanes are 3 columns apart.
	 */
	protected final byte CAR_POS_2 = 4;

	// Current update, tracking car generator
	protected byte bCurUpdate = 1;
	// Position of the next opponent car
	protected byte bCurPos    = 0;

	// Player car position
	protected byte bCarPos;
	// Side wall position
	protected byte bSideWall;
	
	// Number of opponent cars placed so far, up to 2
	protected byte bCarOpCount = 0;

	protected boolean figureIsHot        = false;
	protected boolean lastFigureHotState = false;
	//////////////////////

	public GameLogicRacing()
	{
		super( CAR_SIZE, LIFE_MAX );
		
		GameFieldItem.TRAIN_HIGHLIGHT_FIRST = false;
	}
	
	//////////////////////
	// Save and restore //
	//////////////////////
    @Override
	protected void load() throws Exception
	{
		// Read order must match save, including bShowCollision between bCarOpCount and bCurPos.
		super.load();
		
		// local data
		bCarPos        = GUtillIo.readByte();
		bSideWall      = GUtillIo.readByte();
		bCurUpdate     = GUtillIo.readByte();
		bCarOpCount    = GUtillIo.readByte();
		bShowCollision = GUtillIo.readByte();
		bCurPos        = GUtillIo.readByte();
	}
	
    @Override
	protected void save() throws Exception
	{
		super.save();
		
		// local data
		GUtillIo.writeByte( bCarPos );
		GUtillIo.writeByte( bSideWall );
		GUtillIo.writeByte( bCurUpdate );
		GUtillIo.writeByte( bCarOpCount );
		GUtillIo.writeByte( bShowCollision );
		GUtillIo.writeByte( bCurPos );
	}
	
	/**
	 * Updates the player car figure and shows a collision
	 * if it overlaps an opponent car
	 */
	protected void updateFigure()
	{
		boolean lifedecr = false;
		// Update figures
		GameFieldItem figure = new GameFieldItem();
		for( int i = 0; i < CAR_SIZE; i++ )
		{
			figure_pos[i] = CAR_FIGURE[i] + bCarPos;
			figure.setData( figure_elem[i] );
			figure.setIsHotBrick( figureIsHot );
			figure_elem[i] = figure.data();
			if( GameField.getBrickType( figure_pos[i] ) == GameFieldItem.BRICK_ENEMY )
			{
				lifedecr = true;
			}
		}
		figure = null;
		
		// updateEvent compares against this and redraws only when the hot flag changes.
		lastFigureHotState = figureIsHot;
		if( lifedecr )
		{
			// Create collision
			figureIsHot = false;
			
			showCollision();
		}
	}
	
	@Override
	protected void placePlayer()
	{
		// Disable the logic
		active = false;
		// Clear the field
		GameField.clear();
		
		// Reset car creation
		bCurUpdate = CAR_APPEAR - 5;
		
		bCarOpCount = 0;
		
		bCarPos = (byte) GUtillMath.rnd( 2 ) == 0 ? CAR_POS_1 : CAR_POS_2;

		// Initialize the figure data
		for( int i = 0; i < figure_elem.length; i++ )
		{
			figure_elem[i] = GameFieldItem.playerBrickData();
		}

		// Initialize the figure pos
		updateFigure();
	}
	
	private static int _opcarBrick = 0;
	/**
	 * Builds the enemy brick data once. 0 means not built yet.
	 */
	private static final int opcarBrick()
	{
		if( _opcarBrick == 0 )
		{
			GameFieldItem item = new GameFieldItem();
			item.setBrickType( GameFieldItem.BRICK_ENEMY );
			_opcarBrick = item.data();
			item = null;
		}
		return _opcarBrick;
	}
	
	/**
	 * @param startNextCar - the shift of the car from its figure
	 * @param pos - the position of the car
	 */
	protected void placeOpCar( int startNextCar, int pos )
	{
		// The count saturates at 2 and is reset only by placePlayer and updateLevel.
		if( bCarOpCount < 2 )
			++bCarOpCount;
		// At bCurUpdate 4 the shift is 160, so brick 162 lands at 2+pos, in row 0. Each earlier
		// step shifts the car 10 cells higher, so the car enters row by row as the field scrolls.
		for( int i = 0; i < CAR_SIZE; i++ )
		{
			GameField.getItem( CAR_FIGURE[i] + pos - startNextCar ).setData( opcarBrick() );
		}				
	}
	
	@Override
	public void keyClicked( int _key )
	{
		// Activate the logic
		if( _key == Engine.K_FIRE && !active )
		{
			// Enable the logic
			active = true;
		}
		else if( active )
		{
			if( bShowCollision == 0 )
			{
				
			}
		}
	}

    @Override
	public boolean updateEvent()
	{
		// Input is frozen while a collision is being shown.
		if( !active || bShowCollision != 0 )
		{
			return false;
		}

		// Motion by key status
		if( Engine.kStates[Engine.K_LEFT] )
		{
			if( bCarPos != CAR_POS_1 )
			{
				bCarPos = CAR_POS_1;
				updateFigure();
			}
		}
		else if( Engine.kStates[Engine.K_RIGHT] )
		{
			if( bCarPos != CAR_POS_2 )
			{
				bCarPos = CAR_POS_2;
				updateFigure();
			}
		}
		
		// Holding fire or up runs an extra state update per event and marks the car hot.
		if( Engine.kStates[Engine.K_FIRE] || Engine.kStates[Engine.K_UP] )
		{
			figureIsHot = true;
			updateState();
		}
		else
		{
			figureIsHot = false;
		}

		if( figureIsHot != lastFigureHotState )
		{
			updateFigure();
		}

		return false;
	}

	@Override
	public void updateLevel( int level )
	{
		placePlayer();
		bSideWall = 1;
		bCurUpdate = 6;
		bCarOpCount = 0;
		bShowCollision = 0;
	}
	
	/**
	 * Checks whether the position belongs to the player car
	 * 
	 * @param i Index of the position for which we wanna check
	 */
	protected boolean in_car( int i )
	{
		for( int j = 0; j < CAR_FIGURE.length; j++ )
		{
			if( i == ( CAR_FIGURE[j] + bCarPos ) )
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Automatic update state
	 */
    @Override
	public void updateState()
	{
		if( !active || !canUpdate() )
		{
			return;
		}
		
		// The collision is shown for a few updates. At 4 the counter resets and a life is lost.
		if( bShowCollision != 0 )
		{
			if( bShowCollision == 4 )
			{
				bShowCollision = 0;
				lifeDecr();
			}
			else
			{
				bShowCollision++;
			}
			return;
		}

		// Walking from the last cell down to 0 moves each brick 10 cells down exactly once per
		// pass.
		for( int i = GameField.last; i >= 0; i-- )
		{
			if( GameField.getBrickType( i ) == GameFieldItem.BRICK_ENEMY || GameField.getBrickType( i ) == GameFieldItem.BRICK_FIELD || GameField.getBrickType( i ) == GameFieldItem.BRICK_FIGURE )
			{
				// Update the position
				GameField.getItem( i + 10 ).setData( GameField.getItem( i ).data() );
				GameField.setBrickType( i, GameFieldItem.BRICK_UNDEFINED );
				GameField.getItem( i ).setMatrixBrickIndex( -1 );
			}
		}
		
		// Place the side wall
		if( bSideWall != 3 )
		{
			// The walls at cells 0 and 9 are placed on two of every three updates, leaving gaps.
			GameField.getItem( 0     ).setData( GameFieldItem.fieldBrickData() );
			GameField.getItem( 9     ).setData( GameFieldItem.fieldBrickData() );
			++bSideWall;
		}
		else
		{
			bSideWall = 1;
		}
		
		// Place the cars
		if( bCurUpdate < CAR_APPEAR )
		{
			// Cycle of 11 updates: step 1 picks the lane, steps 1..4 draw the car row by row, and
			// the update after step 11 restarts at 1 without drawing.
			if( bCurUpdate == 1 )
			{
				bCurPos = (byte) GUtillMath.rnd( 2 ) == 0 ? CAR_POS_1 : CAR_POS_2;
			}
			
			if( bCurUpdate <= 4 )
			{
				placeOpCar( 160 + (4 - bCurUpdate )*10, bCurPos );
			}

			// Increment cur update
			bCurUpdate++;
		}
		else
		{
			// Restart
			if( bCurUpdate == CAR_APPEAR )
			{
				bCurUpdate = 1;
			}
		}

		// bCurUpdate is 9 for one update per cycle. Nothing scores until two cars have been
		// placed.
		if( bCurUpdate == 9 && bCarOpCount == 2 )
		{
			score += SCORE_INC;
			CurrentScore  += SCORE_INC;
		}
		
		// Check for collisions of the figure
		if( checkCollision() )
		{
			// A collision discards progress toward the next level.
			CurrentScore = 0;
			showCollision();
		}

		if( CurrentScore == SCORE_UP )
		{
			// Go to next level
			score       += 200;
			CurrentScore = 0;
			gameup        = true;
			
			placePlayer();
		}
	}

	/**
	 * Removes the player car and shows the collision
	 */
	protected final void showCollision()
	{
		int i = 0;
		// Clear the car remove it
		for( i = 0; i < CAR_SIZE; i++ )
		{
			GameField.getItem( CAR_FIGURE[i] + bCarPos ).setData( 0 );
			figure_pos[i]  = -1;
			figure_elem[i] = 0;
		}

		collisionAtPos( 160 + bCarPos );
	}
	
	/**
	 * Checks whether an opponent car is right in front of the player car
	 */
	protected boolean checkCollision()
	{
		// The cell directly above the car's first brick. With bCarPos 1 this is 162+1-10 = 153.
		int posNext = CAR_FIGURE[0] + bCarPos - 10; 
		
		// If the id is already a car
		if( GameField.getBrickType( posNext ) == GameFieldItem.BRICK_ENEMY )
		{
			return true;
		}
		return false;
	}
}
