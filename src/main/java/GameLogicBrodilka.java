/**	10x20, фигура 1x1, жизней 4*/
public class GameLogicBrodilka extends GameLogic {
	private final static int LIFE_MAX = 4;
	private final static byte SCORE_INC = 100;
	private final static int PLAYER_SIZE = 1;
	private final static int FIRST_LINE = 8;
	private final static int LAST_LINE = 19;
	/**
	 * Run lengths for each moving line, with two empty cells after each run: {3, 3} lays 3 bricks,
	 * a gap of 2, then 3 bricks.
	 */
	private final static int[][] BRIKS_PER_LINE = { { 3, 3 }, { 5 }, { 2, 3 }, { 4 }, { 3 } };
	/**
	 * Line i moves on ticks where bCurUpdate, which cycles 1, 2, 3, is divisible by its value:
	 * speed 1 moves every tick, 2 and 3 once per cycle.
	 */
	private final static int[] LINE_SPEED = { 2, 3, 1, 2, 3 };
	/**	дополнительный счетчик для замедленного обновления*/
	private byte bCurUpdate;
	/**
	 * Cells of bricks the player has parked above the lines, at most ten before the level is won.
	 */
	private int[] iBriksPlacedPos = new int[10];
	private byte bBricksPlaced;
	
	public GameLogicBrodilka() {
		super(PLAYER_SIZE, LIFE_MAX);
		GameFieldItem.TRAIN_LENGTH = 0;
	}
	
	protected void load() throws Exception {
		super.load();
		bCurUpdate = GUtillIo.readByte();
		bShowCollision = GUtillIo.readByte();
		// Reads back in the same order that save writes.
		iBriksPlacedPos = GUtillIo.readIntArray();
		bBricksPlaced = GUtillIo.readByte();
	}

	protected void save() throws Exception {
		super.save();
		GUtillIo.writeByte(bCurUpdate);
		GUtillIo.writeByte(bShowCollision);
		GUtillIo.writeIntArray(iBriksPlacedPos);
		GUtillIo.writeByte(bBricksPlaced);
	}

	public void updateLevel(int level) {
		// Dropping the parked bricks first means placePlayer redraws none of them on a new level.
		iBriksPlacedPos = new int[10];
		bBricksPlaced = 0;
		placePlayer();
		bShowCollision = 0;
	}

	protected void placePlayer() {
		active = false;
    	// заполнение фигуры, имеет стартовую строку движения
		GameField.clear();
		for (int i = 0; i < bBricksPlaced; i ++) {
			GameField.setBrickType(iBriksPlacedPos[i], GameFieldItem.BRICK_FIELD);
		}
		
		// заполнение линиями
		for (int i = FIRST_LINE; i < LAST_LINE; i += 2){
			fillLine(i);
		}
		
		// заполнение случайными 'секциями'
		for (int i = 0; i < BRIKS_PER_LINE.length; i++){
			fillBarrier(i);
		}
    	
		//только один кирпич ходит
		figure_pos[0] = GameField.last_row + GUtillMath.rnd(10);
    	GameFieldItem tempItem = new GameFieldItem();
    	tempItem.setBrickType( GameFieldItem.BRICK_FIGURE );
    	tempItem.setIsHotBrick( true );
    	tempItem.setIsBlinking( true );
    	tempItem.updateState();
    	figure_elem[0] = tempItem.data();
		
		bCurUpdate = 1;
    }
	/**	заполнить линию на поле*/
	private void fillLine(int index) {
		for (int i = index * 10; i < index * 10 + 10; i ++){
			GameField.setBrickType( i , GameFieldItem.BRICK_FIELD );
		}
	}
	/**	заполнить линии препятствиями, согласно конфигурации*/
	private void fillBarrier(int index) {
		//позиция
		int fill_index = (FIRST_LINE + 1 + 2 * index) * 10 + GUtillMath.rnd(3);
		for (int i = 0; i < BRIKS_PER_LINE[index].length; i++){
			//заполнить
			for (int j = 0; j < BRIKS_PER_LINE[index][i]; j ++){
				GameField.setBrickType( fill_index , GameFieldItem.BRICK_FIELD );
				fill_index ++;
			}
			fill_index += 2;
		}
	}
	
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
				// цикл сдвигания полей
				for (int i = 0; i < LINE_SPEED.length; i++)
				{
					// Even-indexed lines rotate left and odd ones right, each only on ticks that
					// match its speed.
					if ( bCurUpdate % LINE_SPEED [i] == 0 )
						cycleLine(i);
				}//for i
				checkCollision();
				if (bCurUpdate != 3)
					bCurUpdate++;
				else
					bCurUpdate = 1;
			}//bShowCollision
		}//active && canUpdate()
	}
	
	/**
	поворот группы кирпичей внутри поля
	*/
	private void cycleLine(int index) {
		if ( index % 2 == 0 ) {
			//turn left
			int first = (FIRST_LINE + 1 + 2*index) * 10;
			int last = first + 10;
			int temp = GameField.getItem( first ).data();
			for (int i = first + 1; i < last; i ++) {
				if ( i == figure_pos[0] ) {
					GameField.setBrickType( i - 1 , GameFieldItem.BRICK_UNDEFINED );
				}
				GameField.getItem( i - 1 ).setData( GameField.getItem( i ).data() );
			}//for i
			// The cell taken from the line's first column wraps round to its last column.
			GameField.getItem( last - 1 ).setData( temp );
		}//if turn left
		else {
			//turn right
			int first = (FIRST_LINE + 1 + 2*index) * 10 + 9;
			int last = first - 10;
			int temp = GameField.getItem( first ).data();
			for (int i = first - 1; i > last; i --) {
				if ( i == figure_pos[0] ) {
					GameField.setBrickType( i + 1 , GameFieldItem.BRICK_UNDEFINED );
				}
				GameField.getItem( i + 1 ).setData( GameField.getItem( i ).data() );
			}//for i
			GameField.getItem( last + 1 ).setData( temp );
		}//turn right
	}
	
	public void keyClicked(int key) {
		if (key == Engine.K_FIRE && !active) {
			// Clearing the key state stops one press from being handled again as a held key.
			Engine.kStates[Engine.K_FIRE] = false;
			active = true;
		} else if (active && bShowCollision == 0) {
			if (key == Engine.K_LEFT) {
				Engine.kStates[Engine.K_LEFT] = false;
				if ( figure_pos[0] % 10 != 0 ) {
					figure_pos[0]--;
					checkCollision();
				}
			} else if (key == Engine.K_RIGHT) {
				Engine.kStates[Engine.K_RIGHT] = false;
				if ( figure_pos[0] % 10 != 9 ) {
					figure_pos[0]++;
					checkCollision();
				}
			} else if (key == Engine.K_FIRE || key == Engine.K_UP) {
				Engine.kStates[Engine.K_UP] = false;
				Engine.kStates[Engine.K_FIRE] = false;
				// Jumps two rows up, over a solid row, onto the next moving line or above row 8;
				// parking is checked only when no collision occurred.
				figure_pos[0] -= 20;
				checkCollision();
				if ( bShowCollision == 0 )
					checkIfLast();
			} else if (key == Engine.K_DOWN) {
				Engine.kStates[Engine.K_DOWN] = false;
				// Row 19 is the bottom, so a step down is refused there.
				if ( figure_pos[0] / 10 != 19 ) {
					figure_pos[0] += 20;
					checkCollision();
				}
			}
		}
	}
	
	/**
	обновление существенных действий игрока
	*/
	public boolean updateEvent() {
		return false;
	}
	/**
	проверка, что последний на нужной позиции
	*/
	private final void checkIfLast() {
		// Any row above 8 counts as home: the cell is recorded and made a brick, a new player
		// spawns on the bottom row, and 100 points are added.
		if ( figure_pos[0] / 10 < FIRST_LINE ) {
			bBricksPlaced ++;
			iBriksPlacedPos [ bBricksPlaced - 1 ] = figure_pos[0];
			GameField.setBrickType( figure_pos[0], GameFieldItem.BRICK_FIELD );
			figure_pos[0] = GameField.last_row + GUtillMath.rnd(10);
			score += SCORE_INC;
			checkVictory();
		}
	}
	/**	проверка победы*/
	private final void checkVictory() {
		// Ten parked bricks win the level and restart the field.
		if ( bBricksPlaced == 10 ) {
			bBricksPlaced = 0;
			gameup = true;
			placePlayer();
		}
	}
	/**
	отображение столкновения на поле
	*/
	private final void showCollision() {
		final int collision_pos = figure_pos[0];
		GameField.getItem( collision_pos ).setData(0);
		figure_elem [0] = -1;
		collisionAtPos( collision_pos - 11);
	}
	/**
	проверка столкновения
	*/
	private final void checkCollision() {
		// Landing on any field brick collides, whether from a moving line, a solid row or an
		// already parked brick.
		if ( GameField.getBrickType( figure_pos [0]) == GameFieldItem.BRICK_FIELD ) {
			showCollision();
		}
	}

}//GameLogicBrodilka
