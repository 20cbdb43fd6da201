/*
 * Wraps a shared MIDP Graphics in static helpers that draw images, regions, lines and filled or
 * gradient rectangles, track a current and a saved clip rectangle, and build images from resource
 * files. Helpers without a Graphics parameter draw through the static graphics field, so
 * renderBind must come before them and renderRelease after. Clipping is used as a save, set,
 * restore sequence: saveClip snapshots the tracked rectangle, setClip narrows drawing to a request
 * clamped against that snapshot, and restoreClip reapplies the snapshot. createImage(String) wraps
 * a file's bytes in a PNG signature and an empty IEND chunk before decoding them.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Gr2D
{
	public final static int	X					= 0;
	public final static int	Y					= 1;
	public final static int	COORD_LEN			= 2;

	/**
	 * Anchor aliases are the MIDP Graphics flags themselves, so they can be OR-ed, for example
	 * ANCHOR_IMG_TOP | ANCHOR_IMG_LEFT.
	 */
	public static final int	ANCHOR_IMG_HCENTER	= Graphics.HCENTER;
	public static final int	ANCHOR_IMG_VCENTER	= Graphics.VCENTER;
	public static final int	ANCHOR_IMG_LEFT	= Graphics.LEFT;
	public static final int	ANCHOR_IMG_RIGHT	= Graphics.RIGHT;
	public static final int	ANCHOR_IMG_TOP		= Graphics.TOP;
	public static final int	ANCHOR_IMG_BOTTOM	= Graphics.BOTTOM;

	/**
	 * Transform aliases are the Sprite transform values and are meant for the transform argument
	 * of renderRegion.
	 */
	public final static int	TRANS_NONE	= Sprite.TRANS_NONE;

	public final static int	TRANS_ROT_90	= Sprite.TRANS_ROT90;

	public final static int	TRANS_ROT_180	= Sprite.TRANS_ROT180;

	public final static int	TRANS_ROT_270	= Sprite.TRANS_ROT270;

	public final static int	TRANS_MIRROR	= Sprite.TRANS_MIRROR;

	public final static int	TRANS_MIRROR_ROT_90		= Sprite.TRANS_MIRROR_ROT90;

	public final static int	TRANS_MIRROR_ROT_180	= Sprite.TRANS_MIRROR_ROT180;

	public final static int	TRANS_MIRROR_ROT_270	= Sprite.TRANS_MIRROR_ROT270;

	//=============================================================
	//	Global objects
	//=============================================================
	public static Graphics graphics;
	/**
	 * Holds x, y, width, height of the rectangle last requested through setClip(int...), before
	 * any clamping.
	 */
	private static int iArrClipCur[] = new int[4];
	/**
	 * Snapshot taken by saveClip; setClip2 clamps every new clip to it and restoreClip reapplies
	 * it.
	 */
	private static int iArrClipSave[] = new int[4];

	/**
	 * Resets the tracked clip to the full screen, so GUtillScreen.w and h must already hold the
	 * screen size.
	 */
	public final static void init()
	{
		iArrClipCur[0] = 0;
		iArrClipCur[1] = 0;
		iArrClipCur[2] = GUtillScreen.w;
		iArrClipCur[3] = GUtillScreen.h;
	}

	public final static void renderBind(Graphics g)
	{
		graphics = g;
	}

	public final static void renderRelease()
	{
		graphics = null;
	}

	/**
	 * Отрисовывает изображение
	 *
	 * @param image
	 * @param x
	 * @param y
	 * @param anchor
	 */
	public final static void renderImage(Image image, int x, int y, int anchor)
	{
		graphics.drawImage(image, x, y, anchor);
	}

	/**
	 * Отрисовывает изображение
	 *
	 * @param image
	 * @param x
	 * @param y
	 * @param anchor
	 */
	public final static void renderImage(Graphics g, Image image, int x, int y, int anchor)
	{
		g.drawImage(image, x, y, anchor);
	}

	public final static void renderRegion(Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor)
	{
		graphics.drawRegion(src, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
	}
	//=============================================================
	//	ClipManager
	//=============================================================

	public final static void saveClip()
	{
		GUtillArray.copy(iArrClipSave, iArrClipCur);
	}

	public final static void restoreClip()
	{
		setClip(iArrClipSave);
		// After reapplying the snapshot, the tracked clip becomes the full screen, not the
		// restored rectangle, so the next saveClip snapshots the whole screen.
		init();
	}

	public final static void setClip(int aRect[])
	{
		setClip(aRect[0], aRect[1], aRect[2], aRect[3]);
	}

	public final static void setClip(int x, int y, int width, int height)
	{
		// The Graphics gets the clamped rectangle, while iArrClipCur keeps the unclamped request.
		setClip2(x, y, width, height);

		iArrClipCur[0] = x;
		iArrClipCur[1] = y;
		iArrClipCur[2] = width;
		iArrClipCur[3] = height;
	}

	/**
	 * Clamps only to the screen and leaves the tracked clip state untouched. Example on a 240-wide
	 * screen: x = -5, w = 20 gives x = 0 and w stays 20.
	 */
	public final static void setClip(Graphics g, int x, int y, int width, int height)
	{
		int clp_x = x;
		int clp_y = y;
		int clp_w = width;
		int clp_h = height;

		if (clp_x < 0)
		{
			clp_x = 0;
		}

		// Trims the right edge: x = 230, w = 20 on a 240-wide screen gives w = 10.
		if (clp_x + clp_w > GUtillScreen.w)
		{
			clp_w = GUtillScreen.w - clp_x;
		}

		if (clp_y < 0)
		{
			clp_y = 0;
		}

		if (clp_y < 0)
		{
			clp_y = 0;
		}

		if (clp_y + clp_h > GUtillScreen.h)
		{
			clp_h = GUtillScreen.h - clp_y;
		}

		g.setClip(clp_x, clp_y, clp_w, clp_h);
	}
	
	/**
	 * The left edge is raised to the saved left only when the saved x is nonzero, and y is floored
	 * at 0 before the same test on the saved top.
	 */
	private final static void setClip2(int x, int y, int width, int height)
	{
		int clp_x = x;
		int clp_y = y;
		int clp_w = width;
		int clp_h = height;

		if (iArrClipSave[0] != 0)
		{
			if (clp_x < iArrClipSave[0])
			{
				clp_x = iArrClipSave[0];
			}
		}

		// Example: saved x = 10, width = 100 gives right = 110, and a request x = 50, w = 80 is
		// trimmed to w = 60.
		int clip_right = iArrClipSave[0] + iArrClipSave[2];
		
		if (clp_x + clp_w > clip_right)
		{
			clp_w = clip_right - clp_x;
		}

		if(clp_y < 0)
			clp_y = 0;
		
		if (iArrClipSave[1] != 0)
		{
			if (clp_y < iArrClipSave[1])
			{
				clp_y = iArrClipSave[1];
			}
		}

		int clip_down = iArrClipSave[1] + iArrClipSave[3];
		
		if (clp_y + clp_h > clip_down)
		{
			clp_h = clip_down - clp_y;
		}

		graphics.setClip(clp_x, clp_y, clp_w, clp_h);
	}

	//=============================================================

	/**
	 * Отрисовывает залитый цветом прямоугольник
	 *
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param color
	 */
	public final static void renderRect(int x, int y, int width, int height, int color)
	{
		// Clips to the rectangle itself so the fill cannot spill past it, then restores the
		// snapshot.
		saveClip();
		setClip(x, y, width, height);
		graphics.setColor(color);
		graphics.fillRect(x, y, width, height);
		restoreClip();
	}

	/**
	 * Draws one horizontal line per row, blending the {red, green, blue} start colour toward the
	 * end colour. Row i gets start + i * step / height, computed as (start * height + i * step) /
	 * height to keep integer precision. Example: red 0 to 255 over 4 rows gives 0, 63, 127, 191,
	 * so the end colour itself is never drawn. A height of 0 draws nothing. Each line runs from x
	 * to x + width inclusive.
	 */
	public final static void renderRectGradient(Graphics g, int x, int y, int width, int height, int[] arrColorStart, int[] arrColorEnd)
	{
		int countColor = height;
		int[] arrColorStep = new int[]	{
											arrColorEnd[0] - arrColorStart[0], 
											arrColorEnd[1] - arrColorStart[1], 
											arrColorEnd[2] - arrColorStart[2], 
										};

		int curRed = 0;
		int curGreen = 0;
		int curBlue = 0;
		int rwidth = x + width;

		for (int i = 0; i < countColor; i++)
		{
			curRed = (arrColorStart[0] * countColor + i * arrColorStep[0]) / countColor;
			curGreen = (arrColorStart[1] * countColor + i * arrColorStep[1]) / countColor;
			curBlue = (arrColorStart[2] * countColor + i * arrColorStep[2]) / countColor;

			g.setColor(curRed, curGreen, curBlue);
			g.drawLine(x, y + i, rwidth, y + i);
		}
	}

	/**
	 * Отрисовывает линию заданного цвета
	 *
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @param color
	 */
	public final static void renderLine(int x1, int y1, int x2, int y2, int color)
	{
		// The colour stays set on the shared Graphics for later draws.
		graphics.setColor(color);
		graphics.drawLine(x1, y1, x2, y2);
	}
	//=============================================================
	//	ImageManager
	//=============================================================

	/**
	 * Загружает изображение
	 *
	 * @param fileName
	 * @return
	 * @throws DebugException
	 */
	public final static Image loadImage(String fileName) throws DebugException
	{
		// An IOException becomes a DebugException; any other exception yields null.
		try
		{
			return Image.createImage(fileName);
		}
		catch (IOException e)
		{
			// если изображение не загруженно, то уже что-то вообще не так
			throw new DebugException("Gr2D", "Unable to load image: " + fileName);
		}
		catch(Exception e)
		{
			return null;
		}
	}

	public final static Image createImage(int w, int h)
	{
		// Returns a blank mutable image of the given size.
		return Image.createImage(w, h);
	}

	/**
	 * Builds a PNG byte stream in GUtillIo's output: the 8-byte signature, the whole file, then an
	 * empty IEND chunk of length, type and CRC. The result decodes only if the file holds the
	 * chunks that lie between them.
	 */
	private final static byte[] getImageCoded(String fileName) throws Exception
	{
		GUtillIo.initRead(fileName); //Открываем на чтение
		GUtillIo.initWrite(); //Открывает на запись
		GUtillIo.writeInt(0x89504E47); // записал сигнатуру PNG
		GUtillIo.writeInt(0x0D0A1A0A); // записал сигнатуру PNG

		System.out.println(fileName + " " + GUtillIo.getInputSize());
		// Sized to the whole input so one read takes the full file.
		byte[] data = new byte[GUtillIo.getInputSize()];

		GUtillIo.read(data); //Читаем весь поток

		GUtillIo.writeArray(data); //закидываем данные в массив

		GUtillIo.writeInt(0); // записал после изображения блок IEND - длина
		GUtillIo.writeInt(0x49454E44); // записал после изображения блок IEND - тип
		GUtillIo.writeInt(0xAE426082); // записал после изображения блок IEND - CRC

		// Both streams are closed before toByteArray collects the written bytes.
		GUtillIo.closeRead(); //закрыл чтение
		GUtillIo.closeWrite(); // закрыл запись

		return GUtillIo.toByteArray();
	}

	/**
	 * Returns null when the file is missing (after showing a DebugException) or when building or
	 * decoding fails, so callers must handle null.
	 */
	public final static Image createImage(String fileName)
	{
		byte [] imageData = null;
		if (GUtillIo.fileExist(fileName))
		{
			try
			{
				imageData = getImageCoded(fileName);
				return createImage(imageData);
			} catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}

		} else
		{
			new DebugException("Gr2D", "Missing image: " + fileName).show();
		}

		return null;
	}

	public final static Image createImage(byte[] imageData)
	{
		return Image.createImage(imageData, 0, imageData.length);
	}

}
