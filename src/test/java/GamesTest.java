/*
 * Drives each game through Engine's game actions, then steps its GameLogic by hand with
 * updateState, updateEvent and keyClicked instead of waiting for timers. startTheGame reaches the
 * main menu once for the whole class and puts the engine to sleep, so the tests alone advance the
 * game; frame paints into an offscreen image when a test needs the engine's per-frame checks.
 * Every test begins with start, which puts a new game into EGame.logic, so tests share the running
 * MIDlet but not a game. Field cells are numbered y * 10 + x, which the helpers take apart with %
 * 10 and / 10.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each of the 15 games started as the New game menu starts it, played with the game's keys,
 * and the rules of EGame that every game rests on. The phone's loop is put to sleep: the test
 * draws the frames itself.
 */
public class GamesTest {

    private static Graphics screen;

    @BeforeClass
    public static void startTheGame() {
        GameHost.startAtMainMenu(GameHost.DESCRIPTOR);
        // Sleeping after the menu is reached keeps the engine from advancing the logic between the
        // hand-driven steps; the short pause comes before any test touches the game.
        Engine.updateAction(Constants.ACTION_SLEEP, -1);
        GameHost.sleep(100);
        // The offscreen target is the screen's size; frame hands it to paint, so no visible canvas
        // is needed.
        screen = Image.createImage(GUtillScreen.w, GUtillScreen.h).getGraphics();
    }

    @AfterClass
    public static void wake() {
        // Undoes the sleep of startTheGame once every test has run.
        Engine.updateAction(Constants.ACTION_WAKE, -1);
    }

    /** New game → the game at level and speed → Start, then 5 */
    private static GameLogic start(int game, int level, int speed) {
        Engine.updateAction(Constants.ACTION_GAME_TYPE, game);
        Engine.updateAction(Constants.ACTION_GAME_LEVEL, level);
        Engine.updateAction(Constants.ACTION_GAME_SPEED, speed);
        Engine.updateAction(Constants.ACTION_GAME_START, -1);
        // The key code is the character '5', as MIDP reports number keys; gameKey also runs one
        // updateKeys so the game takes the press.
        GameHost.gameKey('5');
        assertTrue(EGame.logic.active);
        return EGame.logic;
    }

    private static GameLogic start(int game) {
        return start(game, 1, 1);
    }

    /** one frame of the game, as the phone's loop draws it */
    private static void frame() {
        // Painting, not a logic step, is what runs the checks that later tests rely on: high
        // score, level up and game over.
        Engine.instance.paint(screen);
    }

    private static int type(int x, int y) {
        return GameField.getBrickType(x, y);
    }

    private static int count(int type, int fromRow, int toRow) {
        int result = 0;
        // Both rows are inclusive: count(1, 19, 19) scans cells 190 to 199, count(1, 0, 19) cells
        // 0 to 199.
        for (int i = fromRow * 10; i < toRow * 10 + 10; i++) {
            if (GameField.getBrickType(i) == type) {
                result++;
            }
        }
        return result;
    }

    private static int find(int type) {
        // The first match in index order, so the topmost row wins, then the leftmost column; -1
        // when the type is absent.
        for (int i = 0; i < GameField.size; i++) {
            if (GameField.getBrickType(i) == type) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void tetrisClearsAFullRowAndScores() {
        GameLogic tetris = start(Constants.GAME_TETRIS);
        for (int x = 0; x < 10; x++) {
            GameField.setBrickType(x, 19, 1);
        }

        // Capped at 200 steps so that a row that never clears fails the assert instead of hanging
        // the run.
        for (int i = 0; i < 200 && tetris.score == 0; i++) {
            tetris.updateState();
            tetris.updateEvent();
        }

        assertEquals(100, tetris.score);
        // Of the cells 0 to 199, exactly four remain: the bottom row is gone, and a bottom row
        // holding between 1 and 9 bricks shows the landed figure moved down and no full row
        // stayed.
        assertEquals("only the landed figure is left", 4, count(1, 0, 19));
        assertTrue(count(1, 19, 19) > 0 && count(1, 19, 19) < 10);
    }

    @Test
    public void snakeEatsGrowsAndLosesALifeAtTheWall() {
        GameLogicSnake snake = (GameLogicSnake) start(Constants.GAME_SNAKE);
        // The first type-5 cell is the target the snake is steered to.
        int food = find(5);

        int length = 0;
        for (int i = 0; i < 60 && snake.score == 0; i++) {
            // Taken before each step, so once the score changes it holds the length from just
            // before the eat.
            length = segments(snake);
            steer(snake, food % 10, food / 10);
        }

        assertEquals(20, snake.score);
        // One segment more than before the eat.
        assertEquals(length + 1, segments(snake));

        int row = -1;
        for (int i = 0; i < 40 && snake.life == 3; i++) {
            // The head's row before each step, so after the life is lost it still holds the row
            // the head was last on.
            row = snake.figure_pos[0] / 10;
            // A target of row -1 lies above the field, so the snake keeps heading up into the top
            // wall.
            steer(snake, snake.figure_pos[0] % 10, -1);
        }
        assertEquals(2, snake.life);
        assertEquals("the head was at the top wall", 0, row);
    }

    private static int segments(GameLogic snake) {
        int result = 0;
        for (int i = 0; i < snake.figure_pos.length; i++) {
            // Slots holding no segment are negative.
            if (snake.figure_pos[i] >= 0) {
                result++;
            }
        }
        return result;
    }

    /** one key towards the target; a reversal is turned aside */
    private static void steer(GameLogicSnake snake, int x, int y) {
        int head = snake.figure_pos[0];
        int hx = head % 10;
        int hy = head / 10;
        // A different column is chased first; only when the head is in the target column does it
        // move vertically.
        boolean horizontal = (x != hx);
        int key = horizontal ? (x < hx ? Engine.K_LEFT : Engine.K_RIGHT) : (y < hy ? Engine.K_UP : Engine.K_DOWN);
        // The key opposite to direction iStepCur, with the directions taken in the order left,
        // right, up, down.
        int[] reverse = {Engine.K_RIGHT, Engine.K_LEFT, Engine.K_DOWN, Engine.K_UP};
        if (key == reverse[snake.iStepCur]) {
            // A reversal turns aside instead: horizontally it goes up unless on row 0, vertically
            // left unless in column 0; e.g. heading right (iStepCur 1) at row 3 with the target to
            // the left gives Up.
            key = horizontal ? (hy > 0 ? Engine.K_UP : Engine.K_DOWN) : (hx > 0 ? Engine.K_LEFT : Engine.K_RIGHT);
        }
        snake.keyClicked(key);
    }

    @Test
    public void arcanoidBreaksABrickWithTheBall() {
        breaksABrick(Constants.GAME_ARCANOID);
    }

    @Test
    public void cycleArcanoidBreaksABrickWithTheBall() {
        breaksABrick(Constants.GAME_CYCLE_ARCANOID);
    }

    private static void breaksABrick(int game) {
        GameLogicArcanoid arcanoid = (GameLogicArcanoid) start(game);
        // Type-1 cells in rows 0 to bRacketBottom - 1, counted before play.
        int bricks = count(1, 0, arcanoid.bRacketBottom - 1);

        for (int i = 0; i < 300 && arcanoid.score == 0; i++) {
            arcanoid.updateState();
            // bRacketLeft + 1 is taken as the racket's centre and 7 as the last left column the
            // racket may reach.
            followWithRacket(arcanoid, arcanoid.sBallPos[0], arcanoid.bRacketLeft + 1, 7);
        }

        assertTrue(arcanoid.score > 0);
        // Each broken brick counts 10, so a score of 20 must leave two bricks fewer.
        assertEquals(bricks - arcanoid.score / 10, count(1, 0, arcanoid.bRacketBottom - 1));
        assertEquals(3, arcanoid.life);
    }

    /** the racket's centre to the ball's column with the left and right keys */
    private static void followWithRacket(GameLogic logic, int ball, int centre, int lastLeft) {
        // Clicks are counted, not read back: one per column between centre and ball, with the
        // centre kept in 1 .. lastLeft + 1; e.g. centre 4 and ball 0 give clicks at 4, 3, 2, three
        // in all.
        for (int c = centre; c > ball && c > 1; c--) {
            logic.keyClicked(Engine.K_LEFT);
        }
        for (int c = centre; c < ball && c < lastLeft + 1; c++) {
            logic.keyClicked(Engine.K_RIGHT);
        }
    }

    @Test
    public void shooterShootsABrickDown() {
        GameLogicShooter shooter = (GameLogicShooter) start(Constants.GAME_SHOOTER);
        // One state step before the search puts the first brick in the field.
        shooter.updateState();
        int target = find(1);
        // target serves as both a cell index and a column, which holds only while the first type-1
        // cell lies in row 0, as the last assert expects.
        while (shooter.figure_pos[0] % 10 != target) {
            shooter.keyClicked(shooter.figure_pos[0] % 10 > target ? Engine.K_LEFT : Engine.K_RIGHT);
        }

        for (int i = 0; i < 20 && shooter.score == 0; i++) {
            shooter.updateEvent();
        }

        assertEquals(1, shooter.score);
        assertEquals(0, type(target, 0));
    }

    @Test
    public void fillingShooterFillsARowAndClearsIt() {
        GameLogicFillingShooter shooter = (GameLogicFillingShooter) start(Constants.GAME_FILLING_SHOOTER);
        shooter.updateEvent();
        int column = shooter.figure_pos[0] % 10;
        for (int x = 0; x < 10; x++) {
            // Row 0 is left full except above the shooter, so one shot completes it.
            GameField.setBrickType(x, 0, x == column ? 0 : 1);
        }

        GameHost.gameKey('5');
        for (int i = 0; i < 20 && shooter.score == 0; i++) {
            shooter.updateEvent();
        }

        // 20 for the completed row, and row 0 empty afterwards.
        assertEquals(20, shooter.score);
        assertEquals(0, count(1, 0, 0));
    }

    @Test
    public void fillingShooterStartsWithNoBulletInTheField() {
        GameLogic shooter = start(Constants.GAME_FILLING_SHOOTER);
        // a brick come down into the top-left corner before the first bullet flies
        GameField.setBrickType(0, 0, 1);

        // The corner brick stays only if the first event finds nothing already in flight there.
        shooter.updateEvent();

        assertEquals(1, type(0, 0));
    }

    @Test
    public void tennisReturnsTheBall() {
        GameLogic tennis = start(Constants.GAME_TENNIS);

        for (int i = 0; i < 100 && tennis.score == 0; i++) {
            tennis.updateState();
            int ball = find(5);
            // figure_pos[1]'s column is taken as the racket's centre, the type-5 cell as the ball.
            followWithRacket(tennis, ball % 10, tennis.figure_pos[1] % 10, 7);
        }

        assertEquals(10, tennis.score);
        assertEquals(3, tennis.life);
    }

    @Test
    public void racingScoresForPassingAndCrashesIntoACar() {
        GameLogicRacing racing = (GameLogicRacing) start(Constants.GAME_RACING);

        for (int i = 0; i < 400 && racing.score == 0; i++) {
            racing.updateState();
            // A car counts as ahead when a type-3 cell lies in rows 0 to 15 and the column bCarPos
            // + 2 holds one of them.
            boolean carAhead = count(3, 0, 15) > 0 && carInLane(racing.bCarPos + 2);
            if (carAhead) {
                // Switches lanes: from CAR_POS_1 to the right, from anywhere else to the left.
                steerRacing(racing, racing.bCarPos == racing.CAR_POS_1 ? Engine.K_RIGHT : Engine.K_LEFT);
            }
        }
        assertEquals(10, racing.score);
        assertEquals(3, racing.life);

        for (int i = 0; i < 400 && racing.life == 3; i++) {
            racing.updateState();
            // The second phase steers into an occupied lane, and only while no collision is being
            // shown.
            if (racing.bShowCollision == 0 && count(3, 0, 15) > 0 && !carInLane(racing.bCarPos + 2)) {
                steerRacing(racing, racing.bCarPos == racing.CAR_POS_1 ? Engine.K_RIGHT : Engine.K_LEFT);
            }
        }
        assertEquals(2, racing.life);
    }

    private static boolean carInLane(int column) {
        for (int y = 0; y < 16; y++) {
            if (type(column, y) == 3) {
                return true;
            }
        }
        return false;
    }

    /** the racing games read the held key in their event */
    private static void steerRacing(GameLogic racing, int key) {
        // The key is held only for the one event and released after it.
        Engine.kStates[key] = true;
        racing.updateEvent();
        Engine.kStates[key] = false;
    }

    @Test
    public void cycleTetrisTurnsTheField() {
        GameLogic tetris = start(Constants.GAME_CYCLE_TETRIS);
        GameField.setBrickType(0, 19, 1);
        GameField.setBrickType(5, 19, 1);

        // One state step moves each bottom brick one column left, the first column wrapping round:
        // 0 becomes 9 and 5 becomes 4.
        tetris.updateState();

        assertEquals(1, type(9, 19));
        assertEquals(1, type(4, 19));
        assertEquals(0, type(0, 19));
        assertEquals(0, type(5, 19));
    }

    @Test
    public void brodilkaScoresOnReachingTheTop() {
        GameLogic brodilka = start(Constants.GAME_BRODILKA);

        // the player waits on the bottom row, where no row turns, until the turning rows leave
        // a column open, then goes up it between two turns
        for (int i = 0; i < 100 && brodilka.score == 0; i++) {
            int column = openColumn();
            if (column == -1) {
                brodilka.updateState();
                continue;
            }
            // At most nine sideways clicks reach any column of the ten.
            for (int step = 0; step < 9 && brodilka.figure_pos[0] % 10 != column; step++) {
                brodilka.keyClicked(brodilka.figure_pos[0] % 10 > column ? Engine.K_LEFT : Engine.K_RIGHT);
            }
            // Six Up clicks for rows 19, 17, 15, 13, 11 and 9, each two rows, ending at row 7, the
            // same six cells openColumn checks.
            for (int row = 19; row > 7; row -= 2) {
                brodilka.keyClicked(Engine.K_UP);
            }
        }

        assertEquals(100, brodilka.score);
        assertEquals(4, brodilka.life);
        assertEquals("the brick stays at the top", 1, count(1, 0, 7));
    }

    /** a column whose cells that Up lands on from the bottom row, two rows at a time, are free; -1 when none */
    private static int openColumn() {
        for (int x = 0; x < 10; x++) {
            boolean open = true;
            // Rows 17, 15, 13, 11, 9 and 7: the cells the six Up clicks land on.
            for (int y = 17; y >= 7; y -= 2) {
                open &= type(x, y) != 1;
            }
            if (open) {
                return x;
            }
        }
        return -1;
    }

    @Test
    public void tanksShootAnEnemyTank() {
        GameLogic tanks = start(Constants.GAME_TANKS);
        int facing = Engine.K_UP;
        int life = tanks.life;

        for (int i = 0; i < 3000 && tanks.score == 0; i++) {
            // After a lost life the test again takes the tank as facing Up and clicks Fire once.
            if (tanks.life != life) {
                life = tanks.life;
                facing = Engine.K_UP;
                tanks.keyClicked(Engine.K_FIRE);
            }
            tanks.updateState();
            // Ten events for each state step, aiming between them.
            for (int step = 0; step < 10; step++) {
                tanks.updateEvent();
                int aim = aim(tanks.figure_pos[0]);
                if (aim != -1) {
                    // facing is tracked by the test; a direction key is clicked only when the aim
                    // changes, then Fire.
                    if (aim != facing) {
                        tanks.keyClicked(aim);
                        facing = aim;
                    }
                    tanks.keyClicked(Engine.K_FIRE);
                }
            }
        }

        assertEquals(50, tanks.score);
    }

    /** the key that faces an enemy tank in the tank's column or row, -1 when none */
    private static int aim(int centre) {
        int cx = centre % 10;
        int cy = centre / 10;
        for (int i = 0; i < GameField.size; i++) {
            if (GameField.getBrickType(i) == 3) {
                // Cells within 2 of the centre are skipped; e.g. centre 45 with an enemy cell at 5
                // is 4 rows off, giving Up.
                if (i % 10 == cx && Math.abs(i / 10 - cy) > 2) {
                    return i / 10 < cy ? Engine.K_UP : Engine.K_DOWN;
                }
                if (i / 10 == cy && Math.abs(i % 10 - cx) > 2) {
                    return i % 10 < cx ? Engine.K_LEFT : Engine.K_RIGHT;
                }
            }
        }
        return -1;
    }

    @Test
    public void pentisDropsFiveBrickFigures() {
        GameLogic pentis = start(Constants.GAME_PENTIS);
        assertEquals(5, pentis.figure_pos.length);

        // one figure of the ten is the line: four bricks in the four-wide figure box
        int landed = 0;
        for (int i = 0; i < 600 && landed != 5; i++) {
            // Bricks counted before the step, so the growth after it is the size of the figure
            // that landed.
            int bricks = count(1, 0, 19);
            pentis.updateState();
            pentis.updateEvent();
            if (count(1, 0, 19) > bricks) {
                landed = count(1, 0, 19) - bricks;
                if (landed == 4) {
                    // the line, taken off so that a run of lines cannot fill the field first
                    GameField.clear();
                }
            }
        }

        assertEquals(5, landed);
    }

    @Test
    public void identixScoresOnAMatchingFigure() {
        GameLogic identix = start(Constants.GAME_IDENTIX);
        identix.updateState();

        for (int i = 0; i < 3; i++) {
            while (size(identix, i) != size(identix, i + 3)) {
                // Relies on the key codes following K_LEFT being one per part: part i is clicked
                // until its size matches part i + 3.
                identix.keyClicked(Engine.K_LEFT + i);
            }
        }
        identix.keyClicked(Engine.K_UP);
        for (int i = 0; i < 30 && identix.score == 0; i++) {
            identix.updateEvent();
        }

        assertEquals(10, identix.score);
    }

    /** the bricks that a part of the Identix figures takes */
    private static int size(GameLogic identix, int part) {
        int result = 0;
        // The part's four slots, repeated cells counted once; slots 12, 12, 13, 12 give 2.
        for (int j = part * 4; j < part * 4 + 4; j++) {
            boolean seen = false;
            for (int k = part * 4; k < j; k++) {
                seen |= identix.figure_pos[k] == identix.figure_pos[j];
            }
            if (!seen) {
                result++;
            }
        }
        return result;
    }

    @Test
    public void barrierRacingScoresForPassingAndCrashesIntoABarrier() {
        GameLogicBarrierRacing racing = (GameLogicBarrierRacing) start(Constants.GAME_BARRIER_RACING);

        for (int i = 0; i < 600 && racing.score == 0; i++) {
            racing.updateState();
            driveBarrierRacing(racing, true);
        }
        assertEquals(10, racing.score);
        assertEquals(3, racing.life);

        for (int i = 0; i < 600 && racing.life == 3; i++) {
            racing.updateState();
            driveBarrierRacing(racing, false);
        }
        assertEquals(2, racing.life);
    }

    /** the car into the gap of the next barrier, or away from it */
    private static void driveBarrierRacing(GameLogicBarrierRacing racing, boolean intoTheGap) {
        int gap = -1;
        for (int y = 0; y < 20; y++) {
            int bricks = 0;
            int first = -1;
            // Only columns 1 to 8 are scanned; first is the leftmost free one of them.
            for (int x = 1; x < 9; x++) {
                if (type(x, y) == 1) {
                    bricks++;
                } else if (first == -1) {
                    first = x;
                }
            }
            if (bricks > 0) {
                // A barrier at row 15 or lower is too close to steer for, so nothing is clicked.
                if (y >= 15) {
                    return;
                }
                // Overwritten for each barrier row, so the lowest barrier above row 15 decides.
                gap = first;
            }
        }
        if (gap != -1 && racing.bShowCollision == 0) {
            // bCarPos is one less than the gap's column, e.g. gap 4 gives 3; away from the gap
            // means 0 when it lies right of 3, else 5.
            int target = intoTheGap ? gap - 1 : (gap > 3 ? 0 : 5);
            // At most six clicks, each followed by an event.
            for (int i = 0; i < 6 && racing.bCarPos != target; i++) {
                racing.keyClicked(racing.bCarPos > target ? Engine.K_LEFT : Engine.K_RIGHT);
                racing.updateEvent();
            }
        }
    }

    @Test
    public void shooterRacingScoresForPassingAndCrashesIntoACar() {
        GameLogic racing = start(Constants.GAME_SHOOTER_RACING);

        for (int i = 0; i < 400 && racing.score == 0; i++) {
            racing.updateState();
            steerRacing(racing, Engine.K_FIRE);
        }
        // At least 10, since one step can bring more than one kill.
        assertTrue(racing.score >= 10);
        assertEquals(3, racing.life);

        for (int i = 0; i < 2000 && racing.life == 3; i++) {
            racing.updateState();
            int enemy = find(3);
            int car = racing.figure_pos[0] % 10;
            // Steers into the enemy's column to force the crash.
            if (enemy != -1 && racing.bShowCollision == 0 && enemy % 10 != car) {
                steerRacing(racing, enemy % 10 < car ? Engine.K_LEFT : Engine.K_RIGHT);
            }
        }
        assertEquals(2, racing.life);
    }

    @Test
    public void shooterRacingGoesUpWhenTwoKillsTakeItPast500BetweenScrolls() {
        GameLogic racing = start(Constants.GAME_SHOOTER_RACING);
        // 490 when the last scroll looked, then two kills
        racing.CurrentScore = 510;

        for (int i = 0; i < 5; i++) {
            racing.updateState();
        }
        // The frame's check sees the score past 500 between scrolls and raises the speed.
        frame();

        assertEquals(2, EGame.iSpeed);
        assertEquals(200, racing.score);
    }

    @Test
    public void gameOverFillsTheFieldAndStartsTheGameOver() {
        GameLogicSnake snake = (GameLogicSnake) start(Constants.GAME_SNAKE);
        // One life left, so the first wall hit ends the game.
        snake.life = 1;
        for (int i = 0; i < 40 && !snake.gameover; i++) {
            steer(snake, snake.figure_pos[0] % 10, -1);
        }

        frame();
        assertEquals(Constants.STATE_CLOSING, EGame.iStateCur);
        assertTrue(EGameView.bIsOnFill);

        // Up to 500 frames for the fill and the restart to finish.
        for (int i = 0; i < 500 && EGame.iStateCur != Constants.STATE_GAME; i++) {
            frame();
        }
        assertEquals(Constants.STATE_GAME, EGame.iStateCur);
        assertFalse(snake.gameover);
        assertEquals(3, snake.life);
        assertEquals(0, snake.score);
    }

    @Test
    public void levelUpRaisesTheSpeedAndPastSpeed15TheLevel() {
        GameLogic tetris = start(Constants.GAME_TETRIS, 1, 1);
        // gameup is set directly instead of played for, and the frame acts on it.
        tetris.gameup = true;
        frame();
        assertEquals(2, EGame.iSpeed);
        assertEquals(1, EGame.iLevel);
        // Speed 2 takes its delay from index 1, so the table's index is the speed minus one.
        assertEquals(Constants.GAME_DELAY[Constants.GAME_TETRIS][1], EGame.iDelayUpdateState);

        // At speed 15 a level up goes back to speed 1 and raises the level.
        tetris = start(Constants.GAME_TETRIS, 1, 15);
        tetris.gameup = true;
        frame();
        assertEquals(1, EGame.iSpeed);
        assertEquals(2, EGame.iLevel);
        assertEquals("the field fills for the next level", Constants.STATE_CLOSING, EGame.iStateCur);

        for (int i = 0; i < 500 && EGame.iStateCur != Constants.STATE_GAME; i++) {
            frame();
        }
        assertEquals(Constants.STATE_GAME, EGame.iStateCur);
        assertEquals(2, EGame.iLevel);
    }

    @Test
    public void theHighScoreFollowsTheScore() {
        GameLogic tennis = start(Constants.GAME_TENNIS);
        // 10 above the stored best, so one frame must copy it to both the table and the shown high
        // score.
        tennis.score = EGame.iArrHighScore[Constants.GAME_TENNIS] + 10;
        frame();
        assertEquals(tennis.score, EGame.iArrHighScore[Constants.GAME_TENNIS]);
        assertEquals(tennis.score, EGame.iHighscore);
    }

    @Test
    public void aGameSavedInPlayComesBackTheSame() throws Exception {
        GameLogicArcanoid arcanoid = (GameLogicArcanoid) start(Constants.GAME_ARCANOID);
        for (int i = 0; i < 5; i++) {
            // A few steps and a click so the saved state differs from a fresh start.
            arcanoid.updateState();
        }
        arcanoid.keyClicked(Engine.K_LEFT);
        // Copies taken before save, so later changes cannot alter what is compared.
        int[] field = fieldData();
        int[] racket = arcanoid.figure_pos.clone();
        short[] ball = arcanoid.sBallPos.clone();
        byte stepH = arcanoid.bStepH;
        EGame.save();

        // Another game overwrites field and logic before load, so load alone must bring the
        // arcanoid back.
        start(Constants.GAME_SNAKE);
        EGame.load();

        GameLogicArcanoid loaded = (GameLogicArcanoid) EGame.logic;
        assertEquals(Constants.GAME_ARCANOID, EGame.bGameLast);
        // Compared as strings so a failure prints both arrays.
        assertEquals(java.util.Arrays.toString(field), java.util.Arrays.toString(fieldData()));
        assertEquals(java.util.Arrays.toString(racket), java.util.Arrays.toString(loaded.figure_pos));
        assertEquals(java.util.Arrays.toString(ball), java.util.Arrays.toString(loaded.sBallPos));
        assertEquals(stepH, loaded.bStepH);
        assertEquals(arcanoid.bRacketLeft, loaded.bRacketLeft);
        assertEquals(arcanoid.score, loaded.score);
    }

    private static int[] fieldData() {
        int[] result = new int[GameField.size];
        for (int i = 0; i < GameField.size; i++) {
            // Each cell's whole data, not only its brick type.
            result[i] = GameField.getItem(i).data();
        }
        return result;
    }
}
