/**
 * Runs the play session of the selected mini-game. It holds the current GameLogic, the level,
 * speed and high scores, and a small state machine over STATE_GAME, STATE_PAUSE, STATE_CLOSING and
 * STATE_OPENING. Engine.paint calls update and then render on each frame while a game is shown.
 * update fires logic.updateState on a millisecond timer and polls keys and events between those
 * ticks. Game over, or a speed rise that needs a fill, moves to CLOSING, which waits for
 * EGameView's fill, resets the field and logic, and reopens through OPENING. save and load persist
 * the shared static state in one fixed order, and the logic and field data only mid-game.
 */
public final class EGame {

    /**
     * Logic of the game in play. It is null until a game is started or restored, and updateLogic
     * replaces it whenever the game type changes.
     */
    public static GameLogic logic;
    public static int iLevel = 1;
    /**
     * Speed is 1-based: it indexes Constants.GAME_DELAY[game][iSpeed - 1], so it must stay between
     * 1 and SPEED_MAX.
     */
    public static int iSpeed = 1;
    public static int iHighscore = 0;
    public static int iStateCur = Constants.STATE_OPENING;
    /**
     * Milliseconds between logic.updateState calls. start, continue and speed-ups reload it from
     * Constants.GAME_DELAY.
     */
    public static int iDelayUpdateState = 800;
    /**
     * Derived from iDelayUpdateState divided by DELAY_STATE_TO_EVENT whenever that delay changes.
     */
    public static int iDelayEventNext = 0;
    /**
     * Wall-clock time in ms after which the next updateState fires. resetUpdateState sets it, and
     * save/load persist it.
     */
    private static long lTimeState = 0;
    private static long lTimeEvent = 0;
    /**
     * Id of the game whose logic is built. It is -1 until the first start or load.
     */
    public static byte bGameLast = -1;
    /**
     * Marks that the last gameup wrapped into a new level or triggered a fill. CLOSING reads it to
     * keep the logic's progress rather than clearing it, then resets it.
     */
    public static boolean uppingLevel = false;
    /**
     * Best score per game, indexed by game id. update raises it live, and start copies an entry
     * into iHighscore.
     */
    public static final int[] iArrHighScore = new int[Constants.GAME_COUNT];

    public static final void init() {
        GameField.init();

        EGameView.init();
    }

    /**
     * Maps a game id to a new GameLogic subclass. An id with no case leaves logic null.
     */
    private static final void updateLogic(byte btType) {

        // Drops the old instance before the gc hint, so the previous game can be collected before
        // the next one is allocated.
        logic = null;
        System.gc();

        switch (btType) {
            case Constants.GAME_TETRIS:
                logic = new GameLogicTetris();
                break;
            case Constants.GAME_SNAKE:
                logic = new GameLogicSnake();
                break;
            case Constants.GAME_ARCANOID:
                logic = new GameLogicArcanoid();
                break;
            case Constants.GAME_SHOOTER:
                logic = new GameLogicShooter();
                break;
            case Constants.GAME_TENNIS:
                logic = new GameLogicTennis();
                break;
            case Constants.GAME_RACING:
                logic = new GameLogicRacing();
                break;
            case Constants.GAME_CYCLE_TETRIS:
                logic = new GameLogicCycleTetris();
                break;
            case Constants.GAME_FILLING_SHOOTER:
                logic = new GameLogicFillingShooter();
                break;
            case Constants.GAME_CYCLE_ARCANOID:
                logic = new GameLogicCycleArcanoid();
                break;
            case Constants.GAME_BRODILKA:
                logic = new GameLogicBrodilka();
                break;
            case Constants.GAME_TANKS:
                logic = new GameLogicTanks();
                break;
            case Constants.GAME_PENTIS:
                logic = new GameLogicPentis();
                break;
            case Constants.GAME_IDENTIX:
                logic = new GameLogicIdentix();
                break;
            case Constants.GAME_BARRIER_RACING:
                logic = new GameLogicBarrierRacing();
                break;
            case Constants.GAME_SHOOTER_RACING:
                logic = new GameLogicShootRacing();
                break;
        }
    }

    /**
     * Reads fields in exactly the order save writes them. Any change to one method must be
     * mirrored in the other, or every later value shifts.
     */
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
        if ((iStateCur == Constants.STATE_GAME) || (iStateCur == Constants.STATE_PAUSE)) {
            // The logic for the saved game id must exist before logic.load can read its own data.
            // The field is restored after it, matching save's order.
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

        // Uses the same condition load applies to the state it reads back, so per-game data is
        // written only when load will expect it.
        if ((iStateCur == Constants.STATE_GAME) || (iStateCur == Constants.STATE_PAUSE)) {
            logic.save();
            GameField.save();
        }

        // The record name must match the one load reads.
        GUtillIo.saveRsData("retro.games.example.game", GUtillIo.toByteArray());

        GUtillIo.closeWrite();
    }

    /**
     * Prepares and begins a game with the current iLevel and iSpeed. Callers set those first, as
     * Engine's ACTION_GAME_START does.
     */
    public static final void start(byte game) {
        // A different game id rebuilds the logic. The same id keeps the existing instance, which
        // is then reset by logic.clear below.
        if (game != bGameLast) {
            logic = null;
            updateLogic(game);
            bGameLast = game;

            System.gc();
        }

        // Covers the same id being started again with no logic built. If the id has no logic
        // class, logic stays null and nothing further happens.
        if (logic == null) {
            updateLogic(game);
            bGameLast = game;
            uppingLevel = false;
        }

        if (logic != null) {
            EGameView.disableFill();

            GameField.clear();

            EGameView.setTextState(EGameView.STATE, (byte) 0);

            iHighscore = iArrHighScore[game];

            logic.clear();
            logic.updateLevel(iLevel);
            iStateCur = Constants.STATE_GAME;
            // For example, speed 2 reads GAME_DELAY[game][1]. If that entry were 600 and
            // DELAY_STATE_TO_EVENT were 3, the event delay would be 200.
            iDelayUpdateState = Constants.GAME_DELAY[game][iSpeed - 1];
            iDelayEventNext = iDelayUpdateState / Constants.DELAY_STATE_TO_EVENT;
        }
    }

    /**
     * Schedules the next tick. At time 10000 with a delay of 800, updateState fires on the first
     * frame after 10800.
     */
    public static void resetUpdateState() {
        lTimeState = System.currentTimeMillis() + iDelayUpdateState;
    }

    public static final void update() {
        switch (iStateCur) {
            case Constants.STATE_GAME: // play
                // The timer is checked once per paint, so ticks can lag the delay by up to one
                // frame.
                if (lTimeState < System.currentTimeMillis()) {
                    logic.updateState();
                    resetUpdateState();
                }
                // Game over vibrates and starts the closing fill. CLOSING later rebuilds the field
                // and logic.
                if (logic.gameover) {
                    System.gc();
                    Engine.updateAction(Constants.ACTION_VIBRA_PLAY, 800);
                    iStateCur = Constants.STATE_CLOSING;
                    EGameView.fill(true);
                    EGameView.bBackgroundIsInvalid = true;
                } else if (logic.gameup) {
                    System.gc();
                    iSpeed++;
                    uppingLevel = false;
                    boolean uppingLastLevel = false;
                    // Speed wraps back to 1 and the level goes up. At the top level it stays at
                    // LEVEL_MAX, but the wrap still counts as a level change.
                    if (iSpeed > Constants.SPEED_MAX) {
                        iSpeed = 1;
                        iLevel++;
                        if (iLevel > Constants.LEVEL_MAX) {
                            iLevel--;
                        }

                        uppingLastLevel = true;
                        uppingLevel = true;
                    }
                    // Games that want a fill on every speed-up, and any level wrap, go through
                    // CLOSING. uppingLevel stays true so CLOSING keeps the logic's state.
                    if (logic.fillOnSpeedUp || uppingLastLevel) {
                        iStateCur = Constants.STATE_CLOSING;
                        EGameView.fill(true);
                        uppingLevel = true;
                    }

                    // The delays must be recomputed after iSpeed changes. bGameLast is the game in
                    // play here.
                    iDelayUpdateState = Constants.GAME_DELAY[bGameLast][iSpeed - 1];
                    iDelayEventNext = iDelayUpdateState / Constants.DELAY_STATE_TO_EVENT;
                    logic.gameup = false;
                    EGameView.bBackgroundIsInvalid = true;
                } else {
                    // Keys and events are handled only on frames with neither gameover nor gameup.
                    logic.updateKeys();
                    logic.updateEvent();
                }

                // The high score is raised on every game frame, so it tracks the score during
                // play, not only at game over.
                if (logic.score > iArrHighScore[bGameLast]) {
                    iArrHighScore[bGameLast] = logic.score;
                    iHighscore = logic.score;
                }

                break;
            case Constants.STATE_OPENING: // waiting for the fill to finish
                // The opening fill has finished, so play resumes.
                if (!EGameView.bIsOnFill) {
                    iStateCur = Constants.STATE_GAME;
                }
                break;
            case Constants.STATE_CLOSING: // field is being filled after game over or level up
                if (!EGameView.bIsOnFill) {
                    GameField.clear();

                    // The logic is reset after a game over or an ordinary fill. After a level or
                    // speed-up fill it keeps its progress, unless a fillOnSpeedUp game has also
                    // reached gameover.
                    if ((logic.fillOnSpeedUp && logic.gameover) || (!uppingLevel)) {
                        logic.clear();
                    }
                    // Reapplies the possibly raised level to the logic before the opening fill.
                    logic.updateLevel(iLevel);

                    logic.gameup = false;
                    EGameView.fill(false);
                    iStateCur = Constants.STATE_OPENING;
                    EGameView.bBackgroundIsInvalid = true;
                    uppingLevel = false;

                    // Drops presses made during the fill so they do not act in the new round.
                    Engine.clearKeys();
                }
                break;
        }

        // Soft keys are polled in every state. Clearing kStates prevents the same held press from
        // firing again on the next frame.
        if (Engine.keyIsPressed(Engine.K_SOFT1)) {
            Engine.kStates[Engine.K_SOFT1] = false;
            Engine.updateAction(Constants.ACTION_MENU, -1);
            EGameView.bBackgroundIsInvalid = true;
        } else if (Engine.keyIsPressed(Engine.K_SOFT2)) {
            Engine.kStates[Engine.K_SOFT2] = false;
            // SOFT2 toggles pause only between GAME and PAUSE. During OPENING or CLOSING it only
            // invalidates the background.
            if (iStateCur == Constants.STATE_GAME) {
                iStateCur = Constants.STATE_PAUSE;
                EGameView.setTextState(EGameView.STATE, (byte) 1);
            } else if (iStateCur == Constants.STATE_PAUSE) {
                iStateCur = Constants.STATE_GAME;
                EGameView.setTextState(EGameView.STATE, (byte) 0);
            }
            EGameView.bBackgroundIsInvalid = true;
        }
    }

    public static final void render() {
        // Nothing is drawn until a logic exists.
        if (logic != null) {
            EGameView.render(logic);
        }
    }
}
