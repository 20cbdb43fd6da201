/*
 * JUnit tests that drive one running game through its menus by pressing phone keys with GameHost,
 * then check the engine's static state: the focused item, game parameters, language, sound, skin
 * and scroll position. The game starts once for the whole class, and every test first returns to
 * the main menu, so the tests share one game and each must leave it able to get back there.
 * Results are read from static fields, or from private EUi fields through GameHost.field by name.
 * Because screens change after a key is handled, tests poll with waitForUi or waitUntil instead of
 * asserting at once. Tests that paint or feed keys themselves first put the engine to sleep with
 * ACTION_SLEEP and wake it with ACTION_WAKE at the end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The jobs around the games, each through the menus with the phone's keys. */
public class MenuTest {

    @BeforeClass
    public static void startTheGame() {
        GameHost.startAtMainMenu(GameHost.DESCRIPTOR);
    }

    /**
     * Because every test starts from the main menu, the tests do not depend on where the previous
     * test left the UI.
     */
    @Before
    public void atTheMainMenu() {
        GameHost.backToMainMenu();
    }

    /** down to the item with that label */
    private static void moveTo(String label) {
        // Presses DOWN at most 20 times until the focused label matches. The bound stops an
        // endless loop when the label is hidden or absent, and the assertion then fails showing
        // the label that was last focused.
        for (int i = 0; i < 20 && !GameHost.item().equals(label); i++) {
            GameHost.press(GameHost.DOWN);
        }
        assertEquals(label, GameHost.item());
    }

    /**
     * Looks up a text id in the current language and turns it into a plain Java string through
     * GameHost.read, so it can be compared with literals.
     */
    private static String text(int id) {
        return GameHost.read(Gr2DText.getText(id));
    }

    @Test
    public void theMainMenuWrapsAroundAndHidesWhatIsNotAvailable() {
        // With the descriptor used at class start, ORDER must be hidden and MORE GAMES shown.
        List<String> items = GameHost.items();
        assertFalse(items.contains("ORDER"));
        assertTrue(items.contains("MORE GAMES"));

        // ABOUT is the last item: one DOWN wraps to the first item and UP wraps back. The first
        // item is CONTINUE or NEW GAME, depending on whether a game can be continued.
        moveTo("ABOUT");
        GameHost.press(GameHost.DOWN);
        String first = GameHost.item();
        assertTrue(first, first.equals("CONTINUE") || first.equals("NEW GAME"));
        GameHost.press(GameHost.UP);
        assertEquals("ABOUT", GameHost.item());
    }

    @Test
    public void theMenuLaysOutAndDrawsWithoutItsHeaderPicture() {
        // The engine sleeps while the test lays out the menu and renders it by itself into an
        // offscreen image of the game screen's size.
        Engine.updateAction(Constants.ACTION_SLEEP, -1);
        GameHost.sleep(100);
        Graphics screen = Image.createImage(GUtillScreen.w, GUtillScreen.h).getGraphics();
        try {
            // Uses a header path that has no picture. The test passes if layout and rendering
            // finish without an exception.
            EUi.init("/no-header", true, "/uib", "/uia");
            Gr2D.renderBind(screen);
            EUi.render();
        } finally {
            // the phone paints the notice of the missing picture and holds that frame: let go
            GameHost.waitUntil(new GameHost.Condition() {
                public boolean holds() {
                    return Engine.holdPaint != 0;
                }
            });
            // Clearing holdPaint releases the held frame. Restoring the usual header and waking
            // the engine returns later tests to the normal menu.
            Engine.holdPaint = 0;
            EUi.init("/uih", true, "/uib", "/uia");
            Engine.updateAction(Constants.ACTION_WAKE, -1);
        }
    }

    @Test
    public void optionsLanguageChangesTheMenuTextsAndAboutCarriesTheVersion() {
        GameHost.select("OPTIONS");
        GameHost.waitForUi(Constants.UI_MENU_OPTIONS);
        moveTo("LANGUAGE");
        // RIGHT on LANGUAGE moves to language index 1, which shows Russian texts. A second RIGHT
        // wraps back to English.
        GameHost.press(GameHost.RIGHT);

        assertEquals(1, Gr2DText.getLangCur());
        assertEquals("ЯЗЫК", GameHost.item());
        assertEquals("НОВАЯ ИГРА", text(Constants.T_NEW_GAME));
        // The about text ends with the version word of the current language, so switching
        // languages must also rebuild it.
        assertTrue(text(Constants.T_ABOUT_TEXT).endsWith("ВЕРСИЯ 1.0"));

        GameHost.press(GameHost.RIGHT);
        assertEquals("LANGUAGE", GameHost.item());
        assertTrue(text(Constants.T_ABOUT_TEXT).endsWith("VERSION 1.0"));
    }

    @Test
    public void optionsSoundStartsAndStopsTheTune() {
        GameHost.select("OPTIONS");
        GameHost.waitForUi(Constants.UI_MENU_OPTIONS);
        moveTo("SOUND");
        // The starting sound state is recorded rather than assumed. RIGHT toggles it, LEFT toggles
        // it back, and the tune must follow the flag each time.
        boolean on = Engine.bIsSoundOn;

        GameHost.press(GameHost.RIGHT);
        assertEquals(!on, Engine.bIsSoundOn);
        assertEquals(!on, GameHost.tunePlaying());

        GameHost.press(GameHost.LEFT);
        assertEquals(on, Engine.bIsSoundOn);
        assertEquals(on, GameHost.tunePlaying());
    }

    @Test
    public void newGameMenuSetsGameLevelAndSpeedAndStartsThatGame() {
        // Setting Tetris directly gives a known starting type: one LEFT gives shooter/racing, and
        // two RIGHTs from there give snake.
        Engine.updateAction(Constants.ACTION_GAME_TYPE, Constants.GAME_TETRIS);
        GameHost.select("NEW GAME");
        GameHost.waitForUi(Constants.UI_MENU_GAME);

        moveTo("GAME");
        GameHost.press(GameHost.LEFT);
        assertEquals(Constants.GAME_SHOOTER_RACING, Engine.bArrGameParam[Engine.PARAM_TYPE]);
        GameHost.press(GameHost.RIGHT);
        GameHost.press(GameHost.RIGHT);
        assertEquals(Constants.GAME_SNAKE, Engine.bArrGameParam[Engine.PARAM_TYPE]);

        GameHost.press(GameHost.DOWN);
        // Level and speed wrap at their ends. LEFT on level 1 gives LEVEL_MAX, and LEFT on level 3
        // gives 2; RIGHT on SPEED_MAX gives 1.
        int level = Engine.bArrGameParam[Engine.PARAM_LEVEL];
        GameHost.press(GameHost.LEFT);
        assertEquals(level == 1 ? Constants.LEVEL_MAX : level - 1, Engine.bArrGameParam[Engine.PARAM_LEVEL]);
        level = Engine.bArrGameParam[Engine.PARAM_LEVEL];

        GameHost.press(GameHost.DOWN);
        int speed = Engine.bArrGameParam[Engine.PARAM_SPEED];
        GameHost.press(GameHost.RIGHT);
        assertEquals(speed == Constants.SPEED_MAX ? 1 : speed + 1, Engine.bArrGameParam[Engine.PARAM_SPEED]);
        speed = Engine.bArrGameParam[Engine.PARAM_SPEED];

        // The 200 ms sleep lets START create EGame.logic before its type, level and speed are
        // checked against the menu values.
        GameHost.select("START");
        GameHost.sleep(200);
        assertTrue(EGame.logic instanceof GameLogicSnake);
        assertEquals(level, EGame.iLevel);
        assertEquals(speed, EGame.iSpeed);
    }

    @Test
    public void inGameTheSoftKeysPauseAndGoBackAndContinueGoesOn() {
        GameHost.select("NEW GAME");
        GameHost.waitForUi(Constants.UI_MENU_GAME);
        GameHost.select("START");
        GameHost.sleep(200);
        // The running game object is kept so that CONTINUE can be shown to resume this same
        // instance.
        GameLogic game = EGame.logic;

        // In game, SOFT2 toggles between pause and play, and SOFT1 leaves for the main menu, which
        // then offers CONTINUE.
        GameHost.press(GameHost.SOFT2);
        assertEquals(Constants.STATE_PAUSE, EGame.iStateCur);
        GameHost.press(GameHost.SOFT2);
        assertEquals(Constants.STATE_GAME, EGame.iStateCur);

        GameHost.press(GameHost.SOFT1);
        GameHost.waitForUi(Constants.UI_MENU_MAIN);
        assertTrue(GameHost.items().contains("CONTINUE"));

        GameHost.select("CONTINUE");
        GameHost.sleep(200);
        assertSame(game, EGame.logic);
        assertEquals(Constants.STATE_GAME, EGame.iStateCur);
    }

    @Test
    public void eachSkinReloadsTheGameScreenPictures() {
        // The skin is reset to 0 and the main menu reopened, so the SKIN item shows the reset
        // value. Each RIGHT then adds one modulo 5: GOLD is 1, WHITE 2, MATRIX 3, PICTURE 4, and
        // CLASSIC is 0 after the wrap.
        Engine.updateAction(Constants.ACTION_SKIN, 0);
        GameHost.backToMainMenu();
        moveTo("SKIN");
        String[] skins = {"GOLD", "WHITE", "MATRIX", "PICTURE", "CLASSIC"};
        for (int i = 0; i < skins.length; i++) {
            // The old background image is kept to prove that each skin change loads a new one.
            Image back = EGameView.IBack;
            GameHost.press(GameHost.RIGHT);

            final int skin = (i + 1) % 5;
            GameHost.waitUntil(new GameHost.Condition() {
                public boolean holds() {
                    return shownSkin() == skin;
                }
            });
            assertEquals(skins[i], text(Constants.dMenuItemParamText[2][shownSkin()]));
            assertEquals(skin, Engine.bCurrentSkin);
            assertNotSame(back, EGameView.IBack);
            // Only the matrix skin turns matrix rendering on, and only skin 4 has a transparent
            // background.
            assertEquals(skin == Constants.MatrixSkin, Engine.MATRIX_SKIN_RENDERING_ON);
            assertEquals(skin == 4, Engine.bCurrentBGIsTransparent);
        }
    }

    /**
     * Reads the focused item's value from EUi's flat data array. Items start at MENU_ITEM_BEGIN,
     * each takes MENU_ITEM_LEN slots, and MENU_ITEM_PARAM is the offset inside an item. For
     * example, item 2 with begin 10, length 4 and offset 3 reads slot 21.
     */
    private static int shownSkin() {
        return EUi.iArrData[EUi.MENU_ITEM_BEGIN + EUi.iMenuItemCur * EUi.MENU_ITEM_LEN + EUi.MENU_ITEM_PARAM];
    }

    @Test
    public void helpScrollsItsLongTextWithinItsLinesAndAboutOpens() {
        GameHost.select("HELP");
        GameHost.waitForUi(Constants.UI_DLG_HELP);
        // Reads iTextLineVisLast by reflection. The help text must need more than one screen for
        // scrolling to be tested at all.
        int last = (Integer) GameHost.field(EUi.class, "iTextLineVisLast", null);
        assertTrue("Help is longer than the screen", last > 1);

        // Lines count from 1. UP at the top stays on 1, and DOWN presses past the end stop at
        // last, so scrolling is clamped at both ends.
        GameHost.press(GameHost.UP);
        assertEquals(1, line());
        GameHost.press(GameHost.DOWN);
        assertEquals(2, line());
        for (int i = 0; i < last + 2; i++) {
            GameHost.press(GameHost.DOWN);
        }
        assertEquals(last, line());
        GameHost.press(GameHost.UP);
        assertEquals(last - 1, line());

        GameHost.press(GameHost.SOFT2);
        GameHost.waitForUi(Constants.UI_MENU_MAIN);
        GameHost.select("ABOUT");
        GameHost.waitForUi(Constants.UI_DLG_ABOUT);
        GameHost.press(GameHost.DOWN);
        assertEquals("About fits: no scrolling", 1, line());
        GameHost.press(GameHost.SOFT2);
        GameHost.waitForUi(Constants.UI_MENU_MAIN);
    }

    private static int line() {
        return (Integer) GameHost.field(EUi.class, "iTextLineCur", null);
    }

    @Test
    public void exitNoReturnsToTheMainMenu() {
        // SOFT2 at the main menu opens the exit dialog, and SOFT2 there declines. The game's
        // MIDlet must still be the current one.
        GameHost.press(GameHost.SOFT2);
        GameHost.waitForUi(Constants.UI_DLG_EXIT);
        GameHost.press(GameHost.SOFT2);
        GameHost.waitForUi(Constants.UI_MENU_MAIN);
        assertSame(M.getInstance(), MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void theCheatCodeTurnsCheatsOnAndADigitPicksTetrisNextFigure() {
        // With the engine asleep, the code's characters go straight into the engine's key
        // handlers, bypassing GameHost.
        Engine.updateAction(Constants.ACTION_SLEEP, -1);
        GameHost.sleep(100);
        boolean cheats = Engine.cheatsOn;
        String code = "229115964";
        for (int i = 0; i < code.length(); i++) {
            Engine.instance.keyPressed(code.charAt(i));
            Engine.instance.keyReleased(code.charAt(i));
        }
        // Entering the code toggles cheats, so if this turned them off, entering it again turns
        // them back on.
        assertEquals(!cheats, Engine.cheatsOn);
        if (!Engine.cheatsOn) {
            for (int i = 0; i < code.length(); i++) {
                Engine.instance.keyPressed(code.charAt(i));
                Engine.instance.keyReleased(code.charAt(i));
            }
        }

        // Starts Tetris directly and sends two digit game keys. The game is then stepped by hand
        // up to 200 times until the next figure is 3; if it never is, the assertion fails.
        Engine.updateAction(Constants.ACTION_GAME_TYPE, Constants.GAME_TETRIS);
        Engine.updateAction(Constants.ACTION_GAME_START, -1);
        GameLogicTetris tetris = (GameLogicTetris) EGame.logic;
        GameHost.gameKey('5');
        tetris.updateState();
        GameHost.gameKey('3');
        for (int i = 0; i < 200 && tetris.iFigureNext != 3; i++) {
            tetris.updateState();
            tetris.updateEvent();
        }
        assertEquals(3, tetris.iFigureNext);
        Engine.updateAction(Constants.ACTION_WAKE, -1);
    }
}
