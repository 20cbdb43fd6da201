/**
 * Runs a snake game on the shared field: figure_pos holds the head at index 0 and body cells up to
 * iLast. Each step, triggered by updateState or a key press, tests the head against the border in
 * the direction of travel and against the body, then either costs a life, eats food and grows, or
 * moves by shifting figure_pos down one slot. Food sits in iFood, and a new cell is drawn whenever
 * it is -1. The level ends when growth brings iLast up to iLen, and then placePlayer and placeFood
 * start a new round.
 */
public final class GameLogicSnake extends GameLogic
{
    
    private static final int    LEN_MAX    = 30;
    private static final int    LEN_UP     = 12;
    private static final int    LEN_MIN    = 4;
    private static final int    LIFE_MAX   = 3;
    
    private static final byte   LEN_INC    = 1;
    private static final int    SCORE_INC  = 20;
    
    /**
     * Rows of three values: a key, the step it selects, and the opposite step, which that key
     * cannot turn into.
     */
    private static final byte MOVE[] = { 
    //key move stop
    Engine.K_LEFT, GameField.STEP_LEFT, GameField.STEP_RIGHT, 
    Engine.K_RIGHT, GameField.STEP_RIGHT, GameField.STEP_LEFT,
    Engine.K_UP, GameField.STEP_UP, GameField.STEP_DOWN, 
    Engine.K_DOWN, GameField.STEP_DOWN, GameField.STEP_UP
    };

    
    private static final int MOVE_COUNT = 4;
    private static final int MOVE_KEY = 0;
    private static final int MOVE_STEP = 1;
    private static final int MOVE_STOP = 2;
    private static final int MOVE_LEN = 3;

    /**
     * The current direction, as an index into GameField.step.
     */
    public int iStepCur = GameField.STEP_UP;    
    private int iFood = -1;      
    /**
     * Index of the tail in figure_pos, so the snake has iLast + 1 cells.
     */
    private int iLast = LEN_MIN - 1;
    /**
     * The value of iLast that ends the level.
     */
    private int iLen = 0;    
    private int iLevel = 1;
                    
    public GameLogicSnake()
    {
        super(LEN_MAX, LIFE_MAX);
                        
        // Lets fire act on the first key-down at once, with repeat steps every 50 afterwards.
        Engine.kIgnoreFirstKeyDownDelay[Engine.K_FIRE] = true;
        
        repeatKeydownDelay = 50;
    }

    protected final void save() throws Exception
    {
        super.save();
        GUtillIo.writeInt(iFood);
        GUtillIo.writeInt(iLen);
        GUtillIo.writeInt(iLast);
        GUtillIo.writeInt(iStepCur);
    }

    protected final void load() throws Exception
    {
        super.load(); 
        iFood = GUtillIo.readInt();
        iLen = GUtillIo.readInt();
        iLast = GUtillIo.readInt();
        iStepCur = GUtillIo.readInt();        
        // Puts the food brick back on the field at the restored cell.
        GameField.setBrickType(iFood, GameFieldItem.BRICK_ENEMY_BULLET);
    }

    public final /*override*/ void updateLevel(int level)
    {            
        // Turns the level into a zero-based growth value for placePlayer.
        iLevel = level - 1;
        placePlayer();
        placeFood();
    }    

    public final /*override*/ void updateState()
    {
        if (active && canUpdate())
        {
            if (iFood == -1)
                placeFood();

            // The next head cell, which is used only once the checks below pass.
            int posNext = figure_pos[0] + GameField.step[iStepCur];
            

            // The check uses the current head and direction, so a snake on the top row heading up
            // crashes before it can step off the field.
            if (checkCollision())
            {
                lifeDecr();
            }
            else 
            {                
                if (posNext == iFood)
                {
                    GameField.setBrickType(iFood, GameFieldItem.BRICK_UNDEFINED);
                    iFood = -1;                    
                    
                    // Shifting iLast + 1 entries moves the tail one slot further out as well, so
                    // the snake grows by one cell.
                    GUtillArray.moveIn(figure_pos, iLast + 1, 0);
                    figure_pos[0] = posNext;
                    
                    score += SCORE_INC;    

                    iLast += LEN_INC;                    
                    // At level 1, iLast starts at 3 and iLen is 12, so the ninth food ends the
                    // level, and every level needs nine foods.
                    if (iLast == iLen)
                    {
                        gameup = true;
                        
                        placePlayer();
                        placeFood();
                    }                
                    
                    // After a reset, this uses the new iLast, so it gives data to a slot that
                    // placePlayer has already set.
                    figure_elem[iLast] = snakeBodyData();
                }                
                else 
                {        
                    // Shifts entries 0 to iLast - 1 one slot out over the tail, which drops the
                    // old tail.
                    GUtillArray.moveIn(figure_pos, iLast, 0);                                           
                    figure_pos[0] = posNext;                    
                }
            }
            // Restarts the update timer, so a step made by a key press delays the next automatic
            // step.
            EGame.resetUpdateState();
        }
    }  
    
    /**
     * A key in the current direction steps at once, a turn that is not a reversal also steps at
     * once, and the opposite key is ignored.
     */
    public /*override*/ void keyClicked(int key)
    {       
        if (Engine.keyIsPressed(Engine.K_FIRE) && !active)
        {
            active = true;
        }        
        else if (canUpdate() && active)
        {
            if (key == Engine.K_FIRE)
            {
                updateState();
            }
            else
            {
                int index = 0;

                for (int i = 0; i < MOVE_COUNT; i++)
                {
                    index = MOVE_LEN * i;
                    int keyId = MOVE[index + MOVE_KEY];
                    int stepId = MOVE[index + MOVE_STEP];
                    int stepStopId = MOVE[index + MOVE_STOP];
                    
                    if (key == keyId) 
                    {
                        // Clears the held state so one press gives only one step.
                        Engine.kStates[key] = false;

                        if (iStepCur == stepId)
                        {
                            updateState();
                            return;
                        }
                        else if (iStepCur != stepStopId)
                        {
                            iStepCur = stepId;
                            updateState();
                            return;
                        }
                    }
                }
            }
        }
    }
    
    public final boolean updateEvent()
    {
        return false;
    } 
    
     // check border and self collisions of the head
    private final boolean checkCollision()
    {     
        // Flags for the edges the head touches, and only the edge in the direction of travel
        // counts.
        byte[] borders = GameField.border(figure_pos[0]);
        boolean result = false;
        
        // step collision
        switch (iStepCur)
        {
            case GameField.STEP_LEFT:
                if (GUtillArray.contains(borders, GameField.BORDER_LEFT)) result = true;
                break;
            case GameField.STEP_RIGHT:
                if (GUtillArray.contains(borders, GameField.BORDER_RIGHT)) result = true;
                break;
            case GameField.STEP_UP:
                if (GUtillArray.contains(borders, GameField.BORDER_TOP)) result = true;
                break;
            case GameField.STEP_DOWN:
                if (GUtillArray.contains(borders, GameField.BORDER_BOTTOM)) result = true;
                break;
                
            default:
                break;
        }        
        
        // self collision
        if (!result)
        {            
            // Compares the head only with body cells up to iLast, so free slots beyond it never
            // count.
            for (int i = 1; i <= iLast; i++)
            {
                if (figure_pos[i] == figure_pos[0])
                {
                    result = true;
                    break;
                }
            }    
        }
        
        return result;
    } 

    
    /**
     * Shared cache of the body brick data, where 0 means it has not yet been built.
     */
    private static int _snakeBodyBrickData = 0;
    
    private int snakeBodyData()
    {
        if (_snakeBodyBrickData == 0)
        {
            GameFieldItem item = new GameFieldItem();
            item.setBrickType(GameFieldItem.BRICK_FIGURE);            
            item.setMatrixBrickIndex(30);
            _snakeBodyBrickData = item.data();
            
            item = null;
        }
        
        return _snakeBodyBrickData;
    }
    

    /**
     * Sets length and limit from the level: level 3 gives iLen 14 and iLast 5, which is six cells.
     */
    protected final /*override*/ void placePlayer()
    {
        active = false;        
        int inc =  iLevel * LEN_INC;    
        iLen = LEN_UP + inc;        
        iLast = LEN_MIN + inc - 1;

        // Only the head gets a cell here, and the body entries stay at -1 until moves shift real
        // cells into them, so the body unrolls from the head.
        GUtillArray.fill(figure_pos, -1);               
        
        int first = GameField.last_row; // bottom row

        do 
        {
            figure_pos[0] = first + 1 + GUtillMath.rnd(GameField.width - 2); // keep off the side columns
        } while (figure_pos[0] == iFood);
           
        iStepCur = GameField.STEP_UP;
        
        for (int i = 1; i <= iLast; i++)
            figure_elem[i] = snakeBodyData();

        GameFieldItem tempItem = new GameFieldItem();
        tempItem.setBrickType(GameFieldItem.BRICK_FIGURE);
        tempItem.setIsBlinking(true);
        tempItem.setIsHotBrick(true);

        figure_elem[0] = tempItem.data();
        
        tempItem = null;      
    } 
    
    private final void placeFood()
    {
        int rand = 0;

        iFood = -1;

        // Keeps drawing random cells until one is not in figure_pos, so food never lands on the
        // snake.
        while (iFood == -1) 
        {
            rand = GUtillMath.rnd(GameField.size);

            if (!(GUtillArray.contains(figure_pos, rand)))
                iFood = rand;
        }

        GameField.setBrickType(iFood, GameFieldItem.BRICK_ENEMY_BULLET);
        GameField.getItem(iFood).setIsBlinking(true);
    }      
}
