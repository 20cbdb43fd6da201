public final class EGame {

    public static GameLogic logic;
    public static int iLevel = 1;
    public static int iSpeed = 1;
    public static int iHighscore = 0;
    public static int iStateCur = 2;
    public static int iDelayUpdateState = 800;
    public static int iDelayEventNext = 0;
    private static long lTimeState = 0;
    private static long lTimeEvent = 0;
    public static byte bGameLast = -1;
    public static boolean uppingLevel = false;
    public static final int[] iArrHighScore = new int[15];

    public static final void init() {
        GameField.init();

        EGameView.init();
    }

    private static final void updateLogic(byte btType) {

        logic = null;
        System.gc();

        switch (btType) {
            case 0:
                logic = new GameLogicTetris();
                break;
            case 1:
                logic = new GameLogicSnake();
                break;
            case 2:
                logic = new GameLogicArcanoid();
                break;
            case 3:
                logic = new GameLogicShooter();
                break;
            case 4:
                logic = new GameLogicTennis();
                break;
            case 5:
                logic = new GameLogicRacing();
                break;
            case 6:
                logic = new GameLogicCycleTetris();
                break;
            case 7:
                logic = new GameLogicFillingShooter();
                break;
            case 8:
                logic = new GameLogicCycleArcanoid();
                break;
            case 9:
                logic = new GameLogicBrodilka();
                break;
            case 10:
                logic = new GameLogicTanks();
                break;
            case 11:
                logic = new GameLogicPentis();
                break;
            case 12:
                logic = new GameLogicIdentix();
                break;
            case 13:
                logic = new GameLogicBarrierRacing();
                break;
            case 14:
                logic = new GameLogicShootRacing();
                break;
        }
    }

    public static final void load() throws Exception {
        GUtillIo.initRead(GUtillIo.getRsData("retro.games.example.game"));

        iLevel = GUtillIo.readInt();
        iSpeed = GUtillIo.readInt();
        iHighscore = GUtillIo.readInt();
        iStateCur = GUtillIo.readInt();
        lTimeState = GUtillIo.readLong();
        lTimeEvent = GUtillIo.readLong();
        bGameLast = GUtillIo.readByte();

        // a game in play or pause state has its own data saved
        if ((iStateCur == 0) || (iStateCur == 1)) {
            updateLogic(bGameLast);
            logic.load();
            GameField.load();
        }
    }

    public static final void save() throws Exception {
        GUtillIo.initWrite();

        GUtillIo.writeInt(iLevel);
        GUtillIo.writeInt(iSpeed);
        GUtillIo.writeInt(iHighscore);
        GUtillIo.writeInt(iStateCur);
        GUtillIo.writeLong(lTimeState);
        GUtillIo.writeLong(lTimeEvent);
        GUtillIo.writeByte(bGameLast);

        if ((iStateCur == 0) || (iStateCur == 1)) {
            logic.save();
            GameField.save();
        }

        GUtillIo.saveRsData("retro.games.example.game", GUtillIo.toByteArray());

        GUtillIo.closeWrite();
    }

    public static final void start(byte game) {
        if (game != bGameLast) {
            logic = null;
            updateLogic(game);
            bGameLast = game;

            System.gc();
        }

        if (logic == null) {
            updateLogic(game);
            bGameLast = game;
            uppingLevel = false;
        }

        if (logic != null) {
            EGameView.disableFill();

            GameField.clear();

            EGameView.setTextState(4, (byte) 0);

            iHighscore = iArrHighScore[game];

            logic.clear();
            logic.updateLevel(iLevel);
            iStateCur = 0;
            iDelayUpdateState = Constants.GAME_DELAY[game][iSpeed - 1];
            iDelayEventNext = iDelayUpdateState / 1000;
        }
    }

    public static void resetUpdateState() {
        lTimeState = System.currentTimeMillis() + iDelayUpdateState;
    }

    public static final void update() {
        switch (iStateCur) {
            case 0: // play
                if (lTimeState < System.currentTimeMillis()) {
                    logic.updateState();
                    resetUpdateState();
                }
                if (logic.gameover) {
                    System.gc();
                    E.updateAction(9, 800);
                    iStateCur = 3;
                    EGameView.fill(true);
                    EGameView.bBackgroundIsInvalid = true;
                } else if (logic.gameup) {
                    System.gc();
                    iSpeed++;
                    uppingLevel = false;
                    boolean uppingLastLevel = false;
                    if (iSpeed > 15) {
                        iSpeed = 1;
                        iLevel++;
                        if (iLevel > 15) {
                            iLevel--;
                        }

                        uppingLastLevel = true;
                        uppingLevel = true;
                    }
                    if (logic.fillOnSpeedUp || uppingLastLevel) {
                        iStateCur = 3;
                        EGameView.fill(true);
                        uppingLevel = true;
                    }

                    iDelayUpdateState = Constants.GAME_DELAY[bGameLast][iSpeed - 1];
                    iDelayEventNext = iDelayUpdateState / 1000;
                    logic.gameup = false;
                    EGameView.bBackgroundIsInvalid = true;
                } else {
                    logic.updateKeys();
                    logic.updateEvent();
                }

                if (logic.score > iArrHighScore[bGameLast]) {
                    iArrHighScore[bGameLast] = logic.score;
                    iHighscore = logic.score;
                }

                break;
            case 2: // waiting for the fill to finish
                if (!EGameView.bIsOnFill) {
                    iStateCur = 0;
                }
                break;
            case 3: // field is being filled after game over or level up
                if (!EGameView.bIsOnFill) {
                    GameField.clear();

                    if ((logic.fillOnSpeedUp && logic.gameover) || (!uppingLevel)) {
                        logic.clear();
                    }
                    logic.updateLevel(iLevel);

                    logic.gameup = false;
                    EGameView.fill(false);
                    iStateCur = 2;
                    EGameView.bBackgroundIsInvalid = true;
                    uppingLevel = false;

                    E.clearKeys();
                }
                break;
        }

        if (E.keyIsPressed(E.K_SOFT1)) {
            E.kStates[E.K_SOFT1] = false;
            E.updateAction(10, -1);
            EGameView.bBackgroundIsInvalid = true;
        } else if (E.keyIsPressed(E.K_SOFT2)) {
            E.kStates[E.K_SOFT2] = false;
            if (iStateCur == 0) {
                iStateCur = 1;
                EGameView.setTextState(4, (byte) 1);
            } else if (iStateCur == 1) {
                iStateCur = 0;
                EGameView.setTextState(4, (byte) 0);
            }
            EGameView.bBackgroundIsInvalid = true;
        }
    }

    public static final void render() {
        if (logic != null) {
            EGameView.render(logic);
        }
    }
}
