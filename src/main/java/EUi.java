/*
 * Runs a set of full-screen interface screens (menus, dialogs, timed picture slides and a loading
 * screen) entirely through static state. The screen kind is chosen from a numeric id, and the
 * layout comes from an int array supplied by Engine.getUI. init must run first, because it
 * computes the caption, arrow, button and text-form positions from the screen size and font height
 * that every later layout step reads. setCurrentUi loads a screen's data and calls that kind's
 * init method. update consumes key states in Engine.kStates and dispatches to the current kind's
 * handler, while render redraws only after a dirty flag has been raised and then clears it.
 */
import javax.microedition.lcdui.Image;

public class EUi {

	/**
	 * Set to 1 when a soft key is taken, then to 2, 3 or 4 by the menu, dialog or loading handler;
	 * a dialog whose two actions match stores that action instead.
	 */
	public static int MenuEx = 0;

	/**
	 * Offsets inside an x,y pair; PARAM_POS_LEN is the number of ints per pair.
	 */
	public static final int PARAM_POS_X = 0;
	public static final int PARAM_POS_Y = 1;
	public static final int PARAM_POS_LEN = 2;

	private static final int IMG_FRAME = 0;
	private static final int IMG_BACK = 1;
	private static final int IMG_HEADER = 2;
	private static final int IMG_SLIDE = 3;
	private static final int IMG_COUNT = 4;

	/**
	 * Slots indexed by the IMG_ constants; bIsHeadOn and the render checks treat a null slot as no
	 * image.
	 */
	private static final Image[] IArrImage = new Image[IMG_COUNT];

	public static final int RC_ARROW_U = 0;
	public static final int RC_ARROW_D = 1;
	public static final int RC_LEN = 2;

	private static final int ARR_RC_LEN = 8;
	/**
	 * Two frame rectangles in the arrow image, four ints each (x, y, width, height): the up arrow
	 * at (0,0) and the down arrow directly below it at (0,8), both 8 by 8.
	 */
	private static final int[] iArrFrameRc = {
		0, 0, ARR_RC_LEN, ARR_RC_LEN,
		0, ARR_RC_LEN, ARR_RC_LEN, ARR_RC_LEN};

	/**
	 * Margin in pixels kept from the screen edges and between layout blocks.
	 */
	private static final int T_OFFSET = 2;

	private static boolean bIsHeadOn = true;

	/**
	 * Text id of the scrolling body text, with -1 meaning none; iTextLineCur is the 1-based first
	 * visible line, and iTextLineVisLast is the largest value it may take.
	 */
	private static int iText = -1;
	private static int iTextLineCount = 0;
	private static int iTextLineCur = 0;
	private static int iTextLineVisCount = 0;
	private static int iTextLineVisLast = 0;
	/**
	 * Whole font lines that fit in the form height, so a partial line at the bottom is dropped.
	 */
	private static int iFormLineCount = 0;

	private static int iTextTop = 0;

	private static int iButtonLeftTxt = -1;
	private static int iButtonRightTxt = -1;

	private static boolean bIsButtonLeftPressed = false;
	private static boolean bIsButtonRightPressed = false;

	private static boolean bIsNeedScroll = false;

	private static boolean bIsHeaderOnBack = false;

	/**
	 * Background fill colour, with -1 meaning no fill.
	 */
	private static int iBackColor = -1;

	private static int iHeaderLeft = 0;
	/**
	 * Header height when the header is drawn above the background rather than over it, otherwise
	 * 0.
	 */
	private static int iBackgroundTop = 0;

	private static int iFormT = 0;
	private static int iFormB = 0;
	private static int iFormH = 0;
	private static int iFormW = 0;

	private static int iCaptionText = -1;
	private static int[] iArrCaptionCoord = new int[PARAM_POS_LEN];

	/**
	 * Up-arrow x,y at 0..1 and down-arrow x,y at 2..3; renderScreen reads slot i at i *
	 * PARAM_POS_LEN.
	 */
	private static int[] iArrArrowCoord = new int[RC_LEN * PARAM_POS_LEN];
	private static boolean[] bArrArrowVis = new boolean[RC_LEN];

	/**
	 * Left soft-button x,y followed by right soft-button x,y.
	 */
	private static int[] iArrButtonCoord = new int[2 * PARAM_POS_LEN];

	public static final byte TYPE_MENU = 0;
	public static final byte TYPE_DIALOG = 1;
	public static final byte TYPE_SLIDE = 2;
	public static final byte TYPE_LOADING = 3;
	public static final byte TYPE_COUNT = 4;

	/**
	 * Data of the current screen, laid out by the MENU_, LOAD_ or SLIDE_ constants; setItemParam
	 * and setLoadingText write into it.
	 */
	public static int[] iArrData;

	private static int iId;

	public static final void init(String imgheader, boolean onBackground,
			String imgback, String imgarrow) {
		// The header has to be loaded before the caption y is computed, because that y uses
		// iBackgroundTop and the header height.
		setHeader(imgheader, onBackground);
		setBackImage(imgback);

		IArrImage[IMG_FRAME] = Gr2D.createImage(imgarrow);

		int fontH = Gr2DText.getFontHeight();

		iArrCaptionCoord[PARAM_POS_X] = GUtillScreen.w2;
		// The caption sits below iBackgroundTop, plus the header height whenever a header image
		// loaded.
		iArrCaptionCoord[PARAM_POS_Y] = iBackgroundTop + T_OFFSET +
				(bIsHeadOn ? IArrImage[IMG_HEADER].getHeight() : 0);

		// Centres both arrows horizontally, subtracting the up-arrow rectangle field that
		// GUtillRc.get reads at offset PARAM_POS_LEN.
		iArrArrowCoord[PARAM_POS_X] =
				(GUtillScreen.w - GUtillRc.get(iArrFrameRc,
						RC_ARROW_U, PARAM_POS_LEN)) / 2;

		// The up arrow starts one font line below the caption, raised by 2 px.
		iArrArrowCoord[PARAM_POS_Y] = iArrCaptionCoord[PARAM_POS_Y]
				+ fontH - 2;

		// The down arrow sits above the bottom text row: the screen height less two margins, one
		// font line and a field of the down-arrow rectangle.
		iArrArrowCoord[RC_LEN + PARAM_POS_Y] = GUtillScreen.h -
				(2 * T_OFFSET) - fontH - GUtillRc.get(iArrFrameRc,
						RC_ARROW_D, PARAM_POS_LEN + 1);

		iArrArrowCoord[RC_LEN + PARAM_POS_X] = iArrArrowCoord[PARAM_POS_X];

		// Soft-button labels sit on the bottom margin, the left one at the left edge and the right
		// one at the right edge.
		iArrButtonCoord[PARAM_POS_X] = T_OFFSET;
		iArrButtonCoord[PARAM_POS_Y] = GUtillScreen.h - T_OFFSET;
		iArrButtonCoord[PARAM_POS_LEN + PARAM_POS_X] =
				GUtillScreen.w - T_OFFSET;
		iArrButtonCoord[PARAM_POS_LEN + PARAM_POS_Y] =
				iArrButtonCoord[PARAM_POS_Y];

		// The text form starts under the up arrow plus one margin and ends one font line and two
		// margins above the screen bottom, leaving room for the buttons.
		iFormT = iArrArrowCoord[PARAM_POS_Y] + GUtillRc.get(iArrFrameRc, 0,
				PARAM_POS_LEN + 1) + T_OFFSET;

		iFormB = GUtillScreen.h - (2 * T_OFFSET) - fontH;

		iFormH = iFormB - iFormT;
		// The form is 90% of the screen width, for example 216 px on a 240 px screen.
		iFormW = (GUtillScreen.w * 9) / 10;

		// With iFormH 250 and fontH 16, 15 lines fit.
		iFormLineCount = iFormH / fontH;
	}

	public static final void setHeader(String imgFile, boolean onBackground) {
		IArrImage[IMG_HEADER] = Gr2D.createImage(imgFile);
		// When the image is missing the header is switched off, and iHeaderLeft and iBackgroundTop
		// keep their earlier values.
		bIsHeadOn = IArrImage[IMG_HEADER] != null;

		if (bIsHeadOn) {

			// Centres the header, for example (240 - 200) / 2 = 20.
			iHeaderLeft = (GUtillScreen.w - IArrImage[IMG_HEADER].getWidth()) / 2;

			bIsHeaderOnBack = onBackground;

			// Only a header drawn outside the background pushes the background image down.
			if (!bIsHeaderOnBack) {

				iBackgroundTop = IArrImage[IMG_HEADER].getHeight();

			}
		}
	}

	public static final void setBackImage(String imgFile) {
		IArrImage[IMG_BACK] = Gr2D.createImage(imgFile);
	}

	public static final void setBackColor(int color) {
		iBackColor = color;
	}

	private static final void setCaption(int captTxt) {
		iCaptionText = captTxt;
	}

	/**
	 * A text id of -1 only clears the text; any other id recomputes the paging from the form size
	 * set up by init.
	 */
	private static final void setText(int txt) {
		iText = txt;

		if (iText != -1) {
			iTextLineCur = 1;

			int fontH = Gr2DText.getFontHeight();

			iTextTop = iFormT;

			iTextLineCount = Gr2DText.getTextLineCount(iText, iFormW);

			iTextLineVisCount = iFormLineCount;

			// Short text is centred vertically. With 10 form lines, 4 text lines and fontH 16, the
			// text top moves down by (6 * 16) / 2 = 48, and both arrows are hidden.
			if (iTextLineVisCount >= iTextLineCount) {

				iTextTop +=
						((iTextLineVisCount - iTextLineCount) * fontH) / 2;

				iTextLineVisCount = iTextLineCount;

				bIsNeedScroll = false;

				setArrow(false, false);
				setArrow(true, false);
			} else {
				bIsNeedScroll = true;
				setArrow(false, true);
				setArrow(true, false);
			}

			// With 25 text lines and 10 visible lines, the first visible line can range from 1 to
			// 16; when everything fits the range is just 1.
			iTextLineVisLast =
					iTextLineCount - iTextLineVisCount + 1;
		}
	}

	private static final void setButtons(int butLeft, int butRight) {
		iButtonLeftTxt = butLeft;
		iButtonRightTxt = butRight;
	}

	/**
	 * true selects the up arrow and false the down arrow; renderScreen only draws arrows whose
	 * flag is set.
	 */
	private static final void setArrow(boolean top, boolean visible) {
		int index = (top ? RC_ARROW_U : RC_ARROW_D);

		bArrArrowVis[index] = visible;
	}

	/**
	 * up == true moves forward through the text (a larger first line) and false moves back.
	 * Nothing changes unless setText found more lines than fit.
	 */
	private static final void scrollCurUiText(boolean up) {
		if (bIsNeedScroll) {

			iTextLineCur += (up ? 1 : -1);

			// At the top, the line is clamped and the up arrow is hidden.
			if (iTextLineCur < 1) {

				iTextLineCur = 1;

				setArrow(true, false);

			} else if (iTextLineCur > iTextLineVisLast) {

				iTextLineCur = iTextLineVisLast;

				setArrow(false, false);

			} else {
				setArrow(true, iTextLineCur > 1);
				setArrow(false, iTextLineCur < iTextLineVisLast);
			}
		}
	}

	/**
	 * Consumes at most one arrow key per call by clearing its state, so one press scrolls one
	 * line. Menus clear their body text, so in a menu the arrow keys reach updateMenu untouched.
	 */
	private static final void updateScreen() {
		if (iText != -1) {
			if (Engine.kStates[Engine.K_UP]) {
				Engine.kStates[Engine.K_UP] = false;

				scrollCurUiText(false);

				bIsRenderOn = true;
			} else if (Engine.kStates[Engine.K_DOWN]) {
				Engine.kStates[Engine.K_DOWN] = false;

				scrollCurUiText(true);

				bIsRenderOn = true;

			} else {
				updatePointPress();
			}
		}

		// A soft key only counts when its button has a label. The pressed flag it sets is read by
		// the screen kind's update, which update() calls right after this one.
		if (iButtonLeftTxt != -1) {
			if (Engine.kStates[Engine.K_SOFT1]) {
				Engine.kStates[Engine.K_SOFT1] = false;

				bIsButtonLeftPressed = true;

				MenuEx = 1;

			} else {
				updatePointPress();
			}
		}

		if (iButtonRightTxt != -1) {
			if (Engine.kStates[Engine.K_SOFT2]) {
				Engine.kStates[Engine.K_SOFT2] = false;

				bIsButtonRightPressed = true;

				MenuEx = 1;

			} else {
				updatePointPress();
			}
		}

	}

	private static final void updatePointPress() {

	}

	/**
	 * Draws the parts shared by every non-slide screen, from back to front: fill, background,
	 * header, caption, body text, arrows and button labels. The clip is saved and restored around
	 * the drawing, so the caller's clip survives.
	 */
	private static final void renderScreen() {

		Gr2D.saveClip();

		Gr2D.setClip(0, 0, GUtillScreen.w, GUtillScreen.h);

		if (iBackColor != -1) {
			Gr2D.renderRect(0, 0, GUtillScreen.w, GUtillScreen.h, iBackColor);
		}

		if (IArrImage[IMG_BACK] != null) {
			Gr2D.renderImage(IArrImage[IMG_BACK], 0, iBackgroundTop, 20);
		}

		if (bIsHeadOn) {
			Gr2D.renderImage(IArrImage[IMG_HEADER], iHeaderLeft, T_OFFSET, 20);
		}

		if (iCaptionText != -1) {
			Gr2DText.renderTextLine(iCaptionText,
					iArrCaptionCoord[PARAM_POS_X],
					iArrCaptionCoord[PARAM_POS_Y], 1);
		}

		if (iText != -1) {
			// Draws iTextLineVisCount lines starting at iTextLineCur, wrapped to the form width
			// and centred on the screen middle.
			Gr2DText.renderTextMultiline(iText, iTextLineCur,
					iTextLineVisCount, iFormW, GUtillScreen.w2, iTextTop,
					5);
		}

		// each arrow frame in iArrFrameRc takes 4 ints: x, y, width, height
		for (int i = 0; i < RC_LEN; i++) {
			// Clips to one frame's size at the arrow position and draws the whole image shifted
			// back by the frame's x,y. For the down arrow the image is drawn 8 px higher, so only
			// its rows 8 to 15 show inside the 8 by 8 clip.
			if (bArrArrowVis[i]) {
				Gr2D.saveClip();
				Gr2D.setClip(
						iArrArrowCoord[i * PARAM_POS_LEN + PARAM_POS_X],
						iArrArrowCoord[i * PARAM_POS_LEN + PARAM_POS_Y],
						iArrFrameRc[i * 4 + PARAM_POS_LEN + PARAM_POS_X],
						iArrFrameRc[i * 4 + PARAM_POS_LEN + PARAM_POS_Y]);

				Gr2D.renderImage(IArrImage[IMG_FRAME],
						iArrArrowCoord[i * PARAM_POS_LEN + PARAM_POS_X]
								- iArrFrameRc[i * 4 + PARAM_POS_X],
						iArrArrowCoord[i * PARAM_POS_LEN + PARAM_POS_Y]
								- iArrFrameRc[i * 4 + PARAM_POS_Y],
						20);

				Gr2D.restoreClip();
			}
		}

		if (iButtonLeftTxt != -1) {
			Gr2DText.renderTextLine(iButtonLeftTxt,
					iArrButtonCoord[PARAM_POS_X],
					iArrButtonCoord[PARAM_POS_Y],
					8);
		}

		if (iButtonRightTxt != -1) {
			Gr2DText.renderTextLine(iButtonRightTxt,
					iArrButtonCoord[PARAM_POS_LEN + PARAM_POS_X],
					iArrButtonCoord[PARAM_POS_LEN + PARAM_POS_Y],
					10);
		}

		Gr2D.restoreClip();
	}

	/**
	 * -1 until the first setCurrentUi; bIsRenderOn is the redraw flag, and bIsActive is switched
	 * by pause and resume.
	 */
	private static int iTypeCurrent = -1;
	private static boolean bIsRenderOn = false;
	private static boolean bIsActive = false;

	/**
	 * Negative ids are ignored.
	 */
	public static final void setCurrentUi(int id) {
		if (id < 0) {
			return;
		}

		iId = id;

		int type = 0;

		// The kind is the first i whose UI_TYPE bound is at least id, and it stays 0 when none is.
		// If UI_TYPE[0] were 9, ids 0 to 9 would be menus.
		for (int i = 0; i < TYPE_COUNT; i++) {
			if (id <= Constants.UI_TYPE[i]) {
				type = i;
				break;
			}
		}

		// The index is only passed to initMenu. For kind 0 it equals id, so a menu's iMenuId
		// matches its ui id.
		int dis = (type > 0 ? Constants.UI_TYPE[type] : 0);

		int index = id - dis;

		// Dialogs read iArrDlgData instead, which callers must fill before switching to a dialog
		// id.
		iArrData = Engine.getUI(id);

		// Clears the previous screen's arrows before the kind's init, which may turn them back on.
		setArrow(true, false);
		setArrow(false, false);

		switch (type) {
		case TYPE_MENU: {
			initMenu(index);
		}
			break;

		case TYPE_DIALOG: {
			initDialog();
		}
			break;

		case TYPE_SLIDE: {
			initSlide();
		}
			break;

		case TYPE_LOADING: {
			initLoading();
		}
			break;
		}

		System.gc();

		// The kind is switched only after its init has run. update can call back into here from a
		// handler, and the new kind then takes effect on the next update.
		iTypeCurrent = type;
		bIsActive = true;
		bIsRenderOn = true;
	}

	/**
	 * Returns -1 while paused.
	 */
	public static final int getUiId() {
		int result = -1;

		if (bIsActive) {
			result = iId;
		}

		return result;
	}

	public static final void resume() {
		bIsActive = true;
		bIsRenderOn = true;
	}

	public static final void update() {
		if (bIsActive) {
			// Runs first so that the soft-key flags it sets are seen by the kind handler in the
			// same call.
			updateScreen();

			switch (iTypeCurrent) {
			case TYPE_MENU: {
				updateMenu();
			}
				break;

			case TYPE_DIALOG: {
				updateDialog();
			}
				break;

			case TYPE_SLIDE: {
				updateSlide();
			}
				break;

			case TYPE_LOADING: {
				updateLoading();
			}
				break;
			}

		}
	}

	public static final void render() {
		if (bIsActive && bIsRenderOn) {
			switch (iTypeCurrent) {
			case TYPE_MENU: {
				renderMenu();
			}
				break;

			case TYPE_DIALOG: {
				renderDialog();
			}
				break;

			case TYPE_SLIDE: {
				renderSlide();
			}
				break;

			case TYPE_LOADING: {
				renderLoading();
			}
				break;
			}

			// Cleared after drawing, so nothing is redrawn until some handler raises the flag
			// again.
			bIsRenderOn = false;
		}
	}

	public static final void pause() {
		// Keeps all screen state; resume reactivates the screen and forces a redraw.
		bIsActive = false;
	}

	// pairs of menu id and the item that was selected in it
	private static int[] iArrMenuItemActive = new int[0];

	/**
	 * Menu data header: caption text, left and right button texts, right-button action, then the
	 * items from index 4.
	 */
	public static final int MENU_CAPTION = 0;
	public static final int MENU_BUT_L_TXT = 1;
	public static final int MENU_BUT_R_TXT = 2;
	public static final int MENU_BUT_R_ACT = 3;
	public static final int MENU_ITEM_BEGIN = 4;

	/**
	 * Each menu item takes MENU_ITEM_LEN ints at these offsets.
	 */
	public static final int MENU_ITEM_TEXT = 0;
	public static final int MENU_ITEM_AVAILABLE = 1;
	public static final int MENU_ITEM_ACTION = 2;
	public static final int MENU_ITEM_UI_LOAD = 3;
	public static final int MENU_ITEM_PARAM_TYPE = 4;
	public static final int MENU_ITEM_PARAM_INDEX = 5;
	public static final int MENU_ITEM_PARAM = 6;
	public static final int MENU_ITEM_LEN = 7;

	public static final int PARAM_NUMBER = 1;
	public static final int PARAM_TEXT = 2;
	public static final int PARAM_LANG = 3;
	public static final int PARAM_NULL = 0;

	public static final int PARAM_LANG_INDEX_SELECT = -1;
	public static final int PARAM_LANG_INDEX_CUR = 0;

	/**
	 * iArrMenuItemVis holds the data indices of the available items in data order, and
	 * iMenuItemCount is its length. iMenuItemFirst and iMenuItemLast are positions in it, while
	 * iMenuItemCur is a data index.
	 */
	private static int[] iArrMenuItemVis;
	private static int iMenuItemVisCount;
	private static int iMenuItemFirst;
	private static int iMenuItemLast;
	private static int iMenuItemH;
	private static int iMenuItemCount;
	private static int iMenuButAction;
	private static int iMenuId;
	public static int iMenuItemCur;

	/**
	 * Layout of iArrDlgData, whose seven slots match DLG_P_LEN.
	 */
	public static final int DLG_P_CAPTION = 0;
	public static final int DLG_P_TEXT = 1;
	public static final int DLG_P_BUT_L_TXT = 2;
	public static final int DLG_P_BUT_R_TXT = 3;
	public static final int DLG_P_BUT_L_ACT = 4;
	public static final int DLG_P_BUT_R_ACT = 5;
	public static final int DLG_P_UI = 6;
	public static final int DLG_P_LEN = 7;

	private static final void initMenu(int menuId) {
		iMenuId = menuId;

		iMenuButAction = iArrData[MENU_BUT_R_ACT];
		// Rebuilt on every entry, because item availability is asked of Engine again.
		iArrMenuItemVis = new int[0];

		setCaption(iArrData[MENU_CAPTION]);
		setText(-1);
		setButtons(iArrData[MENU_BUT_L_TXT], iArrData[MENU_BUT_R_TXT]);

		iMenuItemCount = 0;

		// Whole items after the header, for example (39 - 4) / 7 = 5.
		int count = (iArrData.length - MENU_ITEM_BEGIN) / MENU_ITEM_LEN;

		for (int i = 0; i < count; i++) {

			// An item is listed only when Engine.updateAvailable accepts its availability field.
			// With items 0 to 4 and items 1 and 3 refused, the list is {0, 2, 4}.
			if (Engine.updateAvailable(getItemParam(i, MENU_ITEM_AVAILABLE))) {
				iArrMenuItemVis = GUtillArray.add(iArrMenuItemVis, i);
				iMenuItemCount++;
			}
		}

		iMenuItemH = Gr2DText.getFontHeight();

		iMenuItemVisCount = iFormLineCount;

		if (iMenuItemCount < iMenuItemVisCount) {
			iMenuItemVisCount = iMenuItemCount;
		}

		// Takes the saved selection for this menu if one exists and is still available, otherwise
		// item 0.
		iMenuItemCur = getItemId(iMenuId);

		// If that item is not available, getMoreAvailable picks a replacement from the list.
		if (!Engine.updateAvailable(getItemParam(iMenuItemCur, MENU_ITEM_AVAILABLE))) {
			iMenuItemCur = getMoreAvailable(iMenuItemCur);
		}

		updateMenuItems();

		System.gc();
	}

	/**
	 * Handles one key per call. Up and down move through the available items with wrap-around,
	 * left and right cycle the current item's value, and fire runs the item's action or advances
	 * its value, then opens its linked screen.
	 */
	private static final void updateMenu() {
		if (Engine.kStates[Engine.K_UP]) {
			Engine.kStates[Engine.K_UP] = false;

			iMenuItemCur = getLessAvailable(iMenuItemCur);

			updateMenuItems();

		} else if (Engine.kStates[Engine.K_DOWN]) {
			Engine.kStates[Engine.K_DOWN] = false;

			iMenuItemCur = getMoreAvailable(iMenuItemCur);

			updateMenuItems();

		} else if (Engine.kStates[Engine.K_LEFT]) {
			Engine.kStates[Engine.K_LEFT] = false;

			updateMenuItemCur(true);

		} else if (Engine.kStates[Engine.K_RIGHT]) {
			Engine.kStates[Engine.K_RIGHT] = false;

			updateMenuItemCur(false);

		} else if (Engine.kStates[Engine.K_FIRE]) {
			Engine.kStates[Engine.K_FIRE] = false;

			int initId = getItemParam(iMenuItemCur, MENU_ITEM_UI_LOAD);
			int action = getItemParam(iMenuItemCur, MENU_ITEM_ACTION);
			int paramType = getItemParam(iMenuItemCur, MENU_ITEM_PARAM_TYPE);

			// Items with a value treat fire like right; only items without one run their action
			// here.
			if (paramType != PARAM_NULL) {
				updateMenuItemCur(false);
			} else {
				Engine.updateAction(action, -1);
			}

			// A linked id of -1 or the menu's own id stays in this menu.
			if (initId >= 0 && initId != iMenuId) {

				// Must come before setCurrentUi, because initMenu overwrites iMenuId and
				// iMenuItemCur.
				saveItemId();

				setCurrentUi(initId);

				bIsRenderOn = true;

			}

		} else if (bIsButtonLeftPressed) {

			MenuEx = 2;

			bIsButtonLeftPressed = false;

			Engine.kStates[Engine.K_FIRE] = true;

			updateMenu();

		} else if (bIsButtonRightPressed) {

			bIsButtonRightPressed = false;

			// An action below -1 goes to Engine, 0 or above is a screen id to open, and -1 does
			// nothing.
			if (iMenuButAction < -1) {
				Engine.updateAction(iMenuButAction, -1);
			} else if (iMenuButAction >= 0) {

				setCurrentUi(iMenuButAction);

				getItemId(iMenuId);

				bIsRenderOn = true;

			}

		}
	}

	/**
	 * Draws one row per visible item from iMenuItemFirst to iMenuItemLast. Row centres start half
	 * a font line into the form, so with iFormT 40 and fontH 16 the first centre is at 48 and its
	 * highlight spans 40 to 56.
	 */
	private static final void renderMenu() {
		renderScreen();

		int fontH = Gr2DText.getFontHeight();
		int fontH2 = fontH / 2;

		int itemY = iFormT + fontH2;
		int itemTxt, itemParamType, itemParamIndex, itemParam;
		int width;
		byte[] itemText;

		for (int i = iMenuItemFirst; i <= iMenuItemLast; i++) {

			itemTxt = getItemParam(iArrMenuItemVis[i], MENU_ITEM_TEXT);
			itemParamType = getItemParam(iArrMenuItemVis[i], MENU_ITEM_PARAM_TYPE);
			itemParamIndex = getItemParam(iArrMenuItemVis[i], MENU_ITEM_PARAM_INDEX);
			itemParam = getItemParam(iArrMenuItemVis[i], MENU_ITEM_PARAM);
			itemText = Gr2DText.getText(itemTxt);

			if (itemParamType != PARAM_NULL) {
				// An item with a value shows its label, a delimiter text and the value.
				itemText = GUtillArray.concat(itemText, Gr2DText.getText(Constants.T_DELIMETER));

				switch (itemParamType) {
				case PARAM_NUMBER: {
					itemText = GUtillArray.concat(itemText, Gr2DText.convertInt(itemParam));
				}
					break;

				case PARAM_TEXT: {
					// The index field picks a table in dMenuItemParamText, and the value picks the
					// entry in it.
					itemText = GUtillArray.concat(itemText,
							Gr2DText.getText(Constants.dMenuItemParamText[itemParamIndex][itemParam]));
				}
					break;

				case PARAM_LANG: {
					itemText = GUtillArray.concat(itemText, Gr2DText.getLangName(itemParam));
				}
					break;

				}
			}

			if (iMenuItemCur == iArrMenuItemVis[i]) {
				Gr2D.renderRect(0, itemY - fontH2, GUtillScreen.w, fontH, Constants.COLOR_ITEM_CURRENT);
			}

			width = Gr2DText.getTextWidth(itemText);

			Gr2DText.renderTextLine(itemText, (GUtillScreen.w - width) / 2, itemY, 4);

			itemY += fontH;

		}

	}

	/**
	 * Without scrolling, the window is the whole list and the arrows are left as set before.
	 * Otherwise the window ends on the selected position once that position is past the first
	 * page.
	 */
	private static final void updateMenuItems() {
		int last = iMenuItemCount - 1;

		iMenuItemFirst = 0;
		iMenuItemLast = last;

		if (iMenuItemVisCount < iMenuItemCount) {
			for (int i = 0; i <= last; i++) {
				if (iArrMenuItemVis[i] == iMenuItemCur) {

					// With 8 items and 5 visible, position 6 gives first = 2 and last = 6, while
					// position 7 gives first = 3, and since 3 > 7 - 5 the last stays at 7.
					iMenuItemFirst = (i + 1 > iMenuItemVisCount ? i + 1 - iMenuItemVisCount : 0);
					iMenuItemLast = (iMenuItemFirst <= last - iMenuItemVisCount ? iMenuItemFirst + iMenuItemVisCount - 1
							: last);
					break;
				}
			}

			// The up arrow shows when rows are hidden above the window, and the down arrow when
			// rows are hidden below it.
			if (iMenuItemFirst > 0) {
				setArrow(true, true);
			} else {
				setArrow(true, false);
			}

			if (iMenuItemLast < iMenuItemCount - 1) {
				setArrow(false, true);
			} else {
				setArrow(false, false);
			}
		}

		bIsRenderOn = true;
	}

	/**
	 * Cycles the value with wrap-around: numbers run from 1 to the maximum held in the index
	 * field, texts over their table, and languages over Gr2DText.getLangCount(). With a maximum of
	 * 5, right on 5 gives 1 and left on 1 gives 5.
	 */
	private static final void updateMenuItemCur(boolean left) {
		int paramType = getItemParam(iMenuItemCur, MENU_ITEM_PARAM_TYPE);
		int paramIndex = getItemParam(iMenuItemCur, MENU_ITEM_PARAM_INDEX);

		if (paramType != PARAM_NULL) {
			int action = getItemParam(iMenuItemCur, MENU_ITEM_ACTION);
			int param = getItemParam(iMenuItemCur, MENU_ITEM_PARAM);
			int paramLast = 0;
			int paramFirst = 0;

			switch (paramType) {
			case PARAM_NUMBER: {
				paramLast = paramIndex;
				paramFirst = 1;
			}
				break;

			case PARAM_TEXT: {
				paramLast = Constants.dMenuItemParamText[paramIndex].length - 1;
			}
				break;

			case PARAM_LANG: {
				paramLast = Gr2DText.getLangCount() - 1;
			}
				break;

			}

			int paramNew = param;

			if (left) {
				paramNew = (param == paramFirst ? paramLast : param - 1);
			} else {
				paramNew = (param == paramLast ? paramFirst : param + 1);
			}

			// A range of one value leaves the value unchanged. Otherwise Engine is told of the new
			// value before it is stored in the item.
			if (paramNew != param) {
				Engine.updateAction(action, paramNew);
				setItemParam(iMenuItemCur, MENU_ITEM_PARAM, paramNew);
				bIsRenderOn = true;
			}
		}
	}

	// menu items follow the menu header, MENU_ITEM_LEN values each
	private static final int getItemParam(int itemId, int param) {
		// Item 2's action field is at 4 + 2 * 7 + 2 = 20.
		int itemIndex = MENU_ITEM_BEGIN + itemId * MENU_ITEM_LEN;

		return iArrData[itemIndex + param];
	}

	private static final void setItemParam(int itemId, int param, int value) {
		int itemIndex = MENU_ITEM_BEGIN + itemId * MENU_ITEM_LEN;

		iArrData[itemIndex + param] = value;
	}

	private static final int getLessAvailable(int itemId) {
		// Steps to the previous listed item, wrapping to the last. With the list {0, 2, 4}, item 0
		// gives item 4.
		int begin = GUtillArray.getIndex(iArrMenuItemVis, itemId);
		int index = (begin > 0 ? begin - 1 : iMenuItemCount - 1);

		int result = iArrMenuItemVis[index];

		return result;
	}

	private static final int getMoreAvailable(int itemId) {
		int begin = GUtillArray.getIndex(iArrMenuItemVis, itemId);
		int last = iMenuItemCount - 1;
		// Steps to the next listed item, wrapping to the first, so item 4 in {0, 2, 4} gives item
		// 0.
		int index = (begin < last ? begin + 1 : 0);

		int result = iArrMenuItemVis[index];

		return result;
	}

	/**
	 * Scans the id/item pairs at even positions. The first pair for the menu is removed whether or
	 * not its item is still available, so a saved selection is used at most once.
	 */
	private static final int getItemId(int menuId) {

		int result = 0;

		int count = iArrMenuItemActive.length - 1;

		if (count > -1) {
			for (int i = 0; i <= count; i += 2) {
				if (iArrMenuItemActive[i] == menuId) {

					if (Engine.updateAvailable(getItemParam(
							iArrMenuItemActive[i + 1], MENU_ITEM_AVAILABLE))) {
						result = iArrMenuItemActive[i + 1];
					}

					iArrMenuItemActive = GUtillArray.remove(
							iArrMenuItemActive, i, 2);

					break;
				}
			}
		}

		return result;
	}

	/**
	 * Appends a pair without removing older pairs for the same menu; getItemId reads the first
	 * match.
	 */
	private static final void saveItemId() {
		iArrMenuItemActive = GUtillArray.add(iArrMenuItemActive, iMenuId);
		iArrMenuItemActive = GUtillArray.add(iArrMenuItemActive, iMenuItemCur);
	}

	public static final void setItemActive(int menuId, int itemIndex) {

		// Drops the first saved pair for this menu, if there is one, so the new pair is the one
		// found next time.
		getItemId(menuId);

		iArrMenuItemActive = GUtillArray.add(iArrMenuItemActive, menuId);
		iArrMenuItemActive = GUtillArray.add(iArrMenuItemActive, itemIndex);

	}

	/**
	 * Filled by callers before a dialog id is opened; its slots follow the DLG_P_ constants.
	 */
	public static int[] iArrDlgData = new int[7];

	/**
	 * Layout of iArrData for the loading screen.
	 */
	public static final int LOAD_ACTION = 0;
	public static final int LOAD_CAPTION = 1;
	public static final int LOAD_TEXT = 2;
	public static final int LOAD_LOADING = 3;
	public static final int LOAD_LOADED = 4;
	public static final int LOAD_LEN = 5;

	/**
	 * Loading is finished once iCurrent equals iLength.
	 */
	private static int iLength = 0;
	private static int iCurrent = 0;

	private static final void initDialog() {
		// Arrows are cleared before setText, which turns the down arrow on when the text
		// overflows.
		setArrow(false, false);
		setArrow(true, false);

		setCaption(iArrDlgData[DLG_P_CAPTION]);
		setText(iArrDlgData[DLG_P_TEXT]);
		setButtons(iArrDlgData[DLG_P_BUT_L_TXT], iArrDlgData[DLG_P_BUT_R_TXT]);

		bIsRenderOn = true;
	}

	private static final void updateDialog() {
		if (bIsButtonLeftPressed) {

			MenuEx = 3;

			bIsButtonLeftPressed = false;

			// When both buttons share one action, that action gets 0 for left and 1 for right and
			// is also stored in MenuEx. Otherwise each action gets -1.
			if (iArrDlgData[DLG_P_BUT_R_ACT] == iArrDlgData[DLG_P_BUT_L_ACT]) {
				MenuEx = iArrDlgData[DLG_P_BUT_L_ACT];
				Engine.updateAction(iArrDlgData[DLG_P_BUT_L_ACT], 0);
			} else {
				Engine.updateAction(iArrDlgData[DLG_P_BUT_L_ACT], -1);
			}

			closeDialog();

		} else if (bIsButtonRightPressed) {

			MenuEx = 3;

			bIsButtonRightPressed = false;

			if (iArrDlgData[DLG_P_BUT_R_ACT] == iArrDlgData[DLG_P_BUT_L_ACT]) {
				MenuEx = iArrDlgData[DLG_P_BUT_R_ACT];
				Engine.updateAction(iArrDlgData[DLG_P_BUT_R_ACT], 1);
			} else {
				Engine.updateAction(iArrDlgData[DLG_P_BUT_R_ACT], -1);
			}

			closeDialog();
		}
	}

	private static final void closeDialog() {
		// A target of -1 keeps the dialog open and only redraws it.
		if (iArrDlgData[DLG_P_UI] != -1) {
			setCurrentUi(iArrDlgData[DLG_P_UI]);
		} else {
			bIsRenderOn = true;
		}
	}

	private static final void renderDialog() {
		renderScreen();
	}

	/**
	 * Percent label buffer: initLoading sets the first three bytes, and setLoadingUp rewrites
	 * slots 1 and 2 with digit codes from Gr2DText.convertInt.
	 */
	private static final byte[] bArrPersent = new byte[4];

	/**
	 * Layout of iArrData for a slide show. The per-slide colours start at SLIDE_BACKCOLOR, and
	 * when there are too few, the last entry is used.
	 */
	public static final int SLIDE_FIRST = 0;
	public static final int SLIDE_COUNT = 1;
	public static final int SLIDE_ACTION = 2;
	public static final int SLIDE_UI_NEXT = 3;
	public static final int SLIDE_IMG_TIME = 4;
	public static final int SLIDE_BACKCOLOR = 5;
	public static final int SLIDE_LENGTH = 6;

	private static int iLoadingLen = 0;
	/**
	 * iLoadingXR is the shared x at which both the loading label and the percent label are drawn.
	 */
	private static int iLoadingXR = 0;

	private static final void initLoading() {
		iCurrent = 0;
		// Starts at 0 of 1, so the screen stays in progress until the loader reports through
		// setLoadingLength and setLoadingUp.
		iLength = 1;

		setCaption(iArrData[LOAD_CAPTION]);
		setText(-1);
		setButtons(-1, -1);

		iLoadingLen = Gr2DText.getTextWidth(iArrData[LOAD_LOADING]);

		bArrPersent[0] = -1;
		bArrPersent[1] = -1;
		bArrPersent[2] = 0;

		int percentLen = Gr2DText.getTextWidth(bArrPersent);

		// For example 120 + (80 - 20) / 2 = 150.
		iLoadingXR = GUtillScreen.w2 + (iLoadingLen - percentLen) / 2;
	}

	public static final void setLoadingText(int textId) {
		// Stored in the data as well as shown, so the text id is kept with the screen's data.
		iArrData[LOAD_TEXT] = textId;
		setText(textId);
		bIsRenderOn = true;
	}

	private static final void updateLoading() {
		// While loading, fire is left set here, so a press takes effect on the first update after
		// iCurrent reaches iLength.
		if (Engine.kStates[Engine.K_FIRE]) {
			if (iCurrent == iLength) {
				Engine.kStates[Engine.K_FIRE] = false;
				Engine.updateAction(iArrData[LOAD_ACTION], -1);
			}
		} else if (bIsButtonLeftPressed) {

			// The left soft button acts as fire, as in the menu.
			MenuEx = 4;

			bIsButtonLeftPressed = false;

			Engine.kStates[Engine.K_FIRE] = true;

			updateLoading();
		}
	}

	private static final void renderLoading() {
		// While in progress, the label and percent are drawn on the button row. Once finished, the
		// LOAD_LOADED text becomes the left button label.
		if (iCurrent < iLength) {
			renderScreen();
			try {
				Gr2DText.renderTextLine(iArrData[LOAD_LOADING],
						iLoadingXR, iArrButtonCoord[PARAM_POS_Y],
						6);
				Gr2DText.renderTextLine(bArrPersent, iLoadingXR,
						iArrButtonCoord[PARAM_POS_Y], 4);
			} catch (Exception ex) {

			}
		} else {
			setButtons(iArrData[LOAD_LOADED], -1);
			renderScreen();
		}
	}

	/**
	 * length must be positive, because setLoadingUp divides by it. Starting at -1 makes the first
	 * step show 0%.
	 */
	public static final void setLoadingLength(int length) {
		iLength = length;
		iCurrent = -1;
		setLoadingUp();
	}

	public static final void setLoadingUp() {
		iCurrent++;

		// Whole percent, truncated: step 2 of 3 gives 66.
		byte[] number = Gr2DText.convertInt((iCurrent * 100) / iLength);

		// Fewer than two digits leave slot 1 at -1 and put the single digit, or 0, in slot 2.
		if (number.length < 1) {
			bArrPersent[1] = -1;
			bArrPersent[2] = 0;

		} else if (number.length < 2) {
			bArrPersent[1] = -1;
			bArrPersent[2] = number[0];

		} else {
			bArrPersent[1] = number[0];
			bArrPersent[2] = number[1];
		}

		bIsRenderOn = true;
	}

	private static final int[] iArrSlideCoord = new int[PARAM_POS_LEN];

	/**
	 * Time in milliseconds when the current slide expires; 0 makes the next update load a slide
	 * immediately.
	 */
	private static long lTime = 0;

	private static int iSlideCur = 0;

	/**
	 * Fill colour behind the current slide, separate from iBackColor.
	 */
	private static int iBackcolor = 0;

	private static final void initSlide() {

		// Slide numbers run from SLIDE_FIRST up to, but not including, the SLIDE_COUNT value.
		iSlideCur = iArrData[SLIDE_FIRST];

		setCaption(-1);
		setText(-1);
		setButtons(-1, -1);

		lTime = 0;
	}

	private static final void updateSlide() {
		if (lTime < System.currentTimeMillis()) {

			// Advances only after lTime has passed. When an image fails to load, neither the
			// number nor the timer changes, so the next update tries the same slide again.
			if (iSlideCur < iArrData[SLIDE_COUNT]) {

				StringBuffer fileName = new StringBuffer(Constants.FILENAME_SLIDE);

				// The file name is FILENAME_SLIDE followed by the decimal slide number.
				fileName.append(iSlideCur);

				IArrImage[IMG_SLIDE] = Gr2D.createImage(fileName.toString());

				if (IArrImage[IMG_SLIDE] != null) {
					int slH = IArrImage[IMG_SLIDE].getHeight();
					int slW = IArrImage[IMG_SLIDE].getWidth();

					iArrSlideCoord[PARAM_POS_X] = (GUtillScreen.w - slW) / 2;
					iArrSlideCoord[PARAM_POS_Y] = (GUtillScreen.h - slH) / 2;

					lTime = System.currentTimeMillis() + iArrData[SLIDE_IMG_TIME];
					// Slide 2 reads index 5 + 2 = 7; if the data has only 7 ints, index 6 is used
					// instead.
					iBackcolor = (SLIDE_BACKCOLOR + iSlideCur < iArrData.length ? iArrData[SLIDE_BACKCOLOR + iSlideCur]
							: iArrData[iArrData.length - 1]);

					iSlideCur++;

					bIsRenderOn = true;
				}

			} else {
				// all slides shown, go to the next ui

				IArrImage[IMG_SLIDE] = null;

				Thread.yield();

				System.gc();

				// The action runs before the next screen is opened.
				Engine.updateAction(iArrData[SLIDE_ACTION], -1);
				setCurrentUi(iArrData[SLIDE_UI_NEXT]);
			}
		} else {
			// Between slides the image is dropped after its single draw, so renderSlide skips
			// further frames until the next slide loads.
			IArrImage[IMG_SLIDE] = null;
			Thread.yield();

			System.gc();
		}
	}

	private static final void renderSlide() {
		// Fills the background and draws the slide centred; it draws nothing while no slide image
		// is held.
		if (iSlideCur <= iArrData[SLIDE_COUNT] && IArrImage[IMG_SLIDE] != null) {
			Gr2D.renderRect(0, 0, GUtillScreen.w, GUtillScreen.h, iBackcolor);
			Gr2D.setClip(0, 0, GUtillScreen.w, GUtillScreen.h);
			Gr2D.renderImage(IArrImage[IMG_SLIDE], iArrSlideCoord[PARAM_POS_X],
					iArrSlideCoord[PARAM_POS_Y], 20);

			bIsRenderOn = false;

		}
	}
}
