/**
 * Runs a vertical racing shooter: the player's seven-brick car sits in the bottom rows and moves
 * sideways, while enemy cars scroll down from the top between side walls that scroll with them.
 * updateEvent reads held keys to steer and fire. updateState moves both kinds of bullets on every
 * tick, but only on every fifth tick scrolls the walls, moves and spawns enemies, lets enemies
 * fire and adds score. iEnemyPos and iBulletOpPos share slot indexes, so each enemy owns at most
 * one bullet. A hit on the car calls showCollision, which starts a short animation counted in
 * bShowCollision that ends in lifeDecr. load and save must read and write the same fields in the
 * same order.
 */
public class GameLogicShootRacing extends GameLogic
{
           
    /**
     * CAR_SIZE is also the brick count of ENEMY_FIGURE, so the loops that draw, clear or test
     * enemies use it as well.
     */
    private static final byte CAR_SIZE = 7;
    
    private static final int LIFE_MAX = 3;
    

    private static final byte BULLET_MAX = 2;
    /**
     * Player bullet cells on the field, with -1 marking a free slot, so at most two player bullets
     * fly at once.
     */
    private int[] iBulletPos = new int[BULLET_MAX];
    /**
     * Counts the free slots, where 0 means both bullets are in flight and firing must wait.
     */
    private byte bBulletsAvailable()
    {
        byte result = 0;
        for (int i = 0; i < iBulletPos.length; i++)
            if (iBulletPos[i] == -1)
                result++;
        return result;        
    }
    /**
     * Takes the first free slot, and returns false without changing anything when none is free.
     */
    private boolean addBullet(int pos)
    {
        for (int i = 0; i < iBulletPos.length; i++)
            if (iBulletPos[i] == -1)
            {
                iBulletPos[i] = pos;
                return true;
            }
        return false;       
    }
    
    
    /**
     * Counts updateState ticks from 0 to 4, and the slow phase of walls, enemies and score runs
     * only when it passes 3.
     */
    private byte gameStateUpdate = 0;
       

    private static final byte ENEMY_MAX = 3;
    /**
     * Bound handed to GUtillMath.rnd, where an enemy fires only on a draw of 0, so a smaller bound
     * makes enemies fire more often.
     */
    private byte shoot_probability;
    /**
     * Index i holds the bullet of enemy slot i, which limits each enemy to one live bullet.
     */
    private int[] iBulletOpPos = new int[ENEMY_MAX];
    
    private static final byte SCORE_INC = 10;
    private static final int SCORE_UP = 500;
    
    /**
     * Offsets from iCarPos on a ten-wide field, so at iCarPos 0 the car fills rows 16 to 19 and
     * columns 1 to 3, and at iCarPos 5 it fills columns 6 to 8, which keeps it off the wall
     * columns 0 and 9.
     */
    private static final int[] CAR_FIGURE = 
    {  
             162,
        171, 172, 173,
             182,
        191,      193
    };
    
    /**
     * Offsets from an enemy's top-left cell, three columns wide and four rows tall, so a spawn
     * position of 1 to 6 keeps enemies inside columns 1 to 8.
     */
    private static final int[] ENEMY_FIGURE = 
    { 
       0,   2,  
       11,  
       20,  21, 22, 
       31
    };
    
    private int iCarPos;
    private byte bSideWall;
    private int[] iEnemyPos = new int[ENEMY_MAX];
    /**
     * Countdown of enemy phases until the next spawn attempt.
     */
    private byte bEnemyRespawn = 0;
    /**
     * currentStep must pass this value before the time bonus is paid, so score comes every ninth
     * slow phase.
     */
    private static final int scoreStep = 7;
    
    public GameLogicShootRacing()
    {
        super(CAR_SIZE, LIFE_MAX);
    }
    /**
     * Fields must be read in exactly the order save writes them, or every later value is shifted.
     */
    protected void load() throws Exception
    {
        super.load();
        iCarPos = GUtillIo.readInt();
        bSideWall = GUtillIo.readByte();
        bShowCollision = GUtillIo.readByte();
        gameStateUpdate = GUtillIo.readByte();
        bEnemyRespawn = GUtillIo.readByte();
        iBulletPos = GUtillIo.readIntArray();
        iBulletOpPos = GUtillIo.readIntArray();
        iEnemyPos = GUtillIo.readIntArray();
        shoot_probability = GUtillIo.readByte();
    }
    
    protected void save() throws Exception
    {
        super.save();
        GUtillIo.writeInt(iCarPos);
        GUtillIo.writeByte(bSideWall);
        GUtillIo.writeByte(bShowCollision);
        GUtillIo.writeByte(gameStateUpdate);
        GUtillIo.writeByte(bEnemyRespawn);

        GUtillIo.writeIntArray(iBulletPos);
        GUtillIo.writeIntArray(iBulletOpPos);
        GUtillIo.writeIntArray(iEnemyPos);
        GUtillIo.writeByte(shoot_probability);        
    }
    
    /**
     * Rebuilds figure_pos from CAR_FIGURE and iCarPos, and if any new cell already holds an enemy
     * brick, it starts the crash at once.
     */
    private final void updatePlayer()
    {
        boolean lifedecr = false;
        
        for (int i = 0; i < CAR_SIZE; i++)
        {
            figure_pos[i] = CAR_FIGURE[i] + iCarPos;
            if (GameField.getBrickType(figure_pos[i]) == GameFieldItem.BRICK_ENEMY)
                lifedecr = true;
        }

        if (lifedecr)
            showCollision();
    }
    
    /**
     * Resets a round, and is called both at a level change and after the score bonus in
     * updateState.
     */
    protected /*override*/ void placePlayer()
    {        
        currentStep = 0;
        
        for (int i = 0; i < iBulletPos.length; i++)
            iBulletPos[i] = -1;
        
        // Level 1 gives 9 and level 5 gives 9 - 2 = 7, so enemies fire more often at higher
        // levels.
        shoot_probability = (byte)(9 - (EGame.iLevel - 1) / 2);
        
        GameField.clear();
        active = false;
        
        // The range 0 to 5 matches the limits used for steering in updateEvent.
        iCarPos = (byte)GUtillMath.rnd(6);
        for (int i = 0; i < figure_elem.length; i++)
        {
            figure_elem[i] = GameFieldItem.playerBrickData();
        }

        GUtillArray.fill(iEnemyPos, -1); 
        GUtillArray.fill(iBulletOpPos, -1);
        GUtillArray.fill(iBulletPos, -1);
        
        gameStateUpdate = 0;
        // An enemy first appears on the third enemy phase, once this countdown reaches 0.
        bEnemyRespawn = 2;
        
        updatePlayer();
    } 
    
    /**
     * Tests the enemy figure at pos and one row lower too, because the next move shifts every
     * enemy down by 10.
     */
    private final boolean canPlace(int pos)
    {
        for (int i = 0; i < CAR_SIZE; i++)
        {
            if (GameField.getBrickType(pos + ENEMY_FIGURE[i]) == GameFieldItem.BRICK_ENEMY ||
                GameField.getBrickType(pos + ENEMY_FIGURE[i]+ 10) == GameFieldItem.BRICK_ENEMY)
            {
                return false;
            }
        }
        
        return true;
    }

    /**
     * Moves every live enemy down one row, and then perhaps spawns one new enemy.
     */
    private final void updateEnemies()
    {
        boolean lifedecr = false;
        
        for (int i= 0; i < ENEMY_MAX; i++)
        {
            if (iEnemyPos[i] != -1)
            {
                // The descending order matters because the figure overlaps itself one row down:
                // going upward, offset 2 would paint cell 21 and offset 4 would then clear it, and
                // offset 6 would likewise erase cell 31, leaving a gap in the enemy.
                for (int j = 6; j >= 0; j--)
                {
                    GameField.setBrickType(iEnemyPos[i] + ENEMY_FIGURE[j], GameFieldItem.BRICK_UNDEFINED);
                    GameField.setBrickType(iEnemyPos[i] + 10 + ENEMY_FIGURE[j], GameFieldItem.BRICK_ENEMY);
                }
                iEnemyPos[i] += 10;
                // An enemy leaving the field also frees its bullet slot, so a slot never holds a
                // bullet without an owner.
                if (iEnemyPos[i] > GameField.size)
                {
                    iEnemyPos[i] = -1;    
                    iBulletOpPos[i] = -1;
                }            
            }
            
            if (lifedecr)
            {
                showCollision();
                break;                
            }
        }
            
        
        
        // On a spawn phase, the first free slot whose random column passes canPlace gets the new
        // enemy, and if it fails, the next free slot tries a fresh column.
        if (bEnemyRespawn <= 0)
        {
            
            for (int i = 0; i < ENEMY_MAX; i++)
            {
                if (iEnemyPos[i] == -1)
                {
                    int pos = GUtillMath.rnd(6) + 1;
                    if (canPlace(pos))
                    {
                        iEnemyPos[i] = pos;
                        for (int j = 0; j < CAR_SIZE; j++)
                        {
                            GameField.setBrickType(iEnemyPos[i] + ENEMY_FIGURE[j], GameFieldItem.BRICK_ENEMY);
                        }
                        break;
                    }
                }            
            }

            // The countdown restarts at 4 whether or not a spawn succeeded, so spawns happen at
            // most every fifth enemy phase.
            bEnemyRespawn = 4;
            
        }
        else
            bEnemyRespawn--;
    }
    
    public void keyClicked(int key)
    {   
        if (key == Engine.K_FIRE && !active)
        {
            active = true;
            // Clears the fire state so the press that starts the game does not also fire a bullet
            // in updateEvent.
            Engine.kStates[Engine.K_FIRE] = false;
        }
    }
    
    /**
     * Reads held key states instead of clicks, so steering repeats while a key is held, with left
     * taking priority over right.
     */
    public /*override*/ boolean updateEvent()
    {
        
        if (active && bShowCollision == 0)
        {
            if (Engine.kStates[Engine.K_LEFT])
            {
                if (iCarPos > 0)
                {  
                    iCarPos--;
                    updatePlayer();
                }
            }
            else if (Engine.kStates[Engine.K_RIGHT])    
            {
                if (iCarPos < 5)
                {
                    iCarPos++;                    
                    updatePlayer();
                }
            }

            if (Engine.kStates[Engine.K_FIRE])
            {
                if (bBulletsAvailable() != 0)
                {
                    // Clearing the key state means each press fires only one bullet.
                    Engine.kStates[Engine.K_FIRE] = false;            
                    // The bullet starts one row above the car's top brick, so at iCarPos 2 it
                    // appears at 162 + 2 - 10 = 154.
                    addBullet(iCarPos + CAR_FIGURE[0] - 10);
                }
            }
        }   
        return false;
    } 
    
    /**
     * Finds the live enemy that has a brick at pos, gives SCORE_INC, and erases that enemy and
     * frees its slot.
     */
    private boolean killEnemy(int pos)
    {
        for (int i = 0; i < ENEMY_MAX; i++)
        {
            if (iEnemyPos[i] != -1)
                for (int j = 0; j < CAR_SIZE; j++)
                {
                    if (iEnemyPos[i] + ENEMY_FIGURE[j] == pos)
                    {
                        score += SCORE_INC;
                        CurrentScore += SCORE_INC;
                        for (int q = 0; q < CAR_SIZE; q++)
                            GameField.setBrickType(iEnemyPos[i] + ENEMY_FIGURE[q], GameFieldItem.BRICK_UNDEFINED);
                        iEnemyPos[i] = -1;
                        return true;
                    }
                }
        }
        return false;
    }
    
    /**
     * Starts the crash if bulletpos is one of the car's seven cells.
     */
    private boolean killPlayer(int bulletpos)
    {
        for (int i = 0; i < CAR_SIZE; i++)
        {
            if (iCarPos + CAR_FIGURE[i] == bulletpos)
            {
                showCollision();
                return true;
            }
        }
        return false;
    }
    
    public /*override*/ void updateLevel(int level)
    {
        placePlayer();
        bSideWall = 1;
        bShowCollision = 0;
    }
    
    private int currentStep = 0;
    
    /**
     * On each allowed tick, it either advances the crash animation or runs the normal play step.
     */
    public /*override*/ void updateState()
    {
        if (active && canUpdate())
        {
            if (bShowCollision != 0)
            {
                // bShowCollision counts each tick up to 4, and only then is a life taken and play
                // resumed.
                if (bShowCollision == 4)
                {    
                    bShowCollision = 0;
                    lifeDecr();
                }    
                else    
                    bShowCollision++;
            }
            else
            {                   
                // enemy bullets move
                for (int i = 0; i < iBulletOpPos.length; i++)
                {
                    if (iBulletOpPos[i] != -1)
                    {
                        GameField.setBrickType(iBulletOpPos[i], GameFieldItem.BRICK_UNDEFINED);
                        // An enemy bullet in row 19, the bottom row, leaves the field.
                        if (iBulletOpPos[i] / 10  == 19)
                        {
                            iBulletOpPos[i] = -1;
                        }
                        else
                        {
                            iBulletOpPos[i] += 10;
                            // An enemy bullet that hits the car or moves into an enemy's bricks
                            // ends there and is not drawn.
                            if (!killPlayer(iBulletOpPos[i]) && !(GameField.getBrickType(iBulletOpPos[i]) == GameFieldItem.BRICK_ENEMY))
                                GameField.setBrickType(iBulletOpPos[i], GameFieldItem.BRICK_ENEMY_BULLET);
                            else
                                iBulletOpPos[i] = -1;
                        }
                    }
                }            

                // player bullets move
                for (int i = 0; i < iBulletPos.length; i++)
                {
                    if (iBulletPos[i] != -1)
                    {
                        GameField.setBrickType(iBulletPos[i], GameFieldItem.BRICK_UNDEFINED);
                        // This first check cancels a player bullet and an enemy bullet that are
                        // already in the same cell.
                        for (int j = 0; j < iBulletOpPos.length; j++)
                        {
                            if (iBulletOpPos[j] == iBulletPos[i])
                            {
                                iBulletPos[i] = -1;
                                iBulletOpPos[j] = -1;
                            }
                        }

                        if (iBulletPos[i] == -1) continue;

                        // A bullet in row 0 leaves the field from the top.
                        if (iBulletPos[i] / 10 == 0)
                        {
                            iBulletPos[i] = -1;
                        }
                        else
                        {
                            iBulletPos[i] -= 10;
                            
                            if (killEnemy(iBulletPos[i]))
                                iBulletPos[i] = -1;
                            else
                            {
                                GameField.setBrickType(iBulletPos[i], GameFieldItem.BRICK_UNDEFINED);
                                
                                // This second check catches bullets that swapped cells this tick,
                                // since the enemy bullets have already moved down into the cell
                                // this one just entered.
                                for (int j = 0; j < iBulletOpPos.length; j++)
                                {
                                    if (iBulletOpPos[j] == iBulletPos[i])
                                    {
                                        iBulletOpPos[j] = -1;
                                        iBulletPos[i] = -1;
                                    }
                                }                                
                                
                                if (iBulletPos[i] != -1)
                                    GameField.setBrickType(iBulletPos[i], GameFieldItem.BRICK_BULLET);
                            }                                
                        }
                    }
                }
                            
                    
                if (gameStateUpdate > 3)
                {
                    // scroll the side walls down
                    for (int i = 19; i >= 1; i--)
                    {
                        GameField.setBrickType(i * 10, GameField.getBrickType(i * 10 - 10));
                        GameField.setBrickType(i * 10 + 9, GameField.getBrickType(i * 10 - 1));
                    }
                    
                    
                    // bSideWall runs 1, 2, 3, so the top of each wall gets a brick, a brick and
                    // then a gap, which makes the walls look as if they scroll.
                    if (bSideWall != 3)
                    {
                        GameField.getItem(0).setData(GameFieldItem.fieldBrickData());
                        GameField.getItem(9).setData(GameFieldItem.fieldBrickData());
                        bSideWall++;
                    }
                    else
                    {
                        GameField.setBrickType(0, GameFieldItem.BRICK_UNDEFINED);
                        GameField.setBrickType(9, GameFieldItem.BRICK_UNDEFINED);
                        bSideWall = 1;
                    }
                    
                    updateEnemies();
                    
                    for (int i = 0; i < ENEMY_MAX; i++)
                    {
                        boolean shoot = GUtillMath.rnd(shoot_probability) == 0;
                        
                        if (iEnemyPos[i] != -1 
                                && shoot 
                                && iBulletOpPos[i] == -1)
                        {
                            // Offset 41 is one row below the enemy's lowest brick at offset 31, in
                            // the same column.
                            iBulletOpPos[i] = iEnemyPos[i] +  41;                          
                            GameField.setBrickType(iBulletOpPos[i], GameFieldItem.BRICK_ENEMY_BULLET);
                        }
                    }
                    
                    // This catches enemies that moved into the car, which updatePlayer only checks
                    // when the car moves.
                    if (checkCollision())
                        showCollision();
                    
                    // currentStep counts 0 to 8, so every ninth slow phase adds SCORE_INC.
                    if (currentStep > scoreStep)
                    {
                        currentStep = 0;
                        score += SCORE_INC;
                        CurrentScore += SCORE_INC;
                    }
                    else
                        currentStep++;
                    
                    // Reaching 500 points gives a bonus of 200, clears CurrentScore, flags gameup
                    // and restarts the round.
                    if (CurrentScore >= SCORE_UP)
                    {
                        score += SCORE_INC * 20;
                        CurrentScore = 0;
                        gameup = true;
                        placePlayer();
                    }
                    gameStateUpdate = 0;
                }
                else
                    gameStateUpdate++;
            }
        }
    }
    
    /**
     * Erases the car, marks its figure slots as empty, and hands the crash position to
     * collisionAtPos.
     */
    private final void showCollision()
    {
        int i = 0;
        for (i = 0; i < CAR_SIZE; i++)
        {
            GameField.getItem(CAR_FIGURE[i] + iCarPos).setData(0);
            figure_pos[i] = -1;
            figure_elem[i] = 0;
        }

        // Offset 161 is the top-left cell of the car's three-column box, one column left of its
        // top brick at 162.
        collisionAtPos(iCarPos + 161);
    }
    
    protected boolean checkCollision()
    {
        for (int i = 0; i < CAR_SIZE; i++)
            if (GameField.getBrickType(CAR_FIGURE[i] + iCarPos) == GameFieldItem.BRICK_ENEMY)
                return true;
        return false;
    }
}
