/**
 * Base state for a grid game: score, a life counter shown in a boolean info panel, and the current
 * figure as parallel position and element arrays. Both constructors size the figure arrays and
 * call clear, which resets everything unless gameup is set. save and load write and read the same
 * fields in the same order, so both must change together. updateKeys turns held keys into
 * keyClicked calls, paced by first-press and repeat delays, and lifeDecr either ends the game or
 * calls placePlayer; the other overridable hooks do nothing here.
 */
public abstract class GameLogic {
    protected int                  score = 0;
    protected int                  CurrentScore = 0;
    public boolean                 active;
    protected boolean                gameover;
    public boolean                gameup;  // next level
    
    public static final int        INFO_H = 4;
    public static final int        INFO_LEN = INFO_H * 4;
    
    /**
     * Offsets into a field 10 cells wide that together cover a 4x4 box: this set is the two
     * diagonals (0, 11, 22, 33 and 3, 12, 21, 30), the clean set is the other eight cells.
     */
    protected static final int[] COLLISION_FIGURE = {0, 3, 11, 12, 21, 22, 30, 33};
    protected static final int[] COLLISION_CLEAN_FIGURE = { 1, 2, 10, 13, 20, 23, 31, 32};    
    
    protected final boolean[] info;
    
    protected int[] figure_pos, figure_elem;
    
    private int     life_max;
    protected int   life = 0;
    
    public int      firstKeydownDelay = 90;
    public int      repeatKeydownDelay = 20;
    private long    lLastKeyPressedTime            = 0;
    
    public boolean fillOnSpeedUp = false;
    
    public void updateLevel(int level) { }
    
    protected byte bShowCollision                        = 0;
    
    public GameLogic(int figureSize, int lifeMax) {
        // Only this constructor sets the shared static flag, so it affects every GameFieldItem;
        // the other constructor leaves it as it was.
        GameFieldItem.TRAIN_HIGHLIGHT_FIRST = true;
        
        info = new boolean[INFO_LEN];
        
        figure_pos = new int[figureSize];
        figure_elem = new int[figureSize];
        
        life_max = lifeMax;
        
        clear();
    }

    public GameLogic(int figureSize) {
        info = new boolean[INFO_LEN];
        
        figure_pos = new int[figureSize];
        figure_elem = new int[figureSize];
        
        // по умолчанию, в игре нет объектов, имеющих "жизни".
        life_max = 0; 
        
        clear();
    }
    
    protected final void clear() {
        // While gameup is set, clear changes nothing, so score, lives and the info panel carry
        // over to the next level.
        if (!gameup) {
            GUtillArray.fill(info, false);
            GUtillArray.fill(figure_pos, -1);
            GUtillArray.fill(figure_elem, 0);
            
            updateLifeInfo();
            
                       
            gameover                                = false;
            gameup                                    = false;
            active                                    = false;
            score                                    = 0;
            CurrentScore                            = 0;
            
            // Lives return to life_max; with the one-argument constructor that is 0, so the panel
            // is left untouched.
            life = life_max;
            updateLifeInfo();
            
            EGameView.bBackgroundIsInvalid        = true;                        
        
        }

    }
    
    /**
     * Writes life, score, CurrentScore, info, the figure length, then both figure arrays; load
     * must read them back in exactly this order.
     */
    protected void save() throws Exception {
        GUtillIo.writeInt(life);
                        
        GUtillIo.writeInt(score);
        GUtillIo.writeInt(CurrentScore);
        
        GUtillIo.writeBooleanArray(info);
        
        GUtillIo.writeInt(figure_pos.length);
        GUtillIo.writeArray(figure_pos);
        GUtillIo.writeArray(figure_elem);
    }
    
    protected void load() throws Exception {
        gameover                    = false;
        gameup                      = false;
        active                      = false;
    
        life = GUtillIo.readInt();
                
        score = GUtillIo.readInt();
        CurrentScore = GUtillIo.readInt();        
        
        GUtillIo.readBooleanArray(info);
        
        int len                     = GUtillIo.readInt();
        
        // The arrays are replaced with ones of the saved length, so after load the figure size
        // comes from the save, not the constructor.
        figure_pos                  = GUtillIo.readIntArray(len);
        figure_elem                 = GUtillIo.readIntArray(len);
    }
    
    protected final boolean canUpdate() {
        return !gameover && !gameup;
    }
    
    protected final void lifeDecr() {
        // With life already 0, nothing is decremented and the game ends at once, e.g. on any call
        // when life_max is 0.
        if (life >= 1) {
            life--;
            
            updateLifeInfo();
        }
        
        if (life == 0) {
            gameover = true;
        } else {
            placePlayer();
        }
        
        EGameView.bBackgroundIsInvalid = true;
    }
    
    protected void placePlayer() { }
    
    public void updateState() { }
    
    /**
     * Обновить только клавиши.
     */
    public void updateKeys() {
        boolean keyWasUsed = false;
        // перебор всех клавиш
        for (int currentKey = 0; currentKey < Engine.KEY_LENGTH; currentKey++) {
            if (Engine.keyIsPressed(currentKey)) {
                boolean delayPassed = false;
                // The first repeat of a key that is not flagged to skip it waits firstKeydownDelay
                // (90 ms by default); later repeats wait repeatKeydownDelay (20 ms). The timestamp
                // is shared by all keys.
                if (Engine.kPressedCount[currentKey] < 2 && !Engine.kIgnoreFirstKeyDownDelay[currentKey]) 
                    delayPassed = (lLastKeyPressedTime + firstKeydownDelay < System.currentTimeMillis());
                else 
                    delayPassed = (lLastKeyPressedTime + repeatKeydownDelay < System.currentTimeMillis());

                if (delayPassed) {        
                    keyClicked(currentKey);
                    
                    // The press count stops at 254.
                    if (Engine.kPressedCount[currentKey] < 254) Engine.kPressedCount[currentKey]++;
                    
                    keyWasUsed = true;
                }
            }
        }
        // Set once after the loop, so every key fired in this poll restarts the same delay.
        if (keyWasUsed) lLastKeyPressedTime = System.currentTimeMillis();
    }
    
    protected void collisionAtPos(int pos) {
        // поле шириной 10; фигура столкновения 4x4 должна поместиться целиком
        int x = pos % 10;
        int y = pos / 10;
        // Clamping keeps the 4x4 box in range, e.g. pos 199 gives x 9 to 6 and y 19 to 16, so pos
        // 166 and the furthest cell is 166 + 33 = 199.
        if (x > 6)
            x = 6;
        if (y > 16)
            y = 16;
        pos = x + 10*y;
        int i = 0;
        for (i = 0; i < COLLISION_FIGURE.length; i++) {
            GameField.getItem(COLLISION_FIGURE[i] + pos).setBrickType(GameFieldItem.BRICK_FIELD);
            GameField.getItem(COLLISION_FIGURE[i] + pos).setIsBlinking(true);
            GameField.getItem(COLLISION_FIGURE[i] + pos).setIsHotBrick(true);
        }
        for (i = 0; i < COLLISION_CLEAN_FIGURE.length; i++) {
            GameField.getItem(COLLISION_CLEAN_FIGURE[i] + pos).setBrickType(GameFieldItem.BRICK_UNDEFINED);
        }

        bShowCollision++;
    }

    /** обработка нажатия клавиши. */
    public void keyClicked(int key) { }
    
    public boolean updateEvent() {
        return false;
    }
    
    private final void updateLifeInfo() {
        if (life_max > 0) {
            // With INFO_H 4 this sets info[12], info[8], info[4], info[0] for i = 1..4; life 2
            // lights 12 and 8 and clears 4 and 0.
            for (int i = 1; i <= INFO_H; i++)
                info[INFO_LEN-i*INFO_H] = i <= life;
        }
    }
}
