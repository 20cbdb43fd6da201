/**
 * Runs a shooter against descending rows: each cycle, updateState moves every field brick above
 * the player's row down one step and puts a random partial row on top, and a brick reaching the
 * player's row costs a life. The player sits in row sLast and steers with keyClicked. While
 * active, updateEvent fires a new bullet above the player on every call and moves each bullet up
 * to four steps, removing the first field brick it meets for a point. sLast grows higher with each
 * level and sScoreUp sets the points needed to finish it. Bullets live in iArrBulletPos as a
 * packed list ending in -1 entries.
 */
public class GameLogicShooter extends GameLogic
{
    protected static final byte BULLET_MAX = 40;
    protected static final byte BULLET_LAST = BULLET_MAX - 1;
    
    /**
     * With SCORE_UP_INC, these set the points needed per level, as 160 + 60 × (level - 1), so
     * level 3 needs 280.
     */
    protected static int SCORE_UP_MIN = 160;
    protected static int SCORE_UP_INC = 60;
    
    protected static final int    PLAYER_SIZE = 1;
    protected static final int    LIFE_MAX = 3;
    
    protected static final byte   SCORE_INC = 1;
    
    /**
     * A bullet's loop runs j from 0 to STEP_INC and reaches STEP_RES only when it ends without a
     * break, which means the bullet flew a full four steps without a hit.
     */
    protected static final byte STEP_INC = 3;
    protected static final byte STEP_RES = 4;
    
   protected final int[] iArrBulletPos = new int[BULLET_MAX];
   /**
    * A permutation of the columns 0 to 9, which placeLine shuffles by swapping and then takes the
    * first entries of.
    */
   protected final byte[] bArrLine = new byte[10];
   
   /**
    * Bounds passed to GUtillMath.rnd_to for how many bricks each new top row gets.
    */
   protected byte bRandomFrom;
   protected byte bRandomTo;
   
   /**
    * Points needed to finish the current level.
    */
   protected short sScoreUp = 0;   
   /**
    * First cell of the player's row, where bricks reaching it cost a life.
    */
   protected short sLast;
   
    public GameLogicShooter()
    {      
        super(PLAYER_SIZE, LIFE_MAX);
        
        for (byte i = 0; i < 10; i++)        
            bArrLine[i] = i;

        bRandomFrom = 5;
        bRandomTo = 10;
        
        // Makes the first key repeat use the same delay as later repeats, so a held key moves the
        // player at an even pace.
        firstKeydownDelay = repeatKeydownDelay;
    }
    
    public /*override*/void save() throws Exception 
    {
        super.save();
        
        GUtillIo.writeShort(sLast);
        GUtillIo.writeShort(sScoreUp);
        GUtillIo.writeArray(bArrLine);
        GUtillIo.writeArray(iArrBulletPos);
    }
    
    public /*override*/ void load() throws Exception
    {
        super.load();
        
        sLast = GUtillIo.readShort();
        sScoreUp = GUtillIo.readShort();
        GUtillIo.read(bArrLine);
        GUtillIo.read(iArrBulletPos);

        // Rebuilds the brick row just below the player's row, which placePlayer fills, from the
        // restored sLast.
        int rowBottom = sLast + 10;        
        
        GameFieldItem tempItem = new GameFieldItem();

        for (int i = 0; i < 10; i++)                  
        {
            tempItem.setData(0);
            tempItem.setBrickType(GameFieldItem.BRICK_FIELD);
            tempItem.updateState();
            GameField.getItem(rowBottom + i).setData(tempItem.data());
        }

        tempItem = null;
    }
    
    public final /*override*/ void updateLevel(int level)
    {
        
        // Each level moves the player's row up by 10, so level 1 gives 190 and level 5 gives 150,
        // leaving less room for the bricks to fall.
        sLast = (short)(200 - level * 10);        
        sScoreUp = (short)(SCORE_UP_MIN + SCORE_UP_INC * (level - 1));
        
        placePlayer();
                
    }
    
    public /*override*/ void updateState()
    {          
        if (active && canUpdate())
        {            
            // The scan runs from sLast - 1 down to 0, so a brick moved to a larger index lands on
            // a cell the scan has already passed and moves only once per tick.
            for (int i = sLast - 1; i >= 0; --i)
            {
                if (GameField.getBrickType(i) == GameFieldItem.BRICK_FIELD)
                {
                    GameField.setBrickType(i, GameFieldItem.BRICK_UNDEFINED);
                    
                     int next = i + GameField.step[GameField.STEP_DOWN];
                     // Each brick that crosses into the player's row takes a life by itself, so
                     // several can cost several lives in one tick.
                     if (next >= sLast)
                     {
                         lifeDecr();
                     }
                     else
                        GameField.setBrickType(next, GameFieldItem.BRICK_FIELD);               
                }
            }                        
            
            if (!gameover)
            {                                
                // The level check comes before placeLine, so the last tick of a level adds no new
                // row.
                if (CurrentScore >= sScoreUp)
                {
                    CurrentScore = 0;
                    gameup = true;
                    placePlayer();
                }
                else
                    placeLine(); 
            }
        }
    }
    
    public /*override*/ void keyClicked(int key)
    {                
        if (canUpdate())
        {                
            if (key == Engine.K_FIRE && !active)
            {
                active = true;
                
                int blink_pos = 0;                

                // Removes whatever was drawn in the cell above the player when the game starts.
                blink_pos = figure_pos[0] + GameField.step[GameField.STEP_UP];      
                
                GameField.setBrickType(blink_pos, GameFieldItem.BRICK_UNDEFINED);
            }
            
            if (active)
            {
                // Border flags of the player's cell, which stop moves past the left or right edge.
                byte[] border = GameField.border(figure_pos[0]);

                int blink_pos = 0;                

                if (key == Engine.K_LEFT)
                {
                    if (!(GUtillArray.contains(border, GameField.BORDER_LEFT))) // left wall
                    {
                        blink_pos = figure_pos[0] + GameField.step[GameField.STEP_UP];      
                        figure_pos[0]--;
                        
                        if (!active)
                        {
                            GameField.setBrickType(blink_pos, GameFieldItem.BRICK_UNDEFINED);
                            blink_pos = figure_pos[0] + GameField.step[GameField.STEP_UP];
                            GameField.setBrickType(blink_pos, GameFieldItem.BRICK_ENEMY_BULLET);
                        }
                    }
                }
                else if (key == Engine.K_RIGHT)
                {
                    if (!(GUtillArray.contains(border, GameField.BORDER_RIGHT))) // right wall
                    {
                        blink_pos = figure_pos[0] + GameField.step[GameField.STEP_UP];      
                        figure_pos[0]++;
                        
                        if (!active)
                        {
                            GameField.setBrickType(blink_pos, GameFieldItem.BRICK_UNDEFINED);
                            blink_pos = figure_pos[0] + GameField.step[GameField.STEP_UP];
                            GameField.setBrickType(blink_pos, GameFieldItem.BRICK_ENEMY_BULLET);
                        }
                    }
                }                         
            }
       }
    } 
    
    /**
     * Moves bullets first and then spawns a new one above the player, so the new bullet starts to
     * fly on the next call.
     */
    public /*override*/ boolean updateEvent()
    {   
        if (canUpdate() && active)    
        { 
            int j = 0;
            for (int i = 0; i < iArrBulletPos.length; i++)
            {
                int next = iArrBulletPos[i];
                
                // The loop tests the start cell and three cells above it, and ends at the cell
                // four steps up, whose contents are tested on the next call.
                for (j = 0; j <= STEP_INC; j++)
                {                    
                    if (next < 0) break; // don't process

                    if (GameField.getBrickType(next) != GameFieldItem.BRICK_FIELD)
                        next += GameField.step[GameField.STEP_UP];
                    else
                    {
                        GameField.setBrickType(next, GameFieldItem.BRICK_UNDEFINED);
                        
                        // Marks the destroyed cell as hot, and also the cell above it unless the
                        // hit was in the top row, where next - 10 would be off the field.
                        GameField.getItem(next).setIsHotBrick(true);
                        
                        if (next > 9)
                            GameField.getItem(next - 10).setIsHotOnceBrick(true);
                        
                        score += SCORE_INC;
                        CurrentScore += SCORE_INC;
                        break;
                    }
                }

                GameField.setBrickType(iArrBulletPos[i], GameFieldItem.BRICK_UNDEFINED);            
                     
                // Only a bullet that flew all four steps is kept, and one that hit a brick or ran
                // off the top is dropped.
                if (j == STEP_RES)
                {
                    iArrBulletPos[i] = next;                             
                    GameField.setBrickType(iArrBulletPos[i], GameFieldItem.BRICK_ENEMY_BULLET);
                }
                else
                {
                    iArrBulletPos[i] = -1;   
                    GUtillArray.moveOut(iArrBulletPos, i, BULLET_LAST);                    
                    if (iArrBulletPos[i] != -1) i--; // the next bullet, moved into slot i, moves this tick too
                }
            }

            int pos = figure_pos[0] + GameField.step[GameField.STEP_UP];        
            GUtillArray.insert(iArrBulletPos, pos, 0);
            GameField.setBrickType(pos, GameFieldItem.BRICK_ENEMY_BULLET);
        }

        return false;
    } 
    
   
    private final void placeLine()
    {
        // Shuffles the columns with ten random swaps and fills the first count of them in row 0,
        // so no column is filled twice.
        int count = GUtillMath.rnd_to(bRandomFrom, bRandomTo);
        
        for (int i = 0; i < 10; i++)
        {
            int index = GUtillMath.rnd(10);
            int index2 = GUtillMath.rnd(10);
            byte temp = bArrLine[index];
            bArrLine[index] = bArrLine[index2];
            bArrLine[index2] = temp;
        }
        
        GameFieldItem tempItem = new GameFieldItem();

        for (int i = 0; i < count; i++)    
        {
            tempItem.setData(0);
            tempItem.setBrickType(GameFieldItem.BRICK_FIELD);
            tempItem.updateState();
            GameField.getItem(bArrLine[i]).setData(tempItem.data());
        }

        tempItem = null;
    } 

 
    /**
     * Clears the field, fills the row under the player with bricks, and puts the blinking player
     * in a random column of row sLast.
     */
    protected /*override*/ void placePlayer()
    {        
        GameField.clear();        
        active = false;
        
        GUtillArray.fill(iArrBulletPos, -1);
                
        int rowBottom = sLast + 10;        
        
        for (int i = 0; i < 10; i++)
            GameField.setBrickType(rowBottom + i, GameFieldItem.BRICK_FIELD);               
        
        GameFieldItem tempItem = new GameFieldItem();
        tempItem.setBrickType(GameFieldItem.BRICK_FIGURE);
        tempItem.setIsHotBrick(true);
        tempItem.setIsBlinking(true);

        figure_pos[0] = sLast + GUtillMath.rnd(10);
        figure_elem[0] = tempItem.data(); 
    } 
}
