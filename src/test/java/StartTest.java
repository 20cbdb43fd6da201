/*
 * JUnit tests that start the game the way its host does, through GameHost.start, and follow the
 * first-run and later-run flows: language choice, sound question, main menu, saving on exit and
 * resuming, and the MORE GAMES item as set by the descriptor. The boolean given to start chooses a
 * first or later run, which GUtillSystem.runFirst then reports. Each test begins its own run. The
 * exit test clears the in-memory high score between runs, so finding it again afterwards shows it
 * was reloaded.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** The game started as its host starts it: M through MicroEmulator's Headless launcher. */
public class StartTest {

    @Test
    public void firstStartShowsTheSlidesThenAsksLanguageAndSound() {
        GameHost.start(true, GameHost.DESCRIPTOR);
        assertTrue(GUtillSystem.runFirst);

        GameHost.waitForUi(Constants.UI_MENU_LANGUAGE);
        // The language list starts at ENGLISH. Picking the second entry switches the texts that
        // follow to Russian.
        assertEquals("ENGLISH", GameHost.item());
        GameHost.press(GameHost.DOWN);
        assertEquals("РУССКИЙ", GameHost.item());
        GameHost.press(GameHost.FIRE);

        GameHost.waitForUi(Constants.UI_DLG_SOUND);
        assertEquals("ВКЛЮЧИТЬ ЗВУК?", GameHost.read(Gr2DText.getText(Constants.T_SOUND_TEXT)));
        // SOFT1 answers yes: sound turns on and the tune plays.
        GameHost.press(GameHost.SOFT1);

        GameHost.waitForUi(Constants.UI_MENU_MAIN);
        assertTrue(Engine.bIsSoundOn);
        assertTrue(GameHost.tunePlaying());
        List<String> items = GameHost.items();
        // A fresh first run has no game to continue and shows no order item.
        assertEquals("НОВАЯ ИГРА", items.get(0));
        assertFalse("no game to continue", items.contains("ПРОДОЛЖИТЬ"));
        assertFalse("no order by sms", items.contains("ЗАКАЗАТЬ"));
    }

    @Test
    public void exitSavesAndTheNextStartAsksSoundAndOffersToContinue() {
        GameHost.start(true, GameHost.DESCRIPTOR);
        GameHost.waitForUi(Constants.UI_MENU_LANGUAGE);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForUi(Constants.UI_DLG_SOUND);
        GameHost.press(GameHost.SOFT1);
        GameHost.waitForUi(Constants.UI_MENU_MAIN);

        GameHost.select("NEW GAME");
        GameHost.select("START");
        // Sends a digit key to the running Tetris game, then lets it run for 1.2 s before the menu
        // is reopened.
        GameHost.press('5');
        GameHost.sleep(1200);
        EGame.iArrHighScore[Constants.GAME_TETRIS] = 1234;
        GameHost.press(GameHost.SOFT1);
        GameHost.waitForUi(Constants.UI_MENU_MAIN);
        assertTrue(GameHost.items().contains("CONTINUE"));
        // The figure position is copied so it can be compared after the restart even if the live
        // array changes.
        int[] figure = EGame.logic.figure_pos.clone();

        GameHost.press(GameHost.SOFT2);
        GameHost.waitForUi(Constants.UI_DLG_EXIT);
        // SOFT1 confirms the exit, and the test waits for the MIDlet to end before starting again.
        GameHost.press(GameHost.SOFT1);
        GameHost.waitForEnd();
        EGame.iArrHighScore[Constants.GAME_TETRIS] = 0;

        // A later run still asks about sound, answered no with SOFT2 here, and focuses CONTINUE
        // first.
        GameHost.start(false, GameHost.DESCRIPTOR);
        assertFalse(GUtillSystem.runFirst);
        GameHost.waitForUi(Constants.UI_DLG_SOUND);
        GameHost.press(GameHost.SOFT2);
        GameHost.waitForUi(Constants.UI_MENU_MAIN);
        assertFalse(Engine.bIsSoundOn);
        assertFalse(GameHost.tunePlaying());
        assertEquals(1234, EGame.iArrHighScore[Constants.GAME_TETRIS]);
        assertEquals("CONTINUE", GameHost.item());

        // FIRE on CONTINUE must bring back a Tetris game with the figure where it was.
        GameHost.press(GameHost.FIRE);
        GameHost.sleep(200);
        assertTrue(EGame.logic instanceof GameLogicTetris);
        assertArrayEquals(figure, EGame.logic.figure_pos);
    }

    @Test
    public void moreGamesFollowsTheDescriptorAndOpensTheSite() {
        // A descriptor without a site hides MORE GAMES, while the standard descriptor shows it.
        GameHost.startAtMainMenu("src/test/resources/no-site.jad");
        assertFalse(GameHost.items().contains("MORE GAMES"));

        GameHost.startAtMainMenu(GameHost.DESCRIPTOR);
        assertTrue(GameHost.items().contains("MORE GAMES"));

        final StringBuffer request = new StringBuffer();
        // The platform request's text is collected from MicroEmulator's message listeners.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                request.append(text);
            }
        });
        GameHost.select("MORE GAMES");

        // Waits until another MIDlet is current and a message has arrived, then checks that the
        // text ends with the descriptor's site.
        GameHost.waitUntil(new GameHost.Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != M.getInstance() && request.length() > 0;
            }
        });
        assertTrue(request.toString(), request.toString().endsWith("http://wap.games.example"));
    }
}
