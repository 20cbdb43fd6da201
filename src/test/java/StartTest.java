import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The game started as its host starts it: M through MicroEmulator's Headless launcher. */
public class StartTest {

    @Test
    public void firstStartAsksLanguageAndSoundThenShowsTheMainMenu() {
        GameHost.start(true, GameHost.DESCRIPTOR);
        assertTrue(GUtillSystem.runFirst);

        GameHost.waitForUi(Constants.UI_MENU_LANGUAGE);
        assertEquals("ENGLISH", GameHost.read(Gr2DText.getText(EUi.iArrData[EUi.MENU_ITEM_BEGIN])));
        GameHost.press(GameHost.FIRE);

        GameHost.waitForUi(Constants.UI_DLG_SOUND);
        GameHost.press(GameHost.SOFT1);

        GameHost.waitForUi(Constants.UI_MENU_MAIN);
        assertTrue(E.bIsSoundOn);
    }
}
