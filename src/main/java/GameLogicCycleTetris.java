/**
 * Adds a sideways drift to tetris: while no figure is falling, each update first shifts the whole
 * field one column left, moving column 0 round to column 9, and then runs the normal update.
 */
public final class GameLogicCycleTetris extends GameLogicTetris {
	/**
	обновление логики игры во время состояния игры
	*/
	public void updateState() {
		if (active && canUpdate() && iFigureCur == -1) {
			cycleField();
		}
		super.updateState();
	}
	
	
	/**	циклическое перемещение фигур на поле*/
	private void cycleField()
	{
		final int[] column = new int[20];
			
		for (int i = 0; i < GameField.size; i++) {
			if (i % 10 == 0) {
				if (GameField.getBrickType(i) == GameFieldItem.BRICK_FIELD) {
					column[i / 10] = GameField.getItem(i).data();
				} else {
					column[i / 10] = 0;
				}
			} else {
				if (GameField.getBrickType(i) == GameFieldItem.BRICK_FIELD) {
					GameField.getItem(i - 1).setData(GameField.getItem(i).data());
				} else {
					GameField.getItem(i - 1).setBrickType(GameFieldItem.BRICK_UNDEFINED);
				}
			}
		}
		
		// Only field bricks move; other cells of column 0 become empty cells in column 9.
		for (int i = 0; i < 20; i++) {
			GameField.getItem(i * 10 + 9).setData( column[i] );
			if (column[i] == 0) {
				GameField.getItem(i * 10 + 9).setBrickType( GameFieldItem.BRICK_UNDEFINED );
			}  else {
				GameField.getItem(i * 10 + 9).setData( column[i] );
			}
		}
	}
}
