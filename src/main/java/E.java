import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class E extends Canvas implements Runnable, CommandListener {

    public static E instance;
    private static boolean run = false;
    private static final byte THREAD_MAIN = 0;
    private static final byte THREAD_SMS = 2;
    private static final byte STATE_MENU = 0;
    private static final byte STATE_GAME = 1;
    private static byte thread;
    private static long touchTime;
    public static boolean active = true;
    public static boolean bIsSoundOn = false;
    public static boolean bIsVibraOn = true;
    private static int iState = 0;
    public static boolean bIsGameWas = false;
    private static boolean bIsPauseOn = false;
    public static byte bCurrentSkin = 0;
    public static boolean bCurrentBGIsTransparent = false;
    public static final int PARAM_TYPE = 0;
    public static final int PARAM_LEVEL = 1;
    public static final int PARAM_SPEED = 2;
    public static final byte[] bArrGameParam = {0, 1, 1};
    public static long holdPaint = 0;

    private static SoundPool SSound;

    public E() {
        setFullScreenMode(true);

        SSound = new SoundPool(Constants.SOUND_FILES, Constants.SOUND_LOOP);
        instance = this;
        thread = THREAD_MAIN;
        active = true;

        new Thread(instance).start();
    }

    public void run() {
        switch (thread) {
            case THREAD_MAIN:
                loadKeys();

                GameField.initFildItems();
                GUtillScreen.init(instance);
                GUtillSystem.start();
                Gr2D.init();
                Gr2DText.init("/tt", "/tf");
                EUi.init("/uih", true, "/uib", "/uia");
                GUtillSystem.load();
                Gr2DFrame.init("/frm");
                EGame.init();


                clearKeys();

                try {
                    // intro slide show
                    EUi.setCurrentUi(10);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                iState = STATE_MENU;

                run = true;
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

                SSound.destroy();
                GUtillSystem.save();

                M.getInstance().destroyApp(false);

                break;
            case 2:
                if (GUtillSystem.onDemoSms) {
                    GUtillSms.send(GUtillSystem.smsNumber, GUtillSystem.smsCode);
                }

                break;
        }
    }

    protected void paint(Graphics g) {
        if (holdPaint != 0) {
            try {
                Thread.sleep(holdPaint);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                holdPaint = 0;
            }
        }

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

    public static final void updateAction(int action, int param) {
        switch (action) {

            case -3: // exit
                run = false;
                break;

            case 0: // start a new game

                clearKeys();

                EGameView.bBackgroundIsInvalid = true;

                bIsGameWas = false;
                EGame.iLevel = bArrGameParam[PARAM_LEVEL];
                EGame.iSpeed = bArrGameParam[PARAM_SPEED];
                EGame.start(bArrGameParam[PARAM_TYPE]);

                iState = STATE_GAME;

                EGameView.setTextState(4, (byte) 0);
                break;

            case 1: // continue the interrupted game

                clearKeys();

                EGameView.bBackgroundIsInvalid = true;

                EGame.logic.active = false;
                EGame.iHighscore = EGame.iArrHighScore[EGame.bGameLast];
                EGame.iDelayUpdateState = Constants.GAME_DELAY[EGame.bGameLast][EGame.iSpeed - 1];
                EGame.iDelayEventNext = EGame.iDelayUpdateState / 1000;
                EGame.iStateCur = 0;

                bIsGameWas = false;

                iState = STATE_GAME;

                EGameView.setTextState(4, (byte) 0);
                break;

            case 2: // sound on/off

                bIsSoundOn = (param == 0) ? true : false;
                if (bIsSoundOn) {
                    updateAction(8, 0);
                } else {
                    updateAction(8, param);
                }
                break;

            case 3: // vibra on/off

                bIsVibraOn = (param == 0) ? true : false;
                break;

            case 4: // language
                try {
                    Gr2DText.setLangCur(param);
                    Gr2DText.getLangCount();

                    Gr2DText.updateText(21, (short) -3, "1.0");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 5: // game type
                bArrGameParam[PARAM_TYPE] = (byte) param;
                break;

            case 6: // game level
                bArrGameParam[PARAM_LEVEL] = (byte) param;
                break;

            case 7: // game speed
                bArrGameParam[PARAM_SPEED] = (byte) param;
                break;

            case 8: // play sound
                if (bIsSoundOn) {
                    SSound.play(param);
                } else {
                    SSound.stopLast();
                }
                break;

            case 9: // vibrate
                if (bIsVibraOn) {
                    M.vibrate(param);
                }
                break;

            case 10: // back to the main menu
                if ((EGame.iStateCur == 0) || (EGame.iStateCur == 1)) {
                    bIsGameWas = true;
                }

                EUi.setCurrentUi(0);
                iState = STATE_MENU;

                break;

            case 12: // pause

                if (!bIsPauseOn) {
                    if (bIsSoundOn) {
                        SSound.pause();
                    }

                    EUi.pause();
                    bIsPauseOn = true;
                }
                break;

            case 13: // resume

                if (bIsPauseOn) {
                    if (bIsSoundOn) {
                        SSound.resume();
                    }

                    EUi.resume();

                    if (EGame.logic != null) {
                        EGame.logic.active = false;
                    }

                    bIsPauseOn = false;

                    clearKeys();
                }
                break;

            case 14: // open the site and exit

                try {
                    System.gc();
                    Thread.yield();
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }

                    String siteUrl = M.getInstance().getAppProperty("SiteURL");
                    StringBuffer fixedUrl = new StringBuffer("http://");

                    fixedUrl.append(((siteUrl == null) ? "wap.games.example" : siteUrl));
                    M.getInstance().platformRequest(fixedUrl.toString());
                    updateAction(-3, -1);
                } catch (Exception ex) {
                }
                break;

            case 15:

                EUi.setCurrentUi(9);
                iState = STATE_MENU;
                break;

            case 16: // send the sms in a separate thread

                thread = THREAD_SMS;
                new Thread(instance).start();
                break;
            case 18: // skin

                bCurrentSkin = (byte) param;
                bCurrentBGIsTransparent = ((bCurrentSkin == 4) ? true : false);

                Gr2DFrame.init("/frm");
                EGameView.init();

                System.gc();
                break;
            case 19:
                E.updateAction(4, EUi.iMenuItemCur);
                EUi.setCurrentUi(4);
                break;
        }
    }

    public static final boolean updateAvailable(int action) {
        boolean result = false;

        switch (action) {
            case 0:
                result = true;
                break;
            case 1:
                iState = 1;
                break;
            case 2:
                result = bIsGameWas;
                break;
            case 3:
                result = GUtillSystem.onSiteUrl;
                break;
            case 4:
                break;
            case 5:
                result = true;
                break;
            case 6:
                result = GUtillSystem.onDemoSms;
                break;
            default:
                break;
        }

        return result;
    }

    // <editor-fold defaultstate="collapsed" desc="keys system">
    private static byte[] kCodes = new byte[E.KEY_LENGTH];
    public static boolean[] kStates = new boolean[E.KEY_LENGTH];
    public static short[] kPressedCount = new short[E.KEY_LENGTH];
    public static boolean[] kIgnoreFirstKeyDownDelay = new boolean[E.KEY_LENGTH];
    private static int lastPressedKey = -1;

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

    public final static void clearKeys() {
        for (byte i = 0; i < kStates.length; i++) {
            kStates[i] = false;
            kPressedCount[i] = 0;
            kIgnoreFirstKeyDownDelay[i] = false;
            lastPressedKey = -1;
        }
    }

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

    protected void keyPressed(int _code) {
        int id = _getGameAction(_code);

        if (id != KEY_COUNTINMAP) {

            kStates[id] = true;
            lastPressedKey = id;

            //<editor-fold defaultstate="collapsed" desc="cheats">
            if (_code == cheatCode[cheatCodeIndex]) {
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

    protected void keyReleased(int _code) {
        int id = _getGameAction(_code);
        if (id != KEY_COUNTINMAP) {
            kStates[id] = false;
            kPressedCount[id] = 0;
        }
    }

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
        updateAction(12, -1);
    }

    protected void showNotify() {
        updateAction(13, -1);
    }

    public static final int[] getUI(int ui) {
        //<editor-fold defaultstate="collapsed" desc="GUI">
        int[] result = null;

        switch (ui) {
            case 0: // main menu
                result = new int[]{-1,
                            20, 5, 7
                        };

                result = GUtillArray.concat(result, Constants.dMenuItem[0]);
                result = GUtillArray.concat(result, Constants.dMenuItem[1]);
                result = GUtillArray.concat(result, Constants.dMenuItem[2]);
                result = GUtillArray.concat(result, Constants.dMenuItem[15]);
                result[result.length - 1] = bCurrentSkin;
                bCurrentBGIsTransparent = ((bCurrentSkin == 4) ? true : false);
                result = GUtillArray.concat(result, Constants.dMenuItem[4]);
                result = GUtillArray.concat(result, Constants.dMenuItem[3]);
                result = GUtillArray.concat(result, Constants.dMenuItem[5]);
                result = GUtillArray.concat(result, Constants.dMenuItem[6]);

                updateAction(8, 0);
                break;

            case 1: // settings
                result = new int[]{2,
                            20, 29, 0
                        };

                result = GUtillArray.concat(result, Constants.dMenuItem[7]);
                result[result.length - 1] = (bIsSoundOn ? 0 : 1);

                result = GUtillArray.concat(result, Constants.dMenuItem[9]);
                result[result.length - 2] = Gr2DText.getLangCount();
                result[result.length - 1] = Gr2DText.getLangCur();
                break;

            case 2: // new game parameters
                result = new int[]{-1,
                            20, 29, 0
                        };

                result = GUtillArray.concat(result, Constants.dMenuItem[10]);
                result[result.length - 1] = bArrGameParam[PARAM_TYPE];
                result = GUtillArray.concat(result, Constants.dMenuItem[11]);
                result[result.length - 1] = bArrGameParam[PARAM_LEVEL];
                result = GUtillArray.concat(result, Constants.dMenuItem[12]);
                result[result.length - 1] = bArrGameParam[PARAM_SPEED];
                result = GUtillArray.concat(result, Constants.dMenuItem[13]);
                break;

            case 3: // language list
                int count = Gr2DText.getLangCount();

                result = new int[]{-1,
                            -1, -1, -1
                        };

                for (int i = 0; i < count; i++) {
                    result = GUtillArray.add(result, -(i + 2));

                    result = GUtillArray.concat(result, Constants.dMenuItem[14]);
                    result[result.length - 1] = i;
                }

                if (!GUtillSystem.runFirst) {
                    EUi.setItemActive(3, Gr2DText.getLangCur());
                }
                break;

            case 4:
                EUi.iArrDlgData[0] = 15;
                EUi.iArrDlgData[1] = 22;
                EUi.iArrDlgData[2] = 18;
                EUi.iArrDlgData[3] = 19;
                EUi.iArrDlgData[4] = 2;
                EUi.iArrDlgData[5] = 2;
                EUi.iArrDlgData[6] = 0;
                break;

            case 5:
                EUi.iArrDlgData[0] = 4;
                EUi.iArrDlgData[1] = 21;
                EUi.iArrDlgData[2] = -1;
                EUi.iArrDlgData[3] = 29;
                EUi.iArrDlgData[4] = -1;
                EUi.iArrDlgData[5] = -2;
                EUi.iArrDlgData[6] = 0;
                break;

            case 6:
                EUi.iArrDlgData[0] = 31;
                EUi.iArrDlgData[1] = 24;
                EUi.iArrDlgData[2] = -1;
                EUi.iArrDlgData[3] = 29;
                EUi.iArrDlgData[4] = -1;
                EUi.iArrDlgData[5] = -2;
                EUi.iArrDlgData[6] = 0;
                break;

            case 7:
                EUi.iArrDlgData[0] = 5;
                EUi.iArrDlgData[1] = 23;
                EUi.iArrDlgData[2] = 18;
                EUi.iArrDlgData[3] = 19;
                EUi.iArrDlgData[4] = -3;
                EUi.iArrDlgData[5] = -2;
                EUi.iArrDlgData[6] = 0;
                break;

            case 8:
                EUi.iArrDlgData[0] = -1;
                EUi.iArrDlgData[1] = 30;
                EUi.iArrDlgData[2] = -1;
                EUi.iArrDlgData[3] = 5;
                EUi.iArrDlgData[4] = -1;
                EUi.iArrDlgData[5] = -3;
                EUi.iArrDlgData[6] = -1;
                break;

            case 9:
                EUi.iArrDlgData[0] = -1;
                if (GUtillSystem.onDemoSms) {
                    EUi.iArrDlgData[1] = 25;
                    EUi.iArrDlgData[2] = 18;
                    EUi.iArrDlgData[3] = 19;
                    EUi.iArrDlgData[4] = 16;
                    EUi.iArrDlgData[5] = -2;
                } else {
                    EUi.iArrDlgData[1] = 26;
                    EUi.iArrDlgData[2] = -1;
                    EUi.iArrDlgData[3] = 29;
                    EUi.iArrDlgData[4] = -1;
                    EUi.iArrDlgData[5] = -2;
                }

                EUi.iArrDlgData[6] = 0;

                break;

            case 10: // intro slide show

                int iSlideCount = 0;
                StringBuffer slideShowName = new StringBuffer("/l");
                while (true) {
                    if (GUtillIo.fileExist(slideShowName.append(iSlideCount).toString())) {
                        iSlideCount++;
                        slideShowName.setLength(2);
                    } else {
                        break;
                    }
                }

                result = new int[6 + iSlideCount];
                result[0] = 1;
                result[1] = iSlideCount;
                result[2] = 17;
                result[3] = (GUtillSystem.runFirst ? 2 + 1 : ((bIsSoundOn ? 4 : 0)));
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
        keyPressed((c == cmd1) ? -6 : -7);
    }
    // <editor-fold defaultstate="collapsed" desc="cheats">
    public static boolean MATRIX_SKIN_RENDERING_ON = false;
    private static Command cmd1;
    public static boolean cheatsOn = false;
    public static int[] cheatCode = new int[]{50, 50, 57, 49, 49, 53, 57, 54, 52};
    public static int cheatCodeIndex = 0;
    public static int lastCheatKeyIndex = -1;
    public static final byte KEY_DEFAULT = 1;
    public static final byte KEY_ALTERNATIVE = 3;
    public static final byte KEY_COUNTINMAP = 15;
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
    public static final int KEY_LENGTH = 45;
    // </editor-fold>
}
