/**
 * Runs a tank battle on a 10-column, 20-row grid where a cell index is x + 10 * y. The player
 * drives one 3x3 tank drawn as six cells, and four enemy tank slots spawn at the corners, wander
 * at random and fire. keyClicked turns or steps the player tank and launches up to two bullets,
 * updateEvent advances every bullet one cell, and updateState moves half the enemy tanks per tick,
 * fires their shots, plays out a hit and checks the level-up score. All movers meet on the shared
 * GameField brick types, and -1 marks an empty position slot.
 */
public class GameLogicTanks extends GameLogic {


    private static final byte TANK_SIZE = 6;
    private static final int LIFE_MAX = 3;
    protected final int SCORE_UP_MIN = 2000;
    protected final int SCORE_UP_INC = 600;
    private static final byte SCORE_INC = 50;
    /**
     * Cell offsets from a tank's top-left cell, one row per direction index. The first row (facing
     * up) covers (1,1), (0,1), (1,0), (2,1), (0,2) and (2,2), so the barrel is the top-middle
     * cell.
     */
    private static final int[][] TANK_FIGURE = {{11, 10, 1, 12, 20, 22}, {11, 1, 0, 12, 20, 21},
            {11, 2, 10, 0, 12, 21}, {11, 2, 10, 1, 21, 22}};

    /**
     * Offset of the barrel cell for each direction: top middle, right middle, bottom middle, left
     * middle. A bullet starts there and leaves the tank on its first move.
     */
    private static final byte[] BULLET_STARTING_POS = {1, 12, 21, 10};
    /**
     * Top-left cells of the four corners where a 3x3 tank fits: (0,0), (0,17), (7,0) and (7,17).
     */
    private static final int[] TANK_OP_STARTING_POS = {0, 170,
        7, 177,
    };
    private int[] iBulletPos;
    private byte[] bBulletDirection;
    private int[] iTankOpPos;
    private byte[] bTankOpDirection;
    /**
     * First enemy index updated this tick, either 0 or 2; it selects which half of the enemy tanks
     * moves.
     */
    private byte bTankOpUpdate;
    private byte bTankOpCount = 4;
    private int[] iBulletOpPos;
    private byte[] bBulletOpDirection;
    /**
     * Top-left cell of the player tank; 74 is column 4, row 7.
     */
    private int iTankPos = 74;
    /**
     * Per enemy tank, true if its last move was a turn in place, so its next move must be a step.
     */
    private boolean[] previous_rotate;
    private byte shoot_probability;
    private byte bTankDirection = 0;
    private final byte bMaxBulletsAvailable = 2;
    private static final byte UP_DIRECTION = 0;
    private static final byte RIGHT_DIRECTION = 1;
    private static final byte DOWN_DIRECTION = 2;
    private static final byte LEFT_DIRECTION = 3;
    protected long sScoreUp = 0;
    /**
     * Countdown shared by all enemy tanks: after any approved enemy move, the next four canOponent
     * calls fail, whichever tank makes them.
     */
    private int canDelay = 0;

    /**
     * Counts free player bullet slots, which are the ones holding -1.
     */
    private byte bBulletsAvailable() {
        byte result = 0;
        for (int i = 0; i < iBulletPos.length; i++) {
            if (iBulletPos[i] == -1) {
                result++;
            }
        }
        return result;
    }

    /**
     * Puts the bullet in the first free slot and returns false when both slots are in use.
     */
    private boolean addBullet(int pos, byte direction) {
        for (int i = 0; i < iBulletPos.length; i++) {
            if (iBulletPos[i] == -1) {
                iBulletPos[i] = pos;
                bBulletDirection[i] = direction;
                return true;
            }
        }
        return false;
    }

    /**
     * Creates a new instance of GameLogicTanks
     */
    public GameLogicTanks() {
        super(TANK_SIZE, LIFE_MAX);
        // Two slots are the player's bullet limit; a slot is free while it holds -1.
        iBulletPos = new int[2];
        bBulletDirection = new byte[2];

        // bTankOpCount's initializer has already run here, so each enemy array gets four slots
        // indexed by tank.
        iBulletOpPos = new int[bTankOpCount];
        bBulletOpDirection = new byte[bTankOpCount];

        iTankOpPos = new int[bTankOpCount];
        bTankOpDirection = new byte[bTankOpCount];
        previous_rotate = new boolean[bTankOpCount];
        firstKeydownDelay = 90;
        // These are static fields of GameFieldItem, so setting them here changes them for every
        // user of that class.
        GameFieldItem.TRAIN_HIGHLIGHT_FIRST = false;
        GameFieldItem.TRAIN_LENGTH = 2;
    }

    /**
     * Writes fields in a fixed order that load reads back one for one; any field added to one
     * method must go to the same place in the other.
     */
    protected void save() throws Exception {
        super.save();
        GUtillIo.writeInt(iTankPos);
        GUtillIo.writeByte(bTankDirection);
        GUtillIo.writeByte(bShowCollision);
        GUtillIo.writeByte(bTankOpCount);
        GUtillIo.writeByte(bTankOpUpdate);

        GUtillIo.writeIntArray(iBulletPos);
        GUtillIo.writeByteArray(bBulletDirection);
        GUtillIo.writeIntArray(iBulletOpPos);
        GUtillIo.writeByteArray(bBulletOpDirection);
        GUtillIo.writeIntArray(iTankOpPos);
        GUtillIo.writeByteArray(bTankOpDirection);
        GUtillIo.writeBooleanArray(previous_rotate);
        GUtillIo.writeLong(sScoreUp);
        GUtillIo.writeByte(shoot_probability);
    }

    protected void load() throws Exception {
        super.load();
        // Arrays come back from the stream as new objects, replacing the ones made in the
        // constructor.
        iTankPos = GUtillIo.readInt();
        bTankDirection = GUtillIo.readByte();
        bShowCollision = GUtillIo.readByte();
        bTankOpCount = GUtillIo.readByte();
        bTankOpUpdate = GUtillIo.readByte();

        iBulletPos = GUtillIo.readIntArray();
        bBulletDirection = GUtillIo.readByteArray();
        iBulletOpPos = GUtillIo.readIntArray();
        bBulletOpDirection = GUtillIo.readByteArray();
        iTankOpPos = GUtillIo.readIntArray();
        bTankOpDirection = GUtillIo.readByteArray();
        previous_rotate = GUtillIo.readBooleanArray();
        sScoreUp = GUtillIo.readLong();
        shoot_probability = GUtillIo.readByte();

    }

    /**
     * Rebuilds figure_pos from the tank's position and direction; at 74 facing up the cells are
     * 85, 84, 75, 86, 94 and 96.
     */
    private final void updateFigure() {
        for (int i = 0; i < TANK_SIZE; i++) {
            figure_pos[i] = iTankPos + TANK_FIGURE[bTankDirection][i];
        }
    }

    /**
     * Resets the field, all bullets and all enemy slots to -1, and puts the player back at 74
     * facing up, waiting for fire to start again.
     */
    protected void placePlayer() {
        for (int i = 0; i < iBulletPos.length; i++) {
            iBulletPos[i] = -1;
        }
        active = false;
        // Enemy fire chance rises with level: level 1 gives 9, level 3 gives 8 and level 5 gives
        // 7. A tank shoots when rnd(shoot_probability) returns 0.
        shoot_probability = (byte) (9 - (EGame.iLevel - 1) / 2);
        GameField.clear();
        GUtillArray.fill(iBulletOpPos, -1);
        bTankOpCount = 4;
        GUtillArray.fill(iTankOpPos, -1);
        iTankPos = 74;
        bTankDirection = 0;
        for (int i = 0; i < figure_elem.length; i++) {
            figure_elem[i] = GameFieldItem.playerBrickData();
        }
        // The first player cell is rebuilt through a GameFieldItem so it can be flagged hot and
        // blinking while the other five keep plain player data.
        GameFieldItem item = new GameFieldItem();
        item.setData(figure_elem[0]);
        item.setIsHotBrick(true);
        item.setIsBlinking(true);
        figure_elem[0] = item.data();
        // Starts the next enemy update with the first half of the tanks.
        bTankOpUpdate = 0;
        GUtillArray.fill(previous_rotate, false);
        updateFigure();
    }

    /**
     * While inactive, only fire does anything, and it just starts play. Once active and not
     * showing a hit, an arrow key moves the tank one cell only if it already faces that way;
     * otherwise it just turns.
     */
    public void keyClicked(int key) {
        if (key == Engine.K_FIRE && !active) {
            active = true;
            Engine.kStates[Engine.K_FIRE] = false;
        } else if (active && bShowCollision == 0) {
            if (key == Engine.K_LEFT) {
                if ((bTankDirection == LEFT_DIRECTION && can(iTankPos, LEFT_DIRECTION, iTankPos - 1))) {
                    iTankPos -= 1;
                }
                bTankDirection = LEFT_DIRECTION;
                updateFigure();
            } else if (key == Engine.K_RIGHT) {
                if ((bTankDirection == RIGHT_DIRECTION && can(iTankPos, RIGHT_DIRECTION, iTankPos + 1))) {
                    iTankPos += 1;
                }
                bTankDirection = RIGHT_DIRECTION;
                updateFigure();
            } else if (key == Engine.K_UP) {
                // Up and down step a whole row, which is 10 cells.
                if ((bTankDirection == UP_DIRECTION && can(iTankPos, UP_DIRECTION, iTankPos - 10))) {
                    iTankPos -= 10;
                }
                bTankDirection = UP_DIRECTION;
                updateFigure();
            } else if (key == Engine.K_DOWN) {
                if ((bTankDirection == DOWN_DIRECTION && can(iTankPos, DOWN_DIRECTION, iTankPos + 10))) {
                    iTankPos += 10;
                }
                bTankDirection = DOWN_DIRECTION;
                updateFigure();
            }
            // Fire is checked separately from the arrow chain, so it still needs a free slot; the
            // new bullet sits on the barrel cell until its first move.
            if (key == Engine.K_FIRE && bBulletsAvailable() != 0) {
                addBullet(iTankPos + BULLET_STARTING_POS[bTankDirection], bTankDirection);
            }
        }
    }

    /**
     * Clears the bullet's old cell, steps it one cell, and returns the new cell or -1 when it
     * leaves the grid or hits something. A hit on an enemy tank scores; a hit on an enemy bullet
     * removes both bullets.
     */
    private int moveBullet(int bulletPos, byte bulletDirection) {
        if (bulletPos < 0 || bulletPos >= GameField.size || bulletDirection == -1) {
            return -1;
        }
        GameField.setBrickType(bulletPos, GameFieldItem.BRICK_UNDEFINED);
        // Working in x and y keeps a bullet from wrapping: from 39 moving right, x becomes 10 and
        // the bullet is gone instead of landing on 40.
        int x = bulletPos % 10;
        int y = bulletPos / 10;
        switch (bulletDirection) {
            case UP_DIRECTION:
                y--;
                break;
            case RIGHT_DIRECTION:
                x++;
                break;
            case DOWN_DIRECTION:
                y++;
                break;
            case LEFT_DIRECTION:
                x--;
                break;
            default:
        }
        int newPos;
        if (x < 0 || x >= 10 || y < 0 || y >= 20) {
            newPos = -1;
        } else {
            newPos = x + 10 * y;
        }

        // a player bullet dies when it hits an enemy tank or an enemy bullet
        if (newPos != -1) {
            if (killTank(newPos)) {
                newPos = -1;
            } else {
                boolean bulletIsDead = false;
                for (int j = 0; j < bTankOpCount; j++) {
                    // No break here, so every enemy bullet on the new cell is removed.
                    if (iBulletOpPos[j] == newPos) {
                        GameField.setBrickType(iBulletOpPos[j], GameFieldItem.BRICK_UNDEFINED);
                        iBulletOpPos[j] = -1;
                        bulletIsDead = true;
                    }
                }
                if (bulletIsDead) {
                    newPos = -1;
                }
            }
        }

        if (newPos != -1) {
            GameField.setBrickType(newPos, GameFieldItem.BRICK_BULLET);
        }
        return (newPos);

    }

    /**
     * Moves one enemy bullet. It ends at once if its cell is now a wall or an enemy tank, and it
     * cancels with a player bullet on the same cell. After the step it ends on the player, which
     * starts the hit, or on an enemy tank.
     */
    private int moveOpBullet(int bulletPos, byte bulletDirection) {
        if (bulletPos < 0 || bulletPos >= GameField.size || bulletDirection == -1) {
            return -1;
        }

        // A tank or field brick that moved onto this cell ends the bullet without erasing that
        // brick.
        if (GameField.getBrickType(bulletPos) == GameFieldItem.BRICK_FIELD || GameField.getBrickType(bulletPos) == GameFieldItem.BRICK_ENEMY) {
            return -1;
        }
        GameField.setBrickType(bulletPos, GameFieldItem.BRICK_UNDEFINED);

        // Player bullets have already moved this tick, so one now sharing the cell counts as a
        // head-on hit and both vanish.
        for (int i = 0; i < iBulletPos.length; i++) {
            if (iBulletPos[i] == bulletPos) {
                GameField.setBrickType(bulletPos, GameFieldItem.BRICK_UNDEFINED);
                iBulletPos[i] = -1;
                return -1;
            }
        }
        int x = bulletPos % 10;
        int y = bulletPos / 10;
        switch (bulletDirection) {
            case UP_DIRECTION:

                y--;

                break;
            case RIGHT_DIRECTION:


                x++;

                break;
            case DOWN_DIRECTION:


                y++;

                break;
            case LEFT_DIRECTION:


                x--;

                break;
            default:
        }
        int newPos = -1;

        if (x >= 0 && x < 10 && y >= 0 && y < 20) {
            newPos = x + y * 10;
            if ((killPlayer(newPos)) || GameField.getBrickType(newPos) == GameFieldItem.BRICK_ENEMY) {
                newPos = -1;
            } else {
                GameField.setBrickType(newPos, GameFieldItem.BRICK_ENEMY_BULLET);
            }
        }

        return (newPos);

    }

    /**
     * Player bullets move before enemy bullets, so a player bullet that steps onto an enemy bullet
     * is resolved in moveBullet first.
     */
    public boolean updateEvent() {
        if (active && bShowCollision == 0) {
            for (int i = 0; i < iBulletPos.length; i++) {
                iBulletPos[i] = moveBullet(iBulletPos[i], bBulletDirection[i]);
            }
            for (int i = 0; i < bTankOpCount; i++) {
                iBulletOpPos[i] = moveOpBullet(iBulletOpPos[i], bBulletOpDirection[i]);
            }
        }
        // Always reports false; bullet movement is the only effect.
        return (false);
    }

    /**
     * Removes every enemy tank that has a cell at pos, adding SCORE_INC to score and CurrentScore
     * for each. Once a tank's slot is -1, its later offsets no longer match, so it is scored once.
     */
    private boolean killTank(int pos) {
        boolean result = false;
        for (int i = 0; i < bTankOpCount; i++) {
            for (int j = 0; j < TANK_SIZE; j++) {
                if (iTankOpPos[i] != -1 && iTankOpPos[i] + TANK_FIGURE[bTankOpDirection[i]][j] == pos) {
                    score += SCORE_INC;
                    CurrentScore += SCORE_INC;
                    for (int q = 0; q < TANK_SIZE; q++) {
                        GameField.setBrickType(iTankOpPos[i] + TANK_FIGURE[bTankOpDirection[i]][q], GameFieldItem.BRICK_UNDEFINED);
                    }
                    iTankOpPos[i] = -1;

                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * A bullet hits when it lands on any of the six cells of the player's current figure.
     */
    private boolean killPlayer(int bulletpos) {
        for (int i = 0; i < TANK_SIZE; i++) {
            if (iTankPos + TANK_FIGURE[bTankDirection][i] == bulletpos) {
                showCollision();
                return true;
            }
        }
        return false;
    }

    /**
     * Level target: 2000 + (level - 1) * 600, so level 3 needs 3200 points of CurrentScore.
     */
    public void updateLevel(int level) {
        placePlayer();
        bShowCollision = 0;
        sScoreUp = SCORE_UP_MIN + (level - 1) * SCORE_UP_INC;
    }

    public void updateState() {
        if (active && canUpdate()) {
            // Once a hit has started, the counter goes up one per tick; on the tick it reads 4, it
            // is reset and a life is taken, and no enemies move until then.
            if (bShowCollision != 0) {
                if (bShowCollision == 4) {
                    bShowCollision = 0;
                    lifeDecr();
                } else {
                    bShowCollision++;
                }
            } else {
                // enemy tanks are moved in two alternating halves
                for (int i = bTankOpUpdate; i < bTankOpCount - (2 - bTankOpUpdate); i++) {
                    // Each picked tank is erased from the field, moved or spawned, redrawn as
                    // BRICK_ENEMY, and may then fire.
                    int new_pos = -1;

                    byte dir = -1;

                    if (iTankOpPos[i] != -1) {
                        for (int j = 0; j < TANK_SIZE; j++) {
                            GameField.setBrickType(iTankOpPos[i] + TANK_FIGURE[bTankOpDirection[i]][j], GameFieldItem.BRICK_UNDEFINED);
                        }
                    }
                    // An empty slot picks a random direction and takes the first corner that
                    // canOponent approves; if none is approved, it stays empty this tick.
                    if (iTankOpPos[i] == -1) {
                        bTankOpDirection[i] = (byte) GUtillMath.rnd(4);
                        for (int j = 0; j < 4; j++) {
                            if (canOponent(iTankOpPos[i], bTankOpDirection[i], TANK_OP_STARTING_POS[j])) {
                                new_pos = TANK_OP_STARTING_POS[j];
                                break;
                            }
                        }
                        previous_rotate[i] = false;
                    } else {
                        // A random direction different from the current one turns the tank in
                        // place, unless it just turned. That turn leaves the loop through break,
                        // so it skips canOponent. Any other roll tries a one-cell step that way
                        // until canOponent approves one.
                        do {
                            dir = (byte) GUtillMath.rnd(4);
                            if (dir != bTankOpDirection[i] && !previous_rotate[i]) {
                                bTankOpDirection[i] = dir;
                                new_pos = iTankOpPos[i];
                                previous_rotate[i] = true;
                                break;
                            } else {
                                bTankOpDirection[i] = dir;
                                switch (bTankOpDirection[i]) {
                                    case UP_DIRECTION:
                                        new_pos = iTankOpPos[i]
                                                - 10;
                                        break;
                                    case RIGHT_DIRECTION:
                                        new_pos = iTankOpPos[i] + 1;
                                        break;
                                    case DOWN_DIRECTION:
                                        new_pos = iTankOpPos[i] + 10;
                                        break;
                                    case LEFT_DIRECTION:
                                        new_pos = iTankOpPos[i] - 1;
                                        break;
                                }
                                previous_rotate[i] = false;
                            }
                        } while (!canOponent(iTankOpPos[i], bTankOpDirection[i], new_pos));
                    }
                    iTankOpPos[i] = new_pos;
                    if (iTankOpPos[i] != -1) {
                        for (int j = 0; j < TANK_SIZE; j++) {
                            GameField.setBrickType(iTankOpPos[i] + TANK_FIGURE[bTankOpDirection[i]][j], GameFieldItem.BRICK_ENEMY);
                        }
                    }

                    // A tank fires only if it exists and its own bullet slot is free, so each tank
                    // has at most one bullet out.
                    boolean shoot = (GUtillMath.rnd(shoot_probability) == 0);
                    if (iTankOpPos[i] != -1 && shoot && iBulletOpPos[i] == -1) {
                        bBulletOpDirection[i] = bTankOpDirection[i];
                        iBulletOpPos[i] = iTankOpPos[i] + BULLET_STARTING_POS[bTankOpDirection[i]];
                        int x = iBulletOpPos[i];
                        // The barrel cell is an enemy cell, which would make moveOpBullet drop the
                        // bullet. It is cleared for the first step and then redrawn as enemy.
                        GameField.setBrickType(x, GameFieldItem.BRICK_UNDEFINED);
                        iBulletOpPos[i] = moveOpBullet(iBulletOpPos[i], bTankOpDirection[i]);
                        GameField.setBrickType(x, GameFieldItem.BRICK_ENEMY);

                    }

                }

                // Switches halves. With 4 tanks, start 0 updates indices 0 and 1 (the loop stops
                // below 4 - 2), and start 2 updates 2 and 3 (the loop stops below 4 - 0).
                bTankOpUpdate = (byte) (bTankOpUpdate == 0 ? 2 : 0);
            }
            // When the kill points reach the level target, they are cleared and gameup is set.
            if (CurrentScore >= sScoreUp) {
                CurrentScore = 0;
                gameup = true;
            }
        }

    }

    /**
     * Blanks the six player cells on the field and in the figure, then hands the tank's position
     * to collisionAtPos.
     */
    private final void showCollision() {
        int i = 0;
        for (i = 0; i < TANK_SIZE; i++) {
            GameField.getItem(iTankPos + TANK_FIGURE[bTankDirection][i]).setData(0);
            figure_pos[i] = -1;
            figure_elem[i] = 0;
        }
        collisionAtPos(iTankPos);
    }

    /**
     * Adds the shared canDelay throttle on top of can. While it is positive, each call uses one
     * count and fails; a success reloads it with 4. This slows spawning and also makes the move
     * loop keep rolling directions.
     */
    private final boolean canOponent(int pos, byte dir, int new_pos) {
        if (canDelay > 0) {
            canDelay--;
            return false;
        } else {
            if (can(pos, dir, new_pos)) {
                canDelay = 4;
                return true;
            }
            return false;
        }

    }

    /**
     * Checks a step from pos in direction dir to new_pos, with pos -1 meaning a spawn. Edge checks
     * use the current cell: a tank at column 0 cannot go left, at column 7 or row 17 its 3x3 body
     * already touches the right or bottom edge.
     */
    private final boolean can(int pos, byte dir, int new_pos) {
        if (pos != -1) {
            if (pos % 10 == 0 && dir == LEFT_DIRECTION) {
                return false;
            }
            if (pos % 10 == 7 && dir == RIGHT_DIRECTION) {
                return false;
            }
            if (pos / 10 == 0 && dir == UP_DIRECTION) {
                return false;
            }
            if (pos / 10 == 17 && dir == DOWN_DIRECTION) {
                return false;
            }
        }
        // a new tank may not spawn on top of a player bullet
        if (pos == -1) {
            for (int i = 0; i < TANK_SIZE; i++) {
                if (GameField.getBrickType(new_pos + TANK_FIGURE[dir][i]) == GameFieldItem.BRICK_BULLET) {
                    return false;
                }
            }
        }
        // Any other tank whose top-left is within 2 columns and 2 rows of new_pos would overlap,
        // so the step is refused. With new_pos 44, a tank at 46 blocks it but one at 47 does not.
        int new_pos_x = new_pos % 10;
        int new_pos_y = new_pos / 10;
        for (int i = 0; i < bTankOpCount; i++) {
            int tank_pos_x = iTankOpPos[i] % 10;
            int tank_pos_y = iTankOpPos[i] / 10;
            if (iTankOpPos[i] != -1 && pos != iTankOpPos[i]
                    && GUtillMath.abs(tank_pos_x - new_pos_x) < 3
                    && GUtillMath.abs(tank_pos_y - new_pos_y) < 3) {
                return false;
            }
        }
        // Enemy moves and spawns keep the same distance from the player tank; the player's own
        // moves skip this check because pos equals iTankPos.
        if (pos != iTankPos) {
            int tank_pos_x = iTankPos % 10;
            int tank_pos_y = iTankPos / 10;
            if (GUtillMath.abs(tank_pos_x - new_pos_x) < 3 && GUtillMath.abs(tank_pos_y - new_pos_y) < 3) {
                return false;
            }

        }
        return true;
    }
}
