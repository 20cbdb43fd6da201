import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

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
        if (E.instance != null) {
            exit();
        }
        if (fresh) {
            delete(new File(System.getProperty("user.home"), ".microemulator"));
        }
        E.instance = null;
        Headless.main(new String[] {"--rms", "file", "--usesystemclassloader", "M",
                "--propertiesjad", descriptor});
        waitUntil(new Condition() {
            public boolean holds() {
                return E.instance != null && EUi.getUiId() == Constants.UI_SLIDE_LOGO;
            }
        });
    }

    /** started, past the first start's questions, at the main menu */
    static void startAtMainMenu() {
        start(true, DESCRIPTOR);
        waitForUi(Constants.UI_MENU_LANGUAGE);
        press(FIRE);
        waitForUi(Constants.UI_DLG_SOUND);
        press(SOFT2);
        waitForUi(Constants.UI_MENU_MAIN);
    }

    /** Exit → Yes from wherever the game stands, then waits for the MIDlet to end */
    static void exit() {
        E.updateAction(Constants.ACTION_WAKE, -1);
        E.updateAction(Constants.ACTION_EXIT, -1);
        waitUntil(new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != M.getInstance();
            }
        });
    }

    /** presses a key, as the phone does, until the menus have taken it, then releases it */
    static void press(int code) {
        E.instance.keyPressed(code);
        long end = System.currentTimeMillis() + 300;
        while (anyKeyDown() && System.currentTimeMillis() < end) {
            sleep(10);
        }
        E.instance.keyReleased(code);
        sleep(100);
    }

    private static boolean anyKeyDown() {
        for (int i = 0; i < E.kStates.length; i++) {
            if (E.kStates[i]) {
                return true;
            }
        }
        return false;
    }

    static void waitForUi(final int id) {
        waitUntil(new Condition() {
            public boolean holds() {
                return EUi.getUiId() == id;
            }
        });
    }

    static void waitUntil(Condition condition) {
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
            result.append(glyphs[i] >= 0 ? font.charAt(glyphs[i]) : '%');
        }
        return result.toString();
    }

    private static String fontCharacters() {
        try {
            byte[] data = Files.readAllBytes(Paths.get("src/main/resources/tf"));
            return new String(data, "UTF-16LE").trim();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                delete(children[i]);
            }
        }
        file.delete();
    }
}
