/**
 * Tetris variant that passes 5 to GameLogicTetris and replaces figures with ten shapes, each a row
 * of encoded rotations. It also sets FIGURE_H to 5 and FIGURE_H2 to 2.
 */
public final class GameLogicPentis extends GameLogicTetris
{
	private final int[][] _figures = 
	{
		{284317, 428462, 367838, 297388},
		{288922, 354782, 284298, 355038},
		{298206, 284300, 284334, 437470},
		{297438, 354460, 285102, 432845},
		{285150, 428460},
		{354765, 297390},
		{140974, 559531},
		{88542, 284280, 75438, 493995},
		{158430, 297387, 75165, 284283},
		{362925}
	};
	
	GameLogicPentis()
	{
		super(5);
		figures = _figures;
		FIGURE_COUNT = 10;
		FIGURE_H = 5;
		FIGURE_H2 = FIGURE_H/2;
	}
}
