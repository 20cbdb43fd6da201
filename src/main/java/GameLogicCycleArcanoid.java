/**
 * Adds a sideways drift to the breakout game: after each normal ball step, a counter cycles 1, 2,
 * 3, and from 3 the brick area is shifted one column left with wrap-around. The shift waits at 3
 * until the ball is outside the brick rows (above row 2 or below row 2 + lineCount), then the
 * counter restarts at 1.
 */
public final class GameLogicCycleArcanoid extends GameLogicArcanoid {
	/**	счетчик цикловых обновлений*/
	protected byte bCycle;

	/**
	 * обновление логики игры со сдвигом поля
	 */
	public void updateState() {
		super.updateState();
		if (active && canUpdate()) {
			final int lineCount = LEVEL_LINE_MIN + (EGame.iLevel - 1) / 4;
			if (bCycle != 3) {
				bCycle++;
			} else {
				if (sBallPos[1] < 2 || sBallPos[1] > 2 + lineCount) {
					cycleField();
					bCycle = 1;
				}
			}
		}
	}
	/**	циклическое перемещение фигур на поле*/
	private void cycleField()
	{
		if (GameField.getItem(sBallPos).brickType() == GameFieldItem.BRICK_FIELD) {
			return;
		}
		// Holds the first-column content of each row, indexed by row, to be wrapped into column 9.
		final int[] column = new int[bRacketBottom];
		final int[] pos = { sBallPos[0], sBallPos[1] };
		final int ball_index = pos[1] * 10 + pos[0];
		
		GameFieldItem temp = new GameFieldItem();
		
		// Covers rows 2 up to the row above the ball's lowest row, skipping the ball cell and its
		// right neighbour so the ball is never copied or overwritten.
		for (int i = 20; i < bBallBorderBottom * 10; i++) {
			if (i != ball_index && i != ball_index + 1) {
				if (i % 10 == 0) {
					if (GameField.getBrickType(i) == GameFieldItem.BRICK_FIELD) {
						temp.setData( 0 );
						temp.setBrickType(GameField.getBrickType(i));
						temp.setMatrixBrickIndex( GameField.getItem(i).matrixBrickIndex() );
						column[i / 10] = temp.data();
					} else {
						column[i / 10] = 0;
					}
				} else {
					if (GameField.getBrickType(i) == GameFieldItem.BRICK_FIELD) {
						temp.setData( 0 );
						temp.setBrickType(GameField.getBrickType(i));
						temp.setMatrixBrickIndex( GameField.getItem(i).matrixBrickIndex() );
						GameField.getItem(i - 1).setData(temp.data());
					} else {
						GameField.getItem(i - 1).setBrickType(GameFieldItem.BRICK_UNDEFINED);
					}
				}
			}
		}
		
		for (int i = 0; i < bRacketBottom; i++) {
			// Writes each saved cell into column 9 unless the ball sits there.
			if (i * 10 + 9 != ball_index) {
				if (column[i] == 0) {
					GameField.getItem(i * 10 + 9).setBrickType( GameFieldItem.BRICK_UNDEFINED );
				}  else {
					GameField.getItem(i * 10 + 9).setData( column[i] );
				}
			}
		}
		temp = null;
	}
	/** размещение игрока
	 */
	protected void placePlayer() {
		super.placePlayer();
		bCycle = 1;
	}

}
