import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static view of the game screen: a playing field 10 bricks wide and 20 high with a frame around
 * it, and a column of text, number and preview fields on its right. All sizes come from the sub
 * images, so init must run before anything else here.
 */
public final class EGameView {

	public static int iFieldWidth;
	
	// distance from screen borders
	private static final int iTopSpace = 0;
	private static final int iLeftSpace = 0; 
	private static final int iRightSpace = 0;
	// brick size
	public static int iBrickW;
	public static int iBrickH;
	// player field 
	private static int iFieldTop;
	private static int iFieldLeft;
	private static int iFieldRight;
	private static int iFieldBottom;

	// info field
	private static int iInfoTop;
	private static int iInfoLeft;
    
    private final static int NUMBER_FIELD_LEN = 5;
	
	// number field (eg speed, score) 
	private static int iNumberLeft;
	
	// fill animation
	private static int iFillIndex = -1;	
	private static int iFillStep = 0;
	/**
	 * Fill animation advances this many bricks per frame.
	 */
	private static final int STEP_PER_ONE = 3;
	public static boolean bIsOnFill = false;
	private static long lBlinkTime = 0;
	 private static long lBlink2Time = 0;
	
	// invalidate background
	public static boolean bBackgroundIsInvalid = true;


	/** Use these constants to access fields in some functions **/
	public static final int HIGHSCORE = 0;
	public static final int SCORE = 1;
	public static final int SPEED = 2;
	public static final int LEVEL = 3;
	public static final int STATE = 4;

	// y/x coordinates of number and text fields
	private static final int[] iArrNumberY = new int[4];
	private static final int[] iArrTextY = new int[5];
	private static final int[] iArrTextX = new int[5];
	
	/**
	 * Order must match the HIGHSCORE..STATE indices, since all text arrays are indexed by them.
	 */
	private static final short[] sArrTextId = 
							{Constants.SUB_TEXT_HISCORE, Constants.SUB_TEXT_SCORE, Constants.SUB_TEXT_SPEED, Constants.SUB_TEXT_LEVEL, Constants.SUB_TEXT_PAUSE};
	/**
	 * 1 shows a text field; the pause text starts hidden.
	 */
	private static final byte[] bArrTextState = {1, 1, 1, 1, 0};

	// positions of soft buttons
	private static final int[] iArrBtnPos = new int[3];

	// main screen image
	public static Image IBack = null;
	private static Graphics GBack = null;

	/**
	 * Initialize playing field
	 */
	public final static void init () {
		iBrickW = Gr2DFrame.getSubImageW(Constants.SUB_BRICK_FULL);
		iBrickH = Gr2DFrame.getSubImageH(Constants.SUB_BRICK_FULL);

		iFieldLeft = Gr2DFrame.getSubImageW(Constants.SUB_BORDER_UP_LEFT) + iLeftSpace;
		iFieldTop = Gr2DFrame.getSubImageH(Constants.SUB_BORDER_UP_LEFT) + iTopSpace;
		// Right edge of the info column: screen width minus one brick and 2 pixels.
		iFieldRight = GUtillScreen.w - iRightSpace - iBrickW - 2;
		iFieldBottom = iFieldTop + 20 * iBrickH;
		
		lBlinkTime = System.currentTimeMillis();

		// positions for text/number fields
		createPos();

		// main screen image
		createBack();
	}

	/**
	 * Start the fill animation
	 */
	public final static void fill (boolean full) {
		// A full fill runs upward from index 0; otherwise it runs down from GameField.size. render
		// keeps the index within 0..GameField.last.
		if (full) {
			iFillIndex = 0;
			iFillStep = 1;
		}
		else {
			iFillIndex = GameField.size;
			iFillStep = -1;
		}
		
		bIsOnFill = true;
	}
	
	
	/**
	 * Matrix filling runs its own state in GameField, so it has to be stopped there as well.
	 */
	public final static void disableFill(){
		if (Engine.MATRIX_SKIN_RENDERING_ON) {
			GameField.stopMatrixFilling();
		}
		bIsOnFill = false;
	}


    private static int renderedHiScore = -1;
    private static int renderedScore = -1;
    private static int renderedSpeed = -1;
    private static int renderedLevel = -1;

	/**
	 * Method for rendering objects of class
	 */
	public final static void render (GameLogic model) {
		/** Blink unit **/
		if( System.currentTimeMillis()>lBlinkTime+100){
			// blink1 toggles at most every 100 ms and blink2 every 300 ms. Each timer restarts
			// when it toggles, so the real period also depends on the frame rate.
			GameFieldItem.blink1IsVisible = !GameFieldItem.blink1IsVisible;
			lBlinkTime = System.currentTimeMillis();
		}
		if( System.currentTimeMillis()>lBlink2Time+300){
			GameFieldItem.blink2isVisible = !GameFieldItem.blink2isVisible;
			lBlink2Time = System.currentTimeMillis();
		}
		
		
		if( bBackgroundIsInvalid) {
			// main screen image
			Gr2D.saveClip();
			// Open the clip to the full screen so a leftover clip cannot cut off the background,
			// then restore it.
			Gr2D.setClip(0,0, GUtillScreen.w, GUtillScreen.h);
			Gr2D.renderImage(IBack, 0, 0, Graphics.TOP|Graphics.LEFT);
			Gr2D.restoreClip();
			/** Force rendering filed too **/
            renderedHiScore = -1;
            renderedScore = -1;
            renderedSpeed = -1;
            renderedLevel = -1;
			GameField.fieldIsInvalid = true;
			/** Force rendering button too **/
			renderButtons();
			
			// Cleared only after the redraw. The prompt below sets it again, so the background is
			// redrawn every frame while the prompt shows.
			bBackgroundIsInvalid = false;
		}

		// text fields
		for (int i=0; i<5; i++){
			if (bArrTextState[i] == 1) {
				Gr2DFrame.renderSubImage(sArrTextId[i], iArrTextX[i], iArrTextY[i], Graphics.TOP|Graphics.LEFT);
			}
		}

		// number fields
        if (renderedHiScore != HIGHSCORE) {
            renderNumberField(HIGHSCORE, EGame.iHighscore);
        }
        if (renderedScore != SCORE) {
            renderNumberField(SCORE, model.score);
        }

        if (renderedSpeed != SPEED) {
            renderNumberField(SPEED, EGame.iSpeed);
        }
       if (renderedLevel != LEVEL) {
            renderNumberField(LEVEL, EGame.iLevel);
        }

		// scheme of Tetramino that is now available
		renderInfoField(model.info);

		// used while filling
		if (Engine.MATRIX_SKIN_RENDERING_ON ==  false || GameField.USE_MATRIX_FILLING == false) {
			if (bIsOnFill) {
				iFillIndex += STEP_PER_ONE * iFillStep;
                if (iFillIndex > GameField.last) {
                    iFillIndex = GameField.last;
                }
                else if (iFillIndex < 0) {
                    iFillIndex = 0;
                }
			}
		}
		
		if (Engine.MATRIX_SKIN_RENDERING_ON && GameField.USE_MATRIX_FILLING == true && bIsOnFill) {
			// Matrix filling reports itself whether it is still running.
			bIsOnFill = GameField.FillMatrixStyle(iFillStep == 1);
		}

		// blocks on the mainfield
		GameField.render(iFieldTop, iFieldLeft, model, bIsOnFill ? iFillIndex: -1);
		
		// check when end fill and clean
		if(bIsOnFill){
			if (Engine.MATRIX_SKIN_RENDERING_ON == false || GameField.USE_MATRIX_FILLING == false) {
				// The step fill ends when the index reaches the far end in its own direction.
				if (iFillIndex == GameField.last && iFillStep==1 || iFillIndex == 0 && iFillStep==-1) {
					bIsOnFill = false;
				}
			}
		}

		// The prompt shows only in game or pause state, while the model is inactive, no fill runs
		// and gameup is false.
		if (model.active == false && bIsOnFill == false && EGame.logic.gameup == false) {
			if ( (EGame.iStateCur == Constants.STATE_GAME) || (EGame.iStateCur == Constants.STATE_PAUSE) ) {
				// x lies 5 bricks into the 10-brick field, at its middle column; y is half the
				// screen height.
				Gr2DText.renderTextLine(Constants.T_PRESS_5, iFieldLeft + 5*iBrickW, GUtillScreen.h2, 5);
				bBackgroundIsInvalid = true;
			}
		}
	}

 
	/**
	 * Set visibility of text field
	 * @param id
	 * @param state
	 */
	public final static void setTextState (int id, byte state) {
		// id is one of HIGHSCORE..STATE; only state 1 makes the text visible.
		bArrTextState[id] = state;
	}

	/**
	 * Compute positions of all fixed elements
	 *
	 */
	private final static void createPos () {
		// Highscore and score stack down from the field top, and pause sits under them. Speed and
		// level stack up from the field bottom. Needs the field bounds, so init calls this after
		// setting them.
		int numberH = Gr2DFrame.getSubImageH(Constants.SUB_NUMBER_EMPTY);
		

		// positions of text and number fields
		// highscore
		iArrTextX[HIGHSCORE] = iFieldRight - iRightSpace - Gr2DFrame.getSubImageW(Constants.SUB_TEXT_HISCORE) + 5;
		iArrTextY[HIGHSCORE] = iTopSpace + iFieldTop;
		iArrNumberY[HIGHSCORE] = iTopSpace + iFieldTop + Gr2DFrame.getSubImageH(Constants.SUB_TEXT_HISCORE)+ 2;
		// score
		iArrTextY[SCORE] = iArrNumberY[HIGHSCORE] + numberH + 2;
		iArrTextX[SCORE] = iFieldRight - iRightSpace - Gr2DFrame.getSubImageW(Constants.SUB_TEXT_SCORE);
		iArrNumberY[SCORE] = iArrTextY[SCORE] + Gr2DFrame.getSubImageH(Constants.SUB_TEXT_SCORE)+ 2;
		// speed
		iArrNumberY[SPEED] = iTopSpace  + iFieldBottom - numberH;
		iArrTextY[SPEED] = iArrNumberY[SPEED] - 2 - Gr2DFrame.getSubImageH(Constants.SUB_TEXT_SPEED);
		iArrTextX[SPEED] = iFieldRight - iRightSpace - Gr2DFrame.getSubImageW(Constants.SUB_TEXT_SPEED);
		// level
		iArrNumberY[LEVEL] = iArrTextY[SPEED] - 2 - numberH;
		iArrTextY[LEVEL] = iArrNumberY[LEVEL] - 2 - Gr2DFrame.getSubImageH(Constants.SUB_TEXT_LEVEL);
		iArrTextX[LEVEL] = iFieldRight - iRightSpace - Gr2DFrame.getSubImageW(Constants.SUB_TEXT_LEVEL);
		
		// state
		iArrTextY[STATE] = iArrNumberY[SCORE] + numberH + 2;
		iArrTextX[STATE] = iFieldRight - iRightSpace - Gr2DFrame.getSubImageW(Constants.SUB_TEXT_PAUSE);

		// next part
		iInfoTop = iArrTextY[STATE] +Gr2DFrame.getSubImageH(Constants.SUB_TEXT_PAUSE) + 4;
		iInfoLeft = iFieldRight - iRightSpace - 4*iBrickW;

		// position of softbuttons under game field
		iArrBtnPos[0] = iTopSpace  + iFieldBottom + Gr2DFrame.getSubImageH(Constants.SUB_BORDER_DOWN) + 1;
		iArrBtnPos[1] = 4;
		iArrBtnPos[2] = GUtillScreen.w - 4 - Gr2DFrame.getSubImageW(Constants.SUB_PLAY);

		// number field
		int subw = Gr2DFrame.getSubImageW(Constants.SUB_NUMBER_EMPTY);
		// Room for NUMBER_FIELD_LEN digits ending at the right edge.
		iNumberLeft = iFieldRight - iRightSpace - NUMBER_FIELD_LEN * subw;

	}

	/**
	 * Create background image
	 */
	private final static void createBack () {
		// background
		IBack = Gr2D.createImage(GUtillScreen.w, GUtillScreen.h);
		GBack = IBack.getGraphics();

		if (Engine.bCurrentSkin == 4) {
			// image background
			Image bg = Gr2D.createImage("/bg");
			Gr2D.renderImage(GBack, bg, 0, 0, Graphics.LEFT | Graphics.TOP);
			// Drop the reference and collect so the loaded image can be freed before play.
			bg = null;
			System.gc();
		} else {
			// gradient background
			Gr2D.renderRectGradient(GBack, 0, 0, GUtillScreen.w, GUtillScreen.h,
					Constants.GRADIENT_TOP[Engine.bCurrentSkin],
					Constants.GRADIENT_BOTTOM[Engine.bCurrentSkin]);
		}

		// corner
		int subx = 0;
		int suby = 0;
		Gr2DFrame.renderSubImage(GBack, Constants.SUB_BORDER_UP_LEFT, subx, suby, Graphics.TOP | Graphics.LEFT);
		
		// field width including the frame
        iFieldWidth = (iFieldLeft - 0) + iBrickW * 10 + 6;
        
		// corner
		subx = iFieldLeft - 0 + iBrickW * 10;
		suby = 0;
		Gr2DFrame.renderSubImage(GBack, Constants.SUB_BORDER_UP_RIGHT, subx, suby, Graphics.TOP | Graphics.LEFT);
		// corner
		subx = 0;
		suby = iFieldTop - 0 + iBrickH * 20;
		Gr2DFrame.renderSubImage(GBack, Constants.SUB_BORDER_DOWN_LEFT, subx, suby, Graphics.TOP | Graphics.LEFT);
		// corner
		suby = iFieldTop - 0 + iBrickH * 20;
		subx = iFieldLeft - 0 + iBrickW * 10;
		Gr2DFrame.renderSubImage(GBack, Constants.SUB_BORDER_DOWN_RIGHT, subx, suby, Graphics.TOP | Graphics.LEFT);
		// top side
		subx = iFieldLeft;
		suby = 0;
		Gr2DFrame.renderSubImgOnCount(GBack, Constants.SUB_BORDER_UP, subx, suby, 10, 1, Graphics.TOP | Graphics.LEFT);
		// bottom side
		subx = iFieldLeft;
		suby = iFieldTop - 0 + iBrickH * 20;
		Gr2DFrame.renderSubImgOnCount(GBack, Constants.SUB_BORDER_DOWN, subx, suby, 10, 1, Graphics.TOP | Graphics.LEFT);

		// left side
		subx = 0 ;
		suby = iFieldTop;
		Gr2DFrame.renderSubImgOnCount(GBack, Constants.SUB_BORDER_RIGHT, subx, suby, 1, 20, Graphics.TOP | Graphics.LEFT);
		// right side
		subx = iFieldLeft - 0 + iBrickW * 10;
		suby = iFieldTop;
		Gr2DFrame.renderSubImgOnCount(GBack, Constants.SUB_BORDER_RIGHT, subx, suby, 1, 20, Graphics.TOP | Graphics.LEFT);

		// inside of play area
		subx = iFieldLeft - 0;
		suby = iFieldTop;
		Gr2DFrame.renderSubImgOnArea(GBack, Constants.SUB_BRICK_EMPTY,
				subx, suby, 10 * iBrickW, 20 * iBrickH, Graphics.TOP | Graphics.LEFT);

		// number fields
		for (int i=0; i<4; i++){
			// Only four number fields exist; STATE has text but no number.
			Gr2DFrame.renderSubImgOnCount(GBack, Constants.SUB_NUMBER_EMPTY, iNumberLeft-5, iArrNumberY[i], NUMBER_FIELD_LEN, 1, 0);
		}
	}

	/**
	 * Render number on number field
	 * @param id field id (e.g. SPEED, SCORE)
	 * @param value number value
	 */
	private final static void renderNumberField (int id, int value) {

		// Digit pitch is one pixel wider than a digit slot.
		int subw = Gr2DFrame.getSubImageW(Constants.SUB_NUMBER_EMPTY) + 1;
		byte[] number;

        number = Gr2DText.convertInt(value);
        
        // Values longer than five digits are cut. Since number[count-1] goes rightmost, 123456
        // shows as 12345.
        int count = number.length < NUMBER_FIELD_LEN ? number.length : NUMBER_FIELD_LEN;
		for (int i = 0; i < count; i++) {
            // Digits are drawn right to left from iFieldRight. The empty slot is drawn under each
            // digit to cover the digit drawn before.
            Gr2DFrame.renderSubImage (Constants.SUB_NUMBER_EMPTY, iFieldRight - iRightSpace - i * subw, iArrNumberY[id], Graphics.TOP | Graphics.LEFT);
			Gr2DFrame.renderSubImage (Constants.SUB_NUMBER_0 + number[count - 1 - i], iFieldRight - iRightSpace - i * subw, iArrNumberY[id], Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Render info field
	 * @param info array of booleans
	 */
	private final static void renderInfoField (boolean[] info) {
		// A null or empty array draws nothing. Otherwise at least 16 entries, row by row in 4
		// columns, must be present.
		if (info != null && info.length > 0) {
			int[] pos = new int[2];

			for (int i = 0; i < 16; i++) {
				getFieldPos(iInfoTop, iInfoLeft, 4, i, pos);
				if (info[i]) {
					Gr2DFrame.renderSubImage(Constants.SUB_BRICK_FULL, pos[0], pos[1], Graphics.TOP | Graphics.LEFT);
				}
				else {
					Gr2DFrame.renderSubImage(Constants.SUB_BRICK_EMPTY, pos[0], pos[1], Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}


	/** Rendering buttons always on one location **/
	private final static void renderButtons () {
		// left
		Gr2DFrame.renderSubImage(Constants.SUB_MENU, iArrBtnPos[1], iArrBtnPos[0], Graphics.TOP | Graphics.LEFT);

		// right
		int img = Constants.SUB_PAUSE;
		if (EGame.iStateCur == Constants.STATE_PAUSE) {
			img = Constants.SUB_PLAY;
		}
        Gr2DFrame.renderSubImage(img, iArrBtnPos[2], iArrBtnPos[0], Graphics.TOP | Graphics.LEFT);

	}

	/**
	 * Compute position of field
	 * @param fieldTop top coordinates of top left corner
	 * @param fieldLeft left coordinates of top left corner
	 * @param fieldWidth width of field in bricks
	 * @param index index of field
	 * @param pos computed position
	 */
	public final static int[] getFieldPos (int fieldTop, int fieldLeft, int fieldWidth, int index, int[] pos) {
		// Index is row-major: width 4 and index 6 give column 2, row 1.
		pos[1] = fieldTop + (index / fieldWidth) * iBrickH;
		pos[0] = fieldLeft + (index % fieldWidth) * iBrickW;
		return pos;
	}

	/**
	 * Find field index for given screen position
	 * @param pos screen position
	 * @return field index
	 */
	public final static int getBrickIndex (int[] pos) {
		// Inverse of getBrickPos for the 10-column field; the point is not range-checked, so
		// callers must pass a point inside the field.
		int index = ( (pos[1] - iTopSpace - iFieldTop) / iBrickH) * 10;
		index += (pos[0] - iFieldLeft - iLeftSpace) / iBrickW;
		return index;
	}

	/**
	 * Compute brick position for given index
	 * @param index brick index
	 * @return brick position
	 */
	public final static int[] getBrickPos (int index) {
		// A new array on each call, so callers may keep it.
		int[] pos = new int[2];
		pos[1] = iTopSpace + iFieldTop + (index / 10) * iBrickH;
		pos[0] = iLeftSpace + iFieldLeft + (index % 10) * iBrickW;
		return pos;
	}

	/**
	 * Find if one of brick in info field is pressed
	 * @param pos click location
	 * @return true if one brick is pressed
	 */
	public static boolean infoPressed (int[] pos) {
		// Bounds are inclusive, so a point one pixel past the last preview brick still counts.
		if (pos[0] >= iInfoLeft && pos[0] <= iInfoLeft + iBrickW * 4 && pos[1] >= iInfoTop && pos[1] <= iInfoTop + iBrickH * 4) {
			return true;
		}

		return false;
	}
}
