import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.media.Player;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game as its host does: the MIDlet M in MicroEmulator's Headless launcher, no
 * window, record stores in files, so that a later start finds what an earlier one saved.
 */
final class GameHost {

    static final int SOFT1 = -6, SOFT2 = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    static final String DESCRIPTOR = "src/main/jad/MANIFEST.MF";

    interface Condition {
        boolean holds();
    }

    /** starts M; fresh: as on the first start, with no record stores */
    static void start(boolean fresh, String descriptor) {
        // A game left running by an earlier test is ended first, since its Engine statics are
        // shared with the new start.
        if (Engine.instance != null) {
            exit();
        }
        if (fresh) {
            // With --rms file the record stores live under this folder, and deleting it gives a
            // first start's empty state.
            delete(new File(System.getProperty("user.home"), ".microemulator"));
        }
        // as on a phone, a new start begins with the first values
        Engine.instance = null;
        GUtillSystem.runFirst = true;
        EUi.pause();
        // --usesystemclassloader loads M with the test's class loader, so the test reads and sets
        // the same static fields the game uses.
        Headless.main(new String[] {"--rms", "file", "--usesystemclassloader", "M",
                "--propertiesjad", descriptor});
        // The game is ready once the new Engine exists and the intro slide show is chosen.
        waitUntil(new Condition() {
            public boolean holds() {
                return Engine.instance != null && EUi.getUiId() == Constants.UI_SLIDE_LOGO;
            }
        });
    }

    /** started, past the first start's questions (English, no sound), at the main menu */
    static void startAtMainMenu(String descriptor) {
        start(true, descriptor);
        waitForUi(Constants.UI_MENU_LANGUAGE);
        press(FIRE);
        waitForUi(Constants.UI_DLG_SOUND);
        press(SOFT2);
        waitForUi(Constants.UI_MENU_MAIN);
    }

    /** from wherever the game stands to the main menu, the phone's loop held meanwhile */
    static void backToMainMenu() {
        // Sleeping first lets the painting loop stop, so the menu switch does not race a frame.
        // Waking then shows the menu.
        Engine.updateAction(Constants.ACTION_SLEEP, -1);
        sleep(100);
        Engine.updateAction(Constants.ACTION_MENU, -1);
        Engine.updateAction(Constants.ACTION_WAKE, -1);
        waitForUi(Constants.UI_MENU_MAIN);
    }

    /** the label of the menu item under the cursor */
    static String item() {
        return read(Gr2DText.getText(EUi.iArrData[EUi.MENU_ITEM_BEGIN + EUi.iMenuItemCur * EUi.MENU_ITEM_LEN]));
    }

    /** the labels of the menu's items, walked with the down key from the cursor round to it */
    static List<String> items() {
        List<String> result = new ArrayList<String>();
        int first = EUi.iMenuItemCur;
        do {
            result.add(item());
            press(DOWN);
        } while (EUi.iMenuItemCur != first && result.size() < 20);
        return result;
    }

    /** down to the item with that label, then 5 */
    static void select(String label) {
        for (int i = 0; i < 20 && !item().equals(label); i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** whether the main menu's tune is playing */
    static boolean tunePlaying() {
        // Sound 0, the main menu's tune, is the first player of the private SoundPool.
        Player tune = ((Player[]) field(SoundPool.class, "players", field(Engine.class, "SSound", null)))[0];
        return tune.getState() == Player.STARTED;
    }

    static Object field(Class<?> owner, String name, Object instance) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(instance);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Exit → Yes from wherever the game stands, then waits for the MIDlet to end */
    static void exit() {
        Engine.updateAction(Constants.ACTION_WAKE, -1);
        Engine.updateAction(Constants.ACTION_EXIT, -1);
        waitForEnd();
    }

    /** the MIDlet has ended: the host's launcher is back */
    static void waitForEnd() {
        waitUntil(new Condition() {
            public boolean holds() {
                // The MIDlet has ended once the emulator's current MIDlet is no longer this M.
                return MIDletBridge.getCurrentMIDlet() != M.getInstance();
            }
        });
    }

    /** presses a key, as the phone does, until the menus have taken it, then releases it */
    static void press(int code) {
        Engine.instance.keyPressed(code);
        long end = System.currentTimeMillis() + 2000;
        // Waits, at most 2 s, until no key reads as held, so each press is taken once. The 100 ms
        // after release lets the next frame settle.
        while (anyKeyDown() && System.currentTimeMillis() < end) {
            sleep(10);
        }
        Engine.instance.keyReleased(code);
        sleep(100);
    }

    /** a key pressed on the phone in a game, as the game's frame takes it */
    static void gameKey(int code) {
        Engine.instance.keyPressed(code);
        // 150 ms lets a frame run. The logic then reads the keys itself, since the loop may be
        // asleep.
        sleep(150);
        EGame.logic.updateKeys();
        Engine.instance.keyReleased(code);
    }

    private static boolean anyKeyDown() {
        for (int i = 0; i < Engine.kStates.length; i++) {
            if (Engine.kStates[i]) {
                return true;
            }
        }
        return false;
    }

    /** the ui shown: its id, then a frame for its data */
    static void waitForUi(final int id) {
        waitUntil(new Condition() {
            public boolean holds() {
                return EUi.getUiId() == id;
            }
        });
        sleep(100);
    }

    static void waitUntil(Condition condition) {
        // Fails after 20 s, checking every 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            sleep(20);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** a text of the game as the player reads it: glyphs back to the font file's characters */
    static String read(byte[] glyphs) {
        String font = fontCharacters();
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < glyphs.length; i++) {
            // Glyph numbers index the font file's characters; a negative glyph is shown as '%'.
            result.append(glyphs[i] >= 0 ? font.charAt(glyphs[i]) : '%');
        }
        return result.toString();
    }

    private static String fontCharacters() {
        try {
            byte[] data = Files.readAllBytes(Paths.get("src/main/resources/tf"));
            // One UTF-16LE character per glyph; trim drops the white space around them.
            return new String(data, "UTF-16LE").trim();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void delete(File file) {
        // Children go first, since a directory is deleted only when empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                delete(children[i]);
            }
        }
        file.delete();
    }
}
