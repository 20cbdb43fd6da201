/*
 * Hosts the MIDP canvas that drives the whole program. Its constructor starts a thread whose run
 * method initialises every subsystem, shows the intro slides, then repaints roughly every 30 ms
 * until ACTION_EXIT clears run. Each paint either updates and draws the menu through EUi, or
 * advances and draws the game through EGame, so all game logic runs inside paint. updateAction is
 * the central dispatcher that menus and game code call to change state, settings and sound. getUI
 * and updateAvailable supply EUi with menu layouts and item availability. Key events are mapped
 * through a loaded table of three device codes per game key into static arrays that game code
 * polls.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class Engine extends Canvas implements Runnable, CommandListener {

    /**
     * Set in the constructor. ACTION_SMS uses it to start a second thread on the same Runnable.
     */
    public static Engine instance;
    /**
     * Keeps the main loop running; ACTION_EXIT sets it false.
     */
    private static boolean run = false;
    private static final byte THREAD_MAIN = 0;
    private static final byte THREAD_SMS = 2;
    private static final byte STATE_MENU = 0;
    private static final byte STATE_GAME = 1;
    /**
     * Selects which branch run executes. It is set before each Thread is started, because both
     * threads share this one static field.
     */
    private static byte thread;
    private static long touchTime;
    public static boolean active = true;
    public static boolean bIsSoundOn = false;
    public static boolean bIsVibraOn = true;
    /**
     * Chooses in paint between menu handling (STATE_MENU) and game handling (STATE_GAME).
     */
    private static int iState = 0;
    /**
     * True when the menu was opened from a running or paused game. It makes AVAILABLE_GAME_WAS
     * report true, and a start or continue clears it.
     */
    public static boolean bIsGameWas = false;
    /**
     * Set by ACTION_SLEEP and cleared by ACTION_WAKE. While it is set, the main loop stops
     * repainting, which also stops game updates.
     */
    private static boolean bIsPauseOn = false;
    public static byte bCurrentSkin = 0;
    public static boolean bCurrentBGIsTransparent = false;
    public static final int PARAM_TYPE = 0;
    public static final int PARAM_LEVEL = 1;
    public static final int PARAM_SPEED = 2;
    /**
     * Values chosen in the new-game menu, indexed by PARAM_TYPE, PARAM_LEVEL and PARAM_SPEED.
     * ACTION_GAME_START copies them into EGame.
     */
    public static final byte[] bArrGameParam = {0, 1, 1};
    /**
     * One-shot delay in ms that paint sleeps before drawing. paint resets it to 0 afterwards.
     */
    public static long holdPaint = 0;

    private static SoundPool SSound;

    /**
     * thread must be THREAD_MAIN before the thread starts, since run branches on it.
     */
    public Engine() {
        setFullScreenMode(true);

        SSound = new SoundPool(Constants.SOUND_FILES, Constants.SOUND_LOOP);
        instance = this;
        thread = THREAD_MAIN;
        active = true;

        new Thread(instance).start();
    }

    /**
     * Runs as the main loop thread or as a short-lived SMS sender, depending on the thread field
     * at start time.
     */
    public void run() {
        switch (thread) {
            case THREAD_MAIN:
                loadKeys();

                GameField.initFildItems();
                GUtillScreen.init(instance);
                GUtillSystem.start();
                Gr2D.init();
                Gr2DText.init(Constants.TEXT_FILE, Constants.TEXT_FONT);
                EUi.init(Constants.IMG_HEADER, true, Constants.IMG_BACKGROUND, Constants.IMG_ARROWS);
                GUtillSystem.load();
                Gr2DFrame.init(Constants.CM_GAME);
                EGame.init();


                // Discards any key presses recorded during initialisation.
                clearKeys();

                try {
                    // intro slide show
                    EUi.setCurrentUi(Constants.UI_SLIDE_LOGO);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                iState = STATE_MENU;

                run = true;
                // Each pass requests a repaint and waits for it to finish, then sleeps 30 ms, so
                // the frame rate is at most about 33 per second. While paused the loop keeps
                // running but draws nothing.
                while (run) {
                    try {
                        if (!bIsPauseOn) {
                            repaint();
                            this.serviceRepaints();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        Thread.sleep(30L);
                    } catch (Exception e) {
                    }
                }

                // Reached only after run becomes false. Settings are saved before the MIDlet is
                // destroyed.
                SSound.destroy();
                GUtillSystem.save();

                M.getInstance().destroyApp(false);

                break;
            case THREAD_SMS:
                // Sends only when the demo SMS option is enabled.
                if (GUtillSystem.onDemoSms) {
                    GUtillSms.send(GUtillSystem.smsNumber, GUtillSystem.smsCode);
                }

                break;
        }
    }

    /**
     * Drives a whole frame: update and render happen together here on the paint call.
     */
    protected void paint(Graphics g) {
        if (holdPaint != 0) {
            try {
                Thread.sleep(holdPaint);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Reset in finally so the delay applies once, even if the sleep is interrupted.
                holdPaint = 0;
            }
        }

        // When the debug layer has exceptions to show, it draws them and the normal frame is
        // skipped.
        if (DebugPull.instance().paintExceptions(g)) {
            return;
        }

        try {
            Gr2D.renderBind(g);

            if (iState == STATE_MENU) {
                EUi.update();
                EUi.render();
            } else {
                EGame.update();
                EGame.render();
            }
        } catch (Exception il) {
            il.printStackTrace();
        }
    }

    /**
     * Central dispatcher for menu buttons, dialogs and game events. param carries the action's
     * value, and -1 where unused.
     */
    public static final void updateAction(int action, int param) {
        switch (action) {

            case Constants.ACTION_EXIT: // exit
                run = false;
                break;

            case Constants.ACTION_GAME_START: // start a new game

                clearKeys();

                EGameView.bBackgroundIsInvalid = true;

                bIsGameWas = false;
                // The menu parameters must be copied in before EGame.start, which reads iLevel and
                // iSpeed.
                EGame.iLevel = bArrGameParam[PARAM_LEVEL];
                EGame.iSpeed = bArrGameParam[PARAM_SPEED];
                EGame.start(bArrGameParam[PARAM_TYPE]);

                iState = STATE_GAME;

                EGameView.setTextState(EGameView.STATE, (byte) 0);
                break;

            case Constants.ACTION_GAME_CONTINUE: // continue the interrupted game

                clearKeys();

                EGameView.bBackgroundIsInvalid = true;

                // Resumes the logic already held by EGame. The delays are rebuilt from the saved
                // game id and speed, and the high score is reloaded from that game's table entry.
                EGame.logic.active = false;
                EGame.iHighscore = EGame.iArrHighScore[EGame.bGameLast];
                EGame.iDelayUpdateState = Constants.GAME_DELAY[EGame.bGameLast][EGame.iSpeed - 1];
                EGame.iDelayEventNext = EGame.iDelayUpdateState / Constants.DELAY_STATE_TO_EVENT;
                EGame.iStateCur = Constants.STATE_GAME;

                bIsGameWas = false;

                iState = STATE_GAME;

                EGameView.setTextState(EGameView.STATE, (byte) 0);
                break;

            case Constants.ACTION_SOUND: // sound on/off

                // param 0 means on, matching the sound item value that getUI sets to 0 when sound
                // is on.
                bIsSoundOn = (param == 0) ? true : false;
                if (bIsSoundOn) {
                    updateAction(Constants.ACTION_SOUND_PLAY, 0);
                } else {
                    // With sound now off, ACTION_SOUND_PLAY takes its stopLast branch, so this
                    // stops the last sound rather than playing one.
                    updateAction(Constants.ACTION_SOUND_PLAY, param);
                }
                break;

            case Constants.ACTION_VIBRA: // vibra on/off

                bIsVibraOn = (param == 0) ? true : false;
                break;

            case Constants.ACTION_LANG: // language
                try {
                    Gr2DText.setLangCur(param);
                    Gr2DText.getLangCount();

                    Gr2DText.updateText(Constants.T_ABOUT_TEXT, Constants.CHAR_VERSION, "1.0");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case Constants.ACTION_GAME_TYPE: // game type
                bArrGameParam[PARAM_TYPE] = (byte) param;
                break;

            case Constants.ACTION_GAME_LEVEL: // game level
                bArrGameParam[PARAM_LEVEL] = (byte) param;
                break;

            case Constants.ACTION_GAME_SPEED: // game speed
                bArrGameParam[PARAM_SPEED] = (byte) param;
                break;

            case Constants.ACTION_SOUND_PLAY: // play sound
                if (bIsSoundOn) {
                    SSound.play(param);
                } else {
                    SSound.stopLast();
                }
                break;

            case Constants.ACTION_VIBRA_PLAY: // vibrate
                if (bIsVibraOn) {
                    M.vibrate(param);
                }
                break;

            case Constants.ACTION_MENU: // back to the main menu
                // Remembers an interrupted game so the continue item becomes available.
                if ((EGame.iStateCur == Constants.STATE_GAME) || (EGame.iStateCur == Constants.STATE_PAUSE)) {
                    bIsGameWas = true;
                }

                EUi.setCurrentUi(Constants.UI_MENU_MAIN);
                iState = STATE_MENU;

                break;

            case Constants.ACTION_SLEEP: // pause

                // The guard ignores repeated hide notifications, so sound and UI are paused only
                // once.
                if (!bIsPauseOn) {
                    if (bIsSoundOn) {
                        SSound.pause();
                    }

                    EUi.pause();
                    bIsPauseOn = true;
                }
                break;

            case Constants.ACTION_WAKE: // resume

                if (bIsPauseOn) {
                    if (bIsSoundOn) {
                        SSound.resume();
                    }

                    EUi.resume();

                    if (EGame.logic != null) {
                        EGame.logic.active = false;
                    }

                    bIsPauseOn = false;

                    // Clears keys so presses made while hidden do not act after resuming.
                    clearKeys();
                }
                break;

            case Constants.ACTION_URL: // open the site and exit

                try {
                    System.gc();
                    Thread.yield();
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }

                    // The scheme is prefixed to the application property, or to
                    // GUtillSystem.STRING_URL when the property is absent. The application exits
                    // after the platform request.
                    String siteUrl = M.getInstance().getAppProperty(GUtillSystem.STRING_SITEURL);
                    StringBuffer fixedUrl = new StringBuffer("http://");

                    fixedUrl.append(((siteUrl == null) ? GUtillSystem.STRING_URL : siteUrl));
                    M.getInstance().platformRequest(fixedUrl.toString());
                    updateAction(Constants.ACTION_EXIT, -1);
                } catch (Exception ex) {
                }
                break;

            case Constants.ACTION_ORDER:

                EUi.setCurrentUi(Constants.UI_DLG_ORDER);
                iState = STATE_MENU;
                break;

            case Constants.ACTION_SMS: // send the sms in a separate thread

                // The main thread has already passed its switch, so changing the field affects
                // only the new thread, which takes the SMS branch and ends.
                thread = THREAD_SMS;
                new Thread(instance).start();
                break;
            case Constants.ACTION_SKIN: // skin

                bCurrentSkin = (byte) param;
                // Skin index 4 is the one that turns on the transparent background flag.
                bCurrentBGIsTransparent = ((bCurrentSkin == 4) ? true : false);

                // Frames and the game view are rebuilt so the new skin takes effect immediately.
                Gr2DFrame.init(Constants.CM_GAME);
                EGameView.init();

                System.gc();
                break;
            case Constants.ACTION_LANG_SEL:
                // The highlighted menu row is used as the language index. The sound dialog
                // follows.
                Engine.updateAction(Constants.ACTION_LANG, EUi.iMenuItemCur);
                EUi.setCurrentUi(Constants.UI_DLG_SOUND);
                break;
        }
    }

    /**
     * Tells EUi whether a menu item with the given availability id should be enabled. Unknown ids
     * give false.
     */
    public static final boolean updateAvailable(int action) {
        boolean result = false;

        switch (action) {
            case Constants.AVAILABLE_ALWAYS:
                result = true;
                break;
            case Constants.AVAILABLE_GAME_IS:
                iState = STATE_GAME;
                break;
            case Constants.AVAILABLE_GAME_WAS:
                result = bIsGameWas;
                break;
            case Constants.AVAILABLE_ON_URL:
                result = GUtillSystem.onSiteUrl;
                break;
            case Constants.AVAILABLE_DEMO:
                break;
            case Constants.AVAILABLE_DEMO_NOT:
                result = true;
                break;
            case Constants.AVAILABLE_ON_SMS:
                result = GUtillSystem.onDemoSms;
                break;
            default:
                break;
        }

        return result;
    }

    // <editor-fold defaultstate="collapsed" desc="keys system">
    private static byte[] kCodes = new byte[Engine.KEY_LENGTH];
    /**
     * Pressed state per game key, indexed by the K_ constants.
     */
    public static boolean[] kStates = new boolean[Engine.KEY_LENGTH];
    /**
     * Cleared to 0 on release and by clearKeys.
     */
    public static short[] kPressedCount = new short[Engine.KEY_LENGTH];
    public static boolean[] kIgnoreFirstKeyDownDelay = new boolean[Engine.KEY_LENGTH];
    /**
     * Game key of the latest press, or -1. keyIsPressed consumes it.
     */
    private static int lastPressedKey = -1;

    /**
     * Fills kCodes from /keys.res, three device codes for each game key. Failures are reported
     * through DebugException rather than thrown.
     */
    private final static void loadKeys() {
        try {
            GUtillIo.initRead("/keys.res");
            GUtillIo.read(kCodes);
            GUtillIo.closeRead();
        } catch (DebugException de) {
            de.show();
        } catch (Exception e) {
            new DebugException("E", "Error loading keys")
                    .show();
        }
    }

    /**
     * Resets every key's state, count and first-delay flag, and forgets the last press.
     */
    public final static void clearKeys() {
        for (byte i = 0; i < kStates.length; i++) {
            kStates[i] = false;
            kPressedCount[i] = 0;
            kIgnoreFirstKeyDownDelay[i] = false;
            lastPressedKey = -1;
        }
    }

    /**
     * Checks the three codes stored for game key type. Type 4 checks entries 12, 13 and 14. Both
     * the raw code and its absolute value are compared, so a negative device code also matches a
     * positive stored byte.
     */
    private final static boolean isKeyPressed(int keyCode, int type) {
        // three key codes are mapped to every game key
        int iIndex = type * 3;

        return kCodes[iIndex] == keyCode
                || kCodes[iIndex + 1] == keyCode
                || kCodes[iIndex + 2] == keyCode
                || kCodes[iIndex] == GUtillMath.abs(keyCode)
                || kCodes[iIndex + 1] == GUtillMath.abs(keyCode)
                || kCodes[iIndex + 2] == GUtillMath.abs(keyCode);
    }

    /**
     * Returns the first game key whose codes match, so an overlap resolves to the lower index.
     * KEY_COUNTINMAP means no match.
     */
    private final static int _getGameAction(int code) {
        int result = KEY_COUNTINMAP;

        for (byte i = 0; i < KEY_COUNTINMAP; i++) {
            if (isKeyPressed(code, i)) {
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * Only codes that map to a game key change state or advance the cheat sequence.
     */
    protected void keyPressed(int _code) {
        int id = _getGameAction(_code);

        if (id != KEY_COUNTINMAP) {

            kStates[id] = true;
            lastPressedKey = id;

            //<editor-fold defaultstate="collapsed" desc="cheats">
            if (_code == cheatCode[cheatCodeIndex]) {
                // Each code matching the next entry advances the sequence. Completing it toggles
                // cheatsOn and restarts the sequence, and any other mapped key resets progress to
                // 0.
                cheatCodeIndex++;
                if (cheatCodeIndex == cheatCode.length) {
                    cheatsOn = !cheatsOn;
                    cheatCodeIndex = 0;
                }
            } else {
                cheatCodeIndex = 0;
            }

            lastCheatKeyIndex = (_code - 48);
            //</editor-fold>

        }
    }

    /**
     * Clears the held state but not lastPressedKey, so a tap pressed and released between two
     * frames is still reported once.
     */
    protected void keyReleased(int _code) {
        int id = _getGameAction(_code);
        if (id != KEY_COUNTINMAP) {
            kStates[id] = false;
            kPressedCount[id] = 0;
        }
    }

    /**
     * Returns true once for the latest press even after release, then clears that marker.
     * Otherwise it reports the held state. KEY_COUNTINMAP always gives false.
     */
    public static boolean keyIsPressed(int id) {
        if (id == KEY_COUNTINMAP) {
            return false;
        }
        if (id == lastPressedKey) {
            lastPressedKey = -1;
            return true;
        }
        return kStates[id];
    }
    // </editor-fold>

    protected void hideNotify() {
        // Called when the canvas is hidden; it pauses sound and UI.
        updateAction(Constants.ACTION_SLEEP, -1);
    }

    /**
     * Called when the canvas is shown again; it resumes them.
     */
    protected void showNotify() {
        updateAction(Constants.ACTION_WAKE, -1);
    }

    /**
     * Builds EUi's description of a screen. Menus return four header values (a title text id or
     * -1, two soft-button text ids and a UI id), then item records from dMenuItem whose last slot
     * is overwritten with the current value. Dialogs fill EUi.iArrDlgData and return null.
     */
    public static final int[] getUI(int ui) {
        //<editor-fold defaultstate="collapsed" desc="GUI">
        int[] result = null;

        switch (ui) {
            case Constants.UI_MENU_MAIN: // main menu
                result = new int[]{-1,
                            Constants.T_SELECT, Constants.T_EXIT, Constants.UI_DLG_EXIT
                        };

                result = GUtillArray.concat(result, Constants.dMenuItem[Constants.ITEM_CONTINUE]);
                result = GUtillArray.concat(result, Constants.dMenuItem[Constants.ITEM_GAME_NEW]);
                result = GUtillArray.concat(result, Constants.dMenuItem[Constants.ITEM_OPTIONS]);
                result = GUtillArray.concat(result, Constants.dMenuItem[Constants.ITEM_SKIN]);
                // The skin item's value slot shows the active skin.
                result[result.length - 1] = bCurrentSkin;
                bCurrentBGIsTransparent = ((bCurrentSkin == 4) ? true : false);
                result = GUtillArray.concat(result, Constants.dMenuItem[Constants.ITEM_MORE_GAMES]);
                result = GUtillArray.concat(result, Constants.dMenuItem[Constants.ITEM_ORDER]);
                result = GUtillArray.concat(result, Constants.dMenuItem[Constants.ITEM_HELP]);
                result = GUtillArray.concat(result, Constants.dMenuItem[Constants.ITEM_ABOUT]);

                // Entering the main menu requests sound 0. It plays only if sound is on; otherwise
                // the last sound is stopped.
                updateAction(Constants.ACTION_SOUND_PLAY, 0);
                break;

            case Constants.UI_MENU_OPTIONS: // settings
                result = new int[]{Constants.T_OPTIONS,
                            Constants.T_SELECT, Constants.T_BACK, Constants.UI_MENU_MAIN
                        };

                result = GUtillArray.concat(result, Constants.dMenuItem[Constants.ITEM_SOUND]);
                // The sound item shows 0 when on and 1 when off, the same encoding ACTION_SOUND
                // reads.
                result[result.length - 1] = (bIsSoundOn ? 0 : 1);

                result = GUtillArray.concat(result, Constants.dMenuItem[Constants.ITEM_LANGUAGE]);
                // The language item takes two slots: the number of languages, then the current
                // one.
                result[result.length - 2] = Gr2DText.getLangCount();
                result[result.length - 1] = Gr2DText.getLangCur();
                break;

            case Constants.UI_MENU_GAME: // new game parameters
                result = new int[]{-1,
                            Constants.T_SELECT, Constants.T_BACK, Constants.UI_MENU_MAIN
                        };

                result = GUtillArray.concat(result, Constants.dMenuItem[Constants.ITEM_GAME]);
                result[result.length - 1] = bArrGameParam[PARAM_TYPE];
                result = GUtillArray.concat(result, Constants.dMenuItem[Constants.ITEM_LEVEL]);
                result[result.length - 1] = bArrGameParam[PARAM_LEVEL];
                result = GUtillArray.concat(result, Constants.dMenuItem[Constants.ITEM_SPEED]);
                result[result.length - 1] = bArrGameParam[PARAM_SPEED];
                result = GUtillArray.concat(result, Constants.dMenuItem[Constants.ITEM_START]);
                break;

            case Constants.UI_MENU_LANGUAGE: // language list
                int count = Gr2DText.getLangCount();

                result = new int[]{-1,
                            -1, -1, -1
                        };

                for (int i = 0; i < count; i++) {
                    // Each language adds a marker -(i + 2) followed by an item record with value
                    // i. Language 0 adds -2, language 1 adds -3.
                    result = GUtillArray.add(result, -(i + 2));

                    result = GUtillArray.concat(result, Constants.dMenuItem[Constants.ITEM_LANGUAGE_X]);
                    result[result.length - 1] = i;
                }

                // The current language is highlighted, except on the first run.
                if (!GUtillSystem.runFirst) {
                    EUi.setItemActive(Constants.UI_MENU_LANGUAGE, Gr2DText.getLangCur());
                }
                break;

            case Constants.UI_DLG_SOUND:
                EUi.iArrDlgData[EUi.DLG_P_CAPTION] = Constants.T_SOUND;
                EUi.iArrDlgData[EUi.DLG_P_TEXT] = Constants.T_SOUND_TEXT;
                EUi.iArrDlgData[EUi.DLG_P_BUT_L_TXT] = Constants.T_YES;
                EUi.iArrDlgData[EUi.DLG_P_BUT_R_TXT] = Constants.T_NO;
                EUi.iArrDlgData[EUi.DLG_P_BUT_L_ACT] = Constants.ACTION_SOUND;
                EUi.iArrDlgData[EUi.DLG_P_BUT_R_ACT] = Constants.ACTION_SOUND;
                EUi.iArrDlgData[EUi.DLG_P_UI] = Constants.UI_MENU_MAIN;
                break;

            case Constants.UI_DLG_ABOUT:
                EUi.iArrDlgData[EUi.DLG_P_CAPTION] = Constants.T_ABOUT;
                EUi.iArrDlgData[EUi.DLG_P_TEXT] = Constants.T_ABOUT_TEXT;
                EUi.iArrDlgData[EUi.DLG_P_BUT_L_TXT] = -1;
                EUi.iArrDlgData[EUi.DLG_P_BUT_R_TXT] = Constants.T_BACK;
                EUi.iArrDlgData[EUi.DLG_P_BUT_L_ACT] = Constants.ACTION_NONE;
                EUi.iArrDlgData[EUi.DLG_P_BUT_R_ACT] = Constants.ACTION_BACK;
                EUi.iArrDlgData[EUi.DLG_P_UI] = Constants.UI_MENU_MAIN;
                break;

            case Constants.UI_DLG_HELP:
                EUi.iArrDlgData[EUi.DLG_P_CAPTION] = Constants.T_HELP;
                EUi.iArrDlgData[EUi.DLG_P_TEXT] = Constants.T_HELP_TEXT;
                EUi.iArrDlgData[EUi.DLG_P_BUT_L_TXT] = -1;
                EUi.iArrDlgData[EUi.DLG_P_BUT_R_TXT] = Constants.T_BACK;
                EUi.iArrDlgData[EUi.DLG_P_BUT_L_ACT] = Constants.ACTION_NONE;
                EUi.iArrDlgData[EUi.DLG_P_BUT_R_ACT] = Constants.ACTION_BACK;
                EUi.iArrDlgData[EUi.DLG_P_UI] = Constants.UI_MENU_MAIN;
                break;

            case Constants.UI_DLG_EXIT:
                EUi.iArrDlgData[EUi.DLG_P_CAPTION] = Constants.T_EXIT;
                EUi.iArrDlgData[EUi.DLG_P_TEXT] = Constants.T_EXIT_TEXT;
                EUi.iArrDlgData[EUi.DLG_P_BUT_L_TXT] = Constants.T_YES;
                EUi.iArrDlgData[EUi.DLG_P_BUT_R_TXT] = Constants.T_NO;
                EUi.iArrDlgData[EUi.DLG_P_BUT_L_ACT] = Constants.ACTION_EXIT;
                EUi.iArrDlgData[EUi.DLG_P_BUT_R_ACT] = Constants.ACTION_BACK;
                EUi.iArrDlgData[EUi.DLG_P_UI] = Constants.UI_MENU_MAIN;
                break;

            case Constants.UI_DLG_POLICY:
                EUi.iArrDlgData[EUi.DLG_P_CAPTION] = -1;
                EUi.iArrDlgData[EUi.DLG_P_TEXT] = Constants.T_IF_WITHOUT_JAD;
                EUi.iArrDlgData[EUi.DLG_P_BUT_L_TXT] = -1;
                EUi.iArrDlgData[EUi.DLG_P_BUT_R_TXT] = Constants.T_EXIT;
                EUi.iArrDlgData[EUi.DLG_P_BUT_L_ACT] = Constants.ACTION_NONE;
                EUi.iArrDlgData[EUi.DLG_P_BUT_R_ACT] = Constants.ACTION_EXIT;
                EUi.iArrDlgData[EUi.DLG_P_UI] = -1;
                break;

            // The button set depends on onDemoSms. With it, the left button triggers ACTION_SMS;
            // without it, only Back is offered.
            case Constants.UI_DLG_ORDER:
                EUi.iArrDlgData[EUi.DLG_P_CAPTION] = -1;
                if (GUtillSystem.onDemoSms) {
                    EUi.iArrDlgData[EUi.DLG_P_TEXT] = Constants.T_ORDER_FULL;
                    EUi.iArrDlgData[EUi.DLG_P_BUT_L_TXT] = Constants.T_YES;
                    EUi.iArrDlgData[EUi.DLG_P_BUT_R_TXT] = Constants.T_NO;
                    EUi.iArrDlgData[EUi.DLG_P_BUT_L_ACT] = Constants.ACTION_SMS;
                    EUi.iArrDlgData[EUi.DLG_P_BUT_R_ACT] = Constants.ACTION_BACK;
                } else {
                    EUi.iArrDlgData[EUi.DLG_P_TEXT] = Constants.T_ORDER_LOW;
                    EUi.iArrDlgData[EUi.DLG_P_BUT_L_TXT] = -1;
                    EUi.iArrDlgData[EUi.DLG_P_BUT_R_TXT] = Constants.T_BACK;
                    EUi.iArrDlgData[EUi.DLG_P_BUT_L_ACT] = Constants.ACTION_NONE;
                    EUi.iArrDlgData[EUi.DLG_P_BUT_R_ACT] = Constants.ACTION_BACK;
                }

                EUi.iArrDlgData[EUi.DLG_P_UI] = Constants.UI_MENU_MAIN;

                break;

            case Constants.UI_SLIDE_LOGO: // intro slide show

                // Counts slide files named FILENAME_SLIDE followed by 0, 1, 2 and so on, up to the
                // first missing one. With files 0 and 1 present, iSlideCount is 2.
                int iSlideCount = 0;
                StringBuffer slideShowName = new StringBuffer(Constants.FILENAME_SLIDE);
                while (true) {
                    if (GUtillIo.fileExist(slideShowName.append(iSlideCount).toString())) {
                        iSlideCount++;
                        slideShowName.setLength(2);
                    } else {
                        break;
                    }
                }

                // Fixed slide header fields followed by one slot per slide.
                result = new int[EUi.SLIDE_LENGTH + iSlideCount];
                result[0] = 1;
                result[1] = iSlideCount;
                result[2] = Constants.ACTION_LOCK;
                // After the slides: the language menu on first run, otherwise the sound dialog if
                // sound is on, or the main menu.
                result[3] = (GUtillSystem.runFirst ? Constants.UI_MENU_LANGUAGE : ((bIsSoundOn ? Constants.UI_DLG_SOUND : Constants.UI_MENU_MAIN)));
                // A first run switches sound and vibration on.
                if (GUtillSystem.runFirst) {
                    bIsSoundOn = true;
                    bIsVibraOn = true;
                }

                result[4] = 2000;
                result[5] = 0;
                result[6] = 0xFFFFFF;
                result[7] = 0xFFFFFF;
                result[8] = 0x000000;

                break;

        }

        System.gc();

        return result;

        //</editor-fold>
    }

    public void commandAction(Command c, Displayable d) {
        // Soft commands are turned into key presses, so they go through the same mapping as
        // hardware keys.
        keyPressed((c == cmd1) ? -6 : -7);
    }
    // <editor-fold defaultstate="collapsed" desc="cheats">
    public static boolean MATRIX_SKIN_RENDERING_ON = false;
    private static Command cmd1;
    public static boolean cheatsOn = false;
    /**
     * Sequence compared entry by entry against raw key codes in keyPressed.
     */
    public static int[] cheatCode = new int[]{50, 50, 57, 49, 49, 53, 57, 54, 52};
    public static int cheatCodeIndex = 0;
    public static int lastCheatKeyIndex = -1;
    public static final byte KEY_DEFAULT = 1;
    public static final byte KEY_ALTERNATIVE = 3;
    /**
     * Number of game keys, also used as the no-match result of _getGameAction.
     */
    public static final byte KEY_COUNTINMAP = 15;
    /**
     * Game key indexes into kStates, kPressedCount and the three-code groups of kCodes.
     */
    public static final byte K_SOFT1 = 0;
    public static final byte K_SOFT2 = 1;
    public static final byte K_SOFT3 = 2;
    public static final byte K_NUM1 = 3;
    public static final byte K_UP = 4;
    public static final byte K_NUM3 = 5;
    public static final byte K_LEFT = 6;
    public static final byte K_FIRE = 7;
    public static final byte K_RIGHT = 8;
    public static final byte K_NUM7 = 9;
    public static final byte K_DOWN = 10;
    public static final byte K_NUM9 = 11;
    public static final byte K_STAR = 12;
    public static final byte K_NUM0 = 13;
    public static final byte K_POUND = 14;
    /**
     * Fifteen game keys times three codes each gives 45 entries.
     */
    public static final int KEY_LENGTH = 45;
    // </editor-fold>
}
