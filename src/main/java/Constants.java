/**
 * Gathers the fixed values the rest of the program shares: resource paths, sprite indices, game
 * ids with their field size and per-speed delay table, text ids, UI screen, action and
 * availability codes, and the menu item table. The tables are tied together by index. A game id
 * picks a row of GAME_DELAY and a slot in the game-name row of dMenuItemParamText. An ITEM_
 * constant picks a row of dMenuItem, and that row points back to text, action, UI and parameter
 * constants. Renumbering any group means checking every table indexed by it.
 */
public final class Constants {
    //images
        //media files
    public static final String  CM_GAME                 = "/frm";       //media: sliding menu

        //ui images and text
    public static final String IMG_HEADER               = "/uih";
    public static final String IMG_ARROWS               = "/uia";
    public static final String IMG_BACKGROUND           = "/uib";
    public static final String TEXT_FILE                = "/tt";        //text file begin
    public static final String TEXT_FONT                = "/tf";        //font file begin

        //sounds
    public static final String[] SOUND_FILES             = {"/Tetris"};  //file names
    /**
     * Parallel to SOUND_FILES: entry i is the loop count for SOUND_FILES[i], so both arrays must
     * keep the same length and order; here the single sound gets 666.
     */
    public static final int[] SOUND_LOOP                 = {666};        //loop counts
    
    //MATRIX
    public static final int MatrixSkin                                  = 3;
    public static final int G_OFFSET                                    = 2;

    public static final int SUB_BRICK_EMPTY                             = 0; //[0..24) - PICTURES

    public static final int SUB_BRICK_FULL                              = 1;

    /**
     * The seven border pieces occupy one block, 2 to 8, right after the two brick states.
     */
    public static final int SUB_BORDER_DOWN_LEFT                        = 2;

    public static final int SUB_BORDER_UP                               = 3;

    public static final int SUB_BORDER_DOWN                             = 4;
    
    public static final int SUB_BORDER_DOWN_RIGHT                       = 5;
    
    public static final int SUB_BORDER_UP_LEFT                          = 6;
    
    public static final int SUB_BORDER_UP_RIGHT                         = 7;
    
    public static final int SUB_BORDER_RIGHT                            = 8;

    /**
     * The caption pieces 9 to 13 follow the borders; inserting a piece anywhere before them shifts
     * every later index, including the digits.
     */
    public static final int SUB_TEXT_SPEED                              = 9;

    public static final int SUB_TEXT_SCORE                              = 10;
    
    public static final int SUB_TEXT_LEVEL                              = 11;

    public static final int SUB_TEXT_PAUSE                              = 12;

    public static final int SUB_TEXT_HISCORE                            = 13;
    
    /**
     * The digits 0 to 9 are contiguous, so a digit d maps to SUB_NUMBER_0 + d; for example 7 gives
     * 14 + 7 = 21, which is SUB_NUMBER_7.
     */
    public static final int SUB_NUMBER_0                                = 14;
    
    public static final int SUB_NUMBER_1                                = 15;
    
    public static final int SUB_NUMBER_2                                = 16;
    
    public static final int SUB_NUMBER_3                                = 17;
    
    public static final int SUB_NUMBER_4                                = 18;
    
    public static final int SUB_NUMBER_5                                = 19;
    
    public static final int SUB_NUMBER_6                                = 20;
    
    public static final int SUB_NUMBER_7                                = 21;
    
    public static final int SUB_NUMBER_8                                = 22;
    
    public static final int SUB_NUMBER_9                                = 23;
    
    /**
     * Placed directly after SUB_NUMBER_9, so it lies outside the digit run 14..23 and is never
     * produced by SUB_NUMBER_0 + d for a single digit.
     */
    public static final int SUB_NUMBER_EMPTY                            = 24;

    /**
     * Indices 25 to 28 continue the same numbering past the blank digit.
     */
    public static final int SUB_GRADIENT                                = 25;

    public static final int SUB_MENU                                    = 26;

    public static final int SUB_PLAY                                    = 27;

    public static final int SUB_PAUSE                                   = 28;

    //GAMES
        //constants
    public static final byte GAME_TETRIS                                = 0;
    /**
     * Game ids run from 0 without gaps, which lets them serve directly as row indices in
     * GAME_DELAY and as positions in dMenuItemParamText row 1.
     */
    public static final byte GAME_SNAKE                                 = 1;
    public static final byte GAME_ARCANOID                              = 2;
    public static final byte GAME_SHOOTER                               = 3;
    public static final byte GAME_TENNIS                                = 4;
    public static final byte GAME_RACING                                = 5;
    public static final byte GAME_CYCLE_TETRIS                          = 6;
    public static final byte GAME_FILLING_SHOOTER                       = 7;
    public static final byte GAME_CYCLE_ARCANOID                        = 8;
    public static final byte GAME_BRODILKA                              = 9;
    public static final byte GAME_TANKS                                 = 10;
    public static final byte GAME_PENTIS                                = 11;
    public static final byte GAME_IDENTIX                               = 12;
    public static final byte GAME_BARRIER_RACING                        = 13;
    public static final byte GAME_SHOOTER_RACING                        = 14;
    /**
     * One past the last game id (GAME_SHOOTER_RACING is 14), so valid ids are 0..14. GAME_DELAY
     * has exactly GAME_COUNT rows in this id order, each with 15 entries, the same as SPEED_MAX;
     * for instance GAME_DELAY[GAME_ARCANOID][0] is 230 and that row ends at 35. In most rows the
     * values shrink from first to last entry.
     */
    public static final byte GAME_COUNT                                 = 15;
        //dimentions
    public static final byte GAME_W                                     = 10;
    /**
     * GAME_H also fixes LEVEL_MAX as GAME_H - 5, which gives 15; changing the height changes the
     * bound stored in the Level row of dMenuItem.
     */
    public static final byte GAME_H                                     = 20;
        //level
    public static final byte LEVEL_MAX                                  = GAME_H - 5;
        //speed
    public static final byte SPEED_MAX                                  = 15;
        //states
    public static final int STATE_GAME                                  = 0;
    public static final int STATE_PAUSE                                 = 1;
    public static final int STATE_OPENING                               = 2;
    public static final int STATE_CLOSING                               = 3;
    public static final int BLINK_DELAY                                 = 100;
    public static final int BLINK2_DELAY                                = 300;
    public static final int DELAY_STATE_MAX                             = 700;
    public static final int DELAY_DECR                                  = 40;
        //states to event
    public static final int DELAY_STATE_TO_EVENT                        = 1000;

    /**
     * Each row holds three values and pairs by index with the same row of GRADIENT_BOTTOM, so both
     * tables must keep five rows in the same order; row 0 here is {243, 221, 159} against {190,
     * 174, 129} below.
     */
    public static final int [][] GRADIENT_TOP      =    {
                                                               {243, 221, 159},
                                                               {28, 10, 13},
                                                               {10, 17, 69},
                                                               {0, 0, 0},
                                                               {100, 4, 255}
                                                             };

    /**
     * Must match GRADIENT_TOP row for row and value for value in shape; every entry in both tables
     * lies within 0..255.
     */
    public static final int [][] GRADIENT_BOTTOM   =    {
                                                               {190, 174, 129},
                                                               {16, 9, 0},
                                                               {2, 2, 10},
                                                               {0, 16, 0},
                                                               {255, 255, 255}
                                                             };


        // Game Update Delay

    public static final int [][] GAME_DELAY = {
														{500, 450, 400, 370, 340, 300, 270, 240, 210, 180, 170, 160, 150, 140, 120},//GAME_TETRIS
														{500, 450, 400, 370, 340, 300, 270, 240, 210, 180, 170, 160, 150, 140, 120},//GAME_SNAKE                                
														{230, 200, 180, 160, 140, 120, 100, 80, 70, 60, 55, 50, 45, 40, 35},//GAME_ARCANOID
														{800, 725, 650, 575, 500, 425, 375, 325, 275, 250, 225, 200, 180, 160, 150},//GAME_SHOOTER 
														{400, 370, 340, 300, 270, 240, 210, 180, 170, 160, 150, 140, 120, 100, 75}, //GAME_TENNIS  
														{180, 160, 140, 120, 100, 80, 60, 55, 50, 45, 40, 35, 30, 20, 7},//GAME_RACING    
														{500, 450, 400, 370, 340, 300, 270, 240, 210, 180, 170, 160, 150, 140, 120},//GAME_CYCLE_TETRIS   
														{1500, 1425, 1350, 1275, 1200, 1125, 1075, 1025, 975, 950, 925, 900, 880, 860, 850},//GAME_FILLING_SHOOTER      
														{230, 200, 180, 160, 140, 120, 100, 80, 70, 60, 55, 50, 45, 40, 35},//GAME_CYCLE_ARCANOID
														{500, 450, 400, 370, 340, 300, 270, 240, 210, 180, 170, 160, 150, 140, 120},//GAME_BRODILKA
														{500, 450, 400, 370, 340, 300, 270, 240, 210, 180, 170, 160, 150, 140, 120},//GAME_TANKS
														{500, 475, 450, 400, 385, 370, 340, 320, 300, 270, 255, 240, 210, 195, 180},//GAME_PENTIS
														{800, 725, 685, 650, 575, 525, 475, 425, 375, 325, 275, 250, 225, 200, 180},//GAME_IDENTIX
														{200, 180, 160, 140, 120, 100, 80, 70, 60, 55, 50, 45, 40, 35, 30},//GAME_BARRIER_RACING
														{125, 116, 107, 98, 89, 80, 71, 82, 73, 64, 55, 46, 37, 28, 23},//GAME_SHOOTER_RACING
												};




    //strings
        //predefined
    public static final short CHAR_VERSION              = -3;   //media: version
    /**
     * The predefined ids are negative, -3 down to -6, so they never overlap the custom T_ ids,
     * which start at 0.
     */
    public static final short CHAR_SMS_TEXT             = -4;   //media: sms text
    public static final short CHAR_SMS_NUMBER           = -5;   //numbers: sms to number
    public static final short CHAR_SMS_CODE             = -6;

        //custom
    public static final short T_CONTINUE                = 0;
    /**
     * Custom text ids run from 0 to 50 with no gaps; dMenuItem column 0 and the rows of
     * dMenuItemParamText store these ids.
     */
    public static final short T_NEW_GAME                = 1;
    public static final short T_OPTIONS                 = 2;
    public static final short T_MORE_GAMES              = 3;
    public static final short T_ABOUT                   = 4;
    public static final short T_EXIT                    = 5;
    public static final short T_GAME                    = 6;
    /**
     * Game names are not one block: T_TETRIS to T_TENNIS are 7 to 11, while later games sit at 35
     * to 40, 44 and 48 to 50. A name therefore cannot be computed as T_TETRIS + game id:
     * GAME_RACING 5 would give 12, which is T_LEVEL, whereas its name is T_RACING 35.
     * dMenuItemParamText row 1 lists them in game-id order instead.
     */
    public static final short T_TETRIS                  = 7;
    public static final short T_SNAKE                   = 8;
    public static final short T_ARCANOID                = 9;
    public static final short T_SHOOTER                 = 10;
    public static final short T_TENNIS                  = 11;
    public static final short T_LEVEL                   = 12;
    public static final short T_SPEED                   = 13;
    public static final short T_START                   = 14;
    public static final short T_SOUND                   = 15;
    public static final short T_ON                      = 16;
    public static final short T_OFF                     = 17;
    public static final short T_YES                     = 18;
    public static final short T_NO                      = 19;
    public static final short T_SELECT                  = 20;
    public static final short T_ABOUT_TEXT              = 21;
    public static final short T_SOUND_TEXT              = 22;
    public static final short T_EXIT_TEXT               = 23;
    public static final short T_HELP_TEXT               = 24;
    public static final short T_ORDER_FULL              = 25;
    public static final short T_ORDER_LOW               = 26;
    public static final short T_LANGUAGE                = 27;
    public static final short T_DELIMETER               = 28;
    public static final short T_BACK                    = 29;
    public static final short T_IF_WITHOUT_JAD          = 30;
    public static final short T_HELP                    = 31;
    public static final short T_ORDER                   = 32;
    public static final short T_VIBRA                   = 33;
    public static final short T_PRESS_5                 = 34;
    public static final short T_RACING                  = 35;
    public static final short T_CYCLE_TETRIS            = 36;
    public static final short T_CYCLE_ARCANOID          = 37;
    public static final short T_TANKS                   = 38;
    public static final short T_FILLING_SHOOTER         = 39;
    public static final short T_BRODILKA                = 40;
    public static final short T_SKIN                    = 41;
    /**
     * Skin names are spread over 42, 43 and 45 to 47; dMenuItemParamText row 2 gathers all five in
     * order.
     */
    public static final short T_CLASSIC_SKIN            = 42;
    public static final short T_GOLD_SKIN               = 43;
    public static final short T_PENTIS                  = 44;
    public static final short T_WHITE_SKIN              = 45;
    public static final short T_SKIN_4                  = 46;
    public static final short T_SKIN_5                  = 47;
    public static final short T_IDENTIX                 = 48;
    public static final short T_BARRIER_RACING          = 49;
    public static final short T_SHOOTER_RACING          = 50;

    //COLORS
        //slide menu
    public static final String FILENAME_SLIDE           = "/l";
    public static final int COLOR_ITEM_CURRENT          = 0x9B9B9B;


    public static final int[] UI_TYPE =   {3, 9, 10, 11};



    //UI TYPES
    public static final byte UI_UPDATE_MENU     = -2;   //type of updating current menu
    /**
     * The two negative values are not screens; the screens proper run 0 to 10. dMenuItem column 3
     * holds one of these screen ids, for example the Options row holds UI_MENU_OPTIONS, 1, and the
     * New Game row holds UI_MENU_GAME, 2.
     */
    public static final byte UI_GAME            = -1;   //game execution
    public static final byte UI_MENU_MAIN       = 0;    //main menu
    public static final byte UI_MENU_OPTIONS    = 1;    //options menu
    public static final byte UI_MENU_GAME       = 2;    //game menu
    public static final byte UI_MENU_LANGUAGE   = 3;    //language menu
    public static final byte UI_DLG_SOUND       = 4;    //sound dialog
    public static final byte UI_DLG_ABOUT       = 5;    //about dialog
    public static final byte UI_DLG_HELP        = 6;    //help dialog
    public static final byte UI_DLG_EXIT        = 7;    //exit dialog
    public static final byte UI_DLG_POLICY      = 8;    //policy dialog
    public static final byte UI_DLG_ORDER       = 9;    //order details dialog
    public static final byte UI_SLIDE_LOGO      = 10;   //logo

    //USER ACTIONS
        //specials
    public static final byte ACTION_EXIT        = -3;
    /**
     * The special actions are negative, -3 to -1, leaving 0 and up for ordinary actions; the -1
     * found in dMenuItem column 2 equals ACTION_NONE.
     */
    public static final byte ACTION_BACK        = -2;
    public static final byte ACTION_NONE        = -1;
    public static final byte ACTION_GAME_START  = 0;    //start game
    public static final byte ACTION_GAME_CONTINUE=1;    //continue game
    public static final byte ACTION_SOUND       = 2;    //sound on/off
    public static final byte ACTION_VIBRA       = 3;    //vibra on/off
    public static final byte ACTION_LANG        = 4;    //language change
    public static final byte ACTION_GAME_TYPE   = 5;    //game type change
    public static final byte ACTION_GAME_LEVEL  = 6;    //level change
    public static final byte ACTION_GAME_SPEED  = 7;    //speed change
    public static final byte ACTION_SOUND_PLAY  = 8;    //test sound play
    public static final byte ACTION_VIBRA_PLAY  = 9;    //test vibra play
    public static final byte ACTION_MENU        = 10;   //change menu state
    /**
     * No action uses 11; the numbering jumps from ACTION_MENU at 10 to ACTION_SLEEP at 12.
     */
    public static final byte ACTION_SLEEP       = 12;   //sleep application
    public static final byte ACTION_WAKE        = 13;
    public static final byte ACTION_URL         = 14;   //url request
    public static final byte ACTION_ORDER       = 15;   //order details dialog
    public static final byte ACTION_SMS         = 16;
    public static final byte ACTION_LOCK        = 17;   //lock application
    public static final byte ACTION_SKIN        = 18;   //game skin change
    public static final byte ACTION_LANG_SEL    = 19;   //language change from language menu item

    //AVAILABILITY TYPES
    public static final byte AVAILABLE_NONE     = -1;   //totaly unavailable
    /**
     * The values in dMenuItem column 1 line up with these codes: Continue has 2
     * (AVAILABLE_GAME_WAS), Order 6 (AVAILABLE_ON_SMS), More Games 3 (AVAILABLE_ON_URL), and Sound
     * and Vibra 5 (AVAILABLE_DEMO_NOT).
     */
    public static final byte AVAILABLE_ALWAYS   = 0;    //always available
    public static final byte AVAILABLE_GAME_IS  = 1;    //while playing
    public static final byte AVAILABLE_GAME_WAS = 2;    //while paused
    public static final byte AVAILABLE_ON_URL   = 3;    //only if url available
    public static final byte AVAILABLE_DEMO     = 4;    //only if demo version
    public static final byte AVAILABLE_DEMO_NOT = 5;    //only if not demo version

    public static final byte AVAILABLE_ON_SMS   = 6;    //only if sms available



    //PARAMs
    public static final int PARAM_TXT_ONOFF         = 0;
    /**
     * PARAM_TXT_ values select a row of dMenuItemParamText: 0 the on/off pair, 1 the fifteen game
     * names. PARAM_INT_NUMBER shares the value 0 with PARAM_TXT_ONOFF, so the kind of parameter is
     * told apart by dMenuItem column 4 instead, which is 2 for the name rows and 1 for Level and
     * Speed.
     */
    public static final int PARAM_TXT_GAMETYPE      = 1;
    public static final int PARAM_INT_NUMBER        = 0;
	
	/**
	 * Row 1 lists game names in game-id order, so the name of game g is dMenuItemParamText[1][g];
	 * for example GAME_RACING, 5, gives T_RACING, 35. Row 2 lists the five skin names, and the
	 * Skin row of dMenuItem points at it with 2 in column 5.
	 */
	public static int [][] dMenuItemParamText = {
														{T_ON, T_OFF, }, 
														{T_TETRIS, T_SNAKE, T_ARCANOID, T_SHOOTER, T_TENNIS, T_RACING, T_CYCLE_TETRIS, T_FILLING_SHOOTER, T_CYCLE_ARCANOID, T_BRODILKA, T_TANKS, T_PENTIS, T_IDENTIX, T_BARRIER_RACING, T_SHOOTER_RACING, }, 
														{T_CLASSIC_SKIN, T_GOLD_SKIN, T_WHITE_SKIN, T_SKIN_4, T_SKIN_5, }
												};
		
    //ITEM MENU (for main & options & game menu)
    //each dMenuItem row starts with the item title text id
        //constants
    public static final int ITEM_CONTINUE       = 0;
    /**
     * Each ITEM_ constant is the previous one plus one, numbering 0 to 15, and must stay in the
     * same order as the rows of dMenuItem: ITEM_SOUND is 7, and row 7 starts with T_SOUND.
     */
    public static final int ITEM_GAME_NEW       = ITEM_CONTINUE         + 1;
    public static final int ITEM_OPTIONS        = ITEM_GAME_NEW         + 1;
    public static final int ITEM_ORDER          = ITEM_OPTIONS          + 1;
    public static final int ITEM_MORE_GAMES     = ITEM_ORDER            + 1;
    public static final int ITEM_HELP           = ITEM_MORE_GAMES       + 1;
    public static final int ITEM_ABOUT          = ITEM_HELP             + 1;
    public static final int ITEM_SOUND          = ITEM_ABOUT            + 1;
    public static final int ITEM_VIBRA          = ITEM_SOUND            + 1;
    public static final int ITEM_LANGUAGE       = ITEM_VIBRA            + 1;
    public static final int ITEM_GAME           = ITEM_LANGUAGE         + 1;
    public static final int ITEM_LEVEL          = ITEM_GAME             + 1;
    public static final int ITEM_SPEED          = ITEM_LEVEL            + 1;
    public static final int ITEM_START          = ITEM_SPEED            + 1;
    public static final int ITEM_LANGUAGE_X     = ITEM_START            + 1;
    /**
     * At 15 this is the last index, so a new item needs both a constant here and a row at the
     * matching position in dMenuItem.
     */
    public static final int ITEM_SKIN           = ITEM_LANGUAGE_X       + 1;

    /**
     * Column 0 is a text id, 1 an availability code, 2 an ACTION_ id, and 3 a UI_ id. Column 4 is
     * 0 for plain rows, 1 for Level and Speed, 2 for rows whose values come from
     * dMenuItemParamText, and 3 for Language. Column 5 holds LEVEL_MAX or SPEED_MAX on the number
     * rows and a dMenuItemParamText row index on the name rows. In rows 0 to 13 and the Skin row,
     * exactly one of columns 2 and 3 is set and the other is -1.
     */
    public static final int[][] dMenuItem =    {
                                                        {T_CONTINUE, 2, ACTION_GAME_CONTINUE, -1, 0, -1, -1},
                                                        {T_NEW_GAME, 0, -1, UI_MENU_GAME, 0, -1, -1},
                                                        {T_OPTIONS, 0, -1, UI_MENU_OPTIONS, 0, -1, -1},
                                                        {T_ORDER, 6, -1, UI_DLG_ORDER, 0, -1, -1},
                                                        {T_MORE_GAMES, 3, ACTION_URL, -1, 0, -1, -1},
                                                        {T_HELP, 0, -1, UI_DLG_HELP, 0, -1, -1},
                                                        {T_ABOUT, 0, -1, UI_DLG_ABOUT, 0, -1, -1},

                                                        {T_SOUND, 5, ACTION_SOUND, -1, 2, PARAM_TXT_ONOFF, 0},
                                                        {T_VIBRA, 5, ACTION_VIBRA, -1, 2, PARAM_TXT_ONOFF, 0},
                                                        {T_LANGUAGE, 0, ACTION_LANG, -1, 3, -1, 0},

                                                        {T_GAME, 0, ACTION_GAME_TYPE, -1, 2, PARAM_TXT_GAMETYPE, 0},
                                                        {T_LEVEL, 0, ACTION_GAME_LEVEL, -1, 1, LEVEL_MAX, 1},
                                                        {T_SPEED, 0, ACTION_GAME_SPEED, -1, 1, SPEED_MAX, 1},
                                                        {T_START, 0, ACTION_GAME_START, -1, 0, -1, -1},

                                                        {0, ACTION_LANG_SEL, -1, 0, 0, 0},
														{T_SKIN, 0, ACTION_SKIN, -1, 2, 2, 0}

												};

}
