/*
 * Loads one atlas image for the current skin together with a table of sub-image rectangles. It
 * then draws any sub-image by clipping to that rectangle's size at the target spot and drawing the
 * atlas offset so only that part shows. init must run before any other method, since all of them
 * read the static arrays it fills, indexed by sub-image id. Drawing goes either through Gr2D's
 * shared graphics with save, set and restore clipping or through a given Graphics, whose clip is
 * reset to the full screen afterwards. Tiling helpers repeat a sub-image, and for the Matrix skin
 * a separate grid of bricks is loaded and drawn cell by cell.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Gr2DFrame
{
	// Набор изображений
	private static Image[] IArrImage;
	/**
	 * Grid of bricks, each the size of sub-image 0; set only for the Matrix skin.
	 */
	private static Image MatrixBriks;

	// Параметры субизображения
	private static short[] sArrSubX;
	/**
	 * With sArrSubX these are parallel arrays by sub-image id: position inside the atlas, width,
	 * height and index into IArrImage.
	 */
	private static short[] sArrSubY;
	private static short[] sArrSubW;
	private static short[] sArrSubH;
	private static byte[] sArrSubImg;
	private static int iSubCount;

	//===============================================
	//	Init
	//===============================================
	public final static void init(String name)
	{
		try
		{
			// Загрузка изображений
			IArrImage = new Image[1];
			IArrImage[0] = Gr2D.createImage(name + "_img" + Engine.bCurrentSkin);
			
			// Если Матрица, то загружаем отдельное изображение кирпичей
			if (Engine.bCurrentSkin == Constants.MatrixSkin)
			{
				MatrixBriks = Gr2D.createImage("/mBriks");
			}
			else
			{
				// А для всех остальных тем не загружаем - кирпичи все из субизображения
				MatrixBriks = null;
				// Requests collection of any brick image dropped by the previous assignment.
				System.gc();
			}

			// The table file holds a short count, then count shorts each for x, y, width and
			// height, then count bytes of image index, read in exactly that order.
			GUtillIo.initRead(name);

			// Загрузка таблицы параметров субизображений
			iSubCount = GUtillIo.readShort();

			// Загрузка массивов
			sArrSubX = GUtillIo.readShortArray(iSubCount);
			sArrSubY = GUtillIo.readShortArray(iSubCount);
			sArrSubW = GUtillIo.readShortArray(iSubCount);
			sArrSubH = GUtillIo.readShortArray(iSubCount);
			// IArrImage has one entry, so every image index read here must be 0.
			sArrSubImg = GUtillIo.readByteArray(iSubCount);

			GUtillIo.closeRead();

			// Расчитаем количество кирпичей по ширине изображения Матрицы
			if (MatrixBriks != null)
			{
				// Основные параметры рисования Матрицы устанавлиаются
				Engine.MATRIX_SKIN_RENDERING_ON = true;
				// Bricks per row is the grid width over brick width: a 160-pixel grid of 16-pixel
				// bricks gives 10.
				GameFieldItem.MATRIX_IMAGE_BRICK_COUNT = MatrixBriks.getWidth() / sArrSubW[0];
			}
			else
			{
				// Основные параметры рисования Матрицы устанавлиаются
				Engine.MATRIX_SKIN_RENDERING_ON = false;
				GameFieldItem.MATRIX_IMAGE_BRICK_COUNT = 0;
			}
		}
		catch(Exception e)
		{
			// Failures are only printed, so the fields may be left partly loaded.
			e.printStackTrace();
		}
	}
	//===============================================
	// Sub image methods
	//===============================================
	public final static short getSubImageW(int id)
	{
		return sArrSubW[id];
	}

	public final static short getSubImageH(int id)
	{
		return sArrSubH[id];
	}

	public final static void renderSubImage(int id, int x, int y, int anchor)
	{
		// The clip limits drawing to w by h at (x, y) and the atlas is shifted by the sub-image's
		// position. Example: a sub-image at (32, 16) drawn at (100, 50) places the atlas at (68,
		// 34). This placement holds for a TOP | LEFT anchor.
		int w = sArrSubW[id];
		int h = sArrSubH[id];

		Gr2D.saveClip();
		Gr2D.setClip(x, y, w, h);
		
		// On a transparent background the empty brick and empty number are drawn as the same
		// region of the background image, erasing the cell.
		if (Engine.bCurrentBGIsTransparent && (id == Constants.SUB_BRICK_EMPTY || id == Constants.SUB_NUMBER_EMPTY))
		{
			Gr2D.renderRegion(EGameView.IBack, x, y, w, h, Gr2D.TRANS_NONE, x, y, anchor);
		}
		else
			Gr2D.renderImage(IArrImage[sArrSubImg[id]], x - sArrSubX[id], y - sArrSubY[id], anchor);
		
		Gr2D.restoreClip();
	}

	/**
	 * Cell (row, index) starts at (w * index, h * row): with 16-pixel bricks, row 2 and index 3
	 * start at (48, 32). A cell past the grid edge is logged and gives false. Call only when the
	 * Matrix skin is loaded, since MatrixBriks is read directly.
	 */
	public final static boolean renderMatrixBrick(int row, int index, int x, int y, int anchor)
	{
		boolean result = false;
		if (MatrixBriks != null)
		{
		}

		//=============================
		//	Кирпичи одного цвета
		//=============================

		int w = sArrSubW[0];
		int h = sArrSubH[0];

		int srcX = w * index;
		int srcY = h * row;

		if((srcX + w) <= MatrixBriks.getWidth() && (srcY + h) <= MatrixBriks.getHeight())
		{
			Gr2D.saveClip();
			Gr2D.setClip(x, y, w, h);
			Gr2D.renderRegion(MatrixBriks, srcX, srcY, w, h, Gr2D.TRANS_NONE, x, y, anchor);
			Gr2D.restoreClip();

			result = true;

		}
		else
		{
			result = false;
		}

		if(result == false)
		{
			System.out.println("Failed to print matrix brick: " + row + ":" + index);
			System.out.println(w + ":" + h + ":" + MatrixBriks.getWidth() + ":" + MatrixBriks.getHeight());
			
		}

		return result;
	}



	public final static void renderSubImage(Graphics g, int id, int x, int y, int anchor)
	{
		int w = sArrSubW[id];
		int h = sArrSubH[id];

		// Afterwards the clip becomes the full screen, not whatever clip g had before.
		Gr2D.setClip(g, x, y, w, h);
		Gr2D.renderImage(g, IArrImage[sArrSubImg[id]], x - sArrSubX[id], y - sArrSubY[id], anchor);
		Gr2D.setClip(g, 0, 0, GUtillScreen.w, GUtillScreen.h);
	}

	public final static void renderSubImgOnArea(int id, int x, int y, int w, int h, int anchor)
	{
		int subW = sArrSubW[id];
		int subH = sArrSubH[id];

		// Integer division drops partial tiles: w = 50 with 16-pixel tiles gives 3 columns and
		// leaves 2 pixels bare; an area smaller than one tile draws nothing.
		int countW = w / subW;
		int countH = h / subH;

		int renderx = x;
		int rendery = y;

		for (int i = 0; i < countW; i++)
		{
			renderx = x + (i * subW);

			for (int j = 0; j < countH; j++)
			{
				rendery = y + (j * subH);
				renderSubImage(id, renderx, rendery, anchor);
			}
		}
	}

	public final static void renderSubImgOnArea(Graphics g, int id, int x, int y, int w, int h, int anchor)
	{
		int subW = sArrSubW[id];
		int subH = sArrSubH[id];

		int countW = w / subW;
		int countH = h / subH;

		int renderx = x;
		int rendery = y;

		for (int i = 0; i < countW; i++)
		{
			renderx = x + (i * subW);

			for (int j = 0; j < countH; j++)
			{
				rendery = y + (j * subH);
				renderSubImage(g, id, renderx, rendery, anchor);
			}
		}
	}

	/**
	 * Draws exactly countW by countH tiles, column by column, starting at (x, y).
	 */
	public final static void renderSubImgOnCount(int id, int x, int y, int countW, int countH, int anchor)
	{
		int subW = sArrSubW[id];
		int subH = sArrSubH[id];

		int renderx = x;
		int rendery = y;

		for (int i = 0; i < countW; i++)
		{
			renderx = x + (i * subW);

			for (int j = 0; j < countH; j++)
			{
				rendery = y + (j * subH);
				renderSubImage(id, renderx, rendery, anchor);
			}
		}
	}

	public final static void renderSubImgOnCount(Graphics g, int id, int x, int y, int countW, int countH, int anchor)
	{
		int subW = sArrSubW[id];
		int subH = sArrSubH[id];

		int renderx = x;
		int rendery = y;

		for (int i = 0; i < countW; i++)
		{
			// Для субизображения 24 каждый следующий столбец сдвигается ещё на 1 пиксель
			renderx = x + (i * subW);
			// Columns of this id are spaced subW + 1 apart: with subW = 10, column 2 starts at x +
			// 22.
			if(id == Constants.SUB_NUMBER_EMPTY)
			{
				renderx += i;
			}

			for (int j = 0; j < countH; j++)
			{
				rendery = y + (j * subH);
				renderSubImage(g, id, renderx, rendery, anchor);
			}
		}
	}
	//============================
}
