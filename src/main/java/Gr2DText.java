import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Gr2DText {

	/** texts of a language: one line for each text id of Constants */
	private static final int TEXT_COUNT = Constants.T_SHOOTER_RACING + 1;

	/** a text line marks a placeholder with '%' and its digit: %3 is -3 */
	private static final char CHAR_PLACEHOLDER = '%';

	// the glyph pictures are missing: the glyphs are drawn with the system font
	private static Font font;

	// the font file lists the characters in glyph order, digits first (the space not at an end)
	private static String sGlyphs = "";
	private static byte bSpace = -1;

	private static String sTextFile;
	private static byte[][] bArrLangName = new byte[0][];
	private static byte[][] bArrText = new byte[TEXT_COUNT][];
	private static int iLangCur = 0;

	public static final void init(String textFile, String fontFile) {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		sTextFile = textFile;

		try {
			GUtillIo.initRead(fontFile);
			sGlyphs = GUtillIo.readLine().trim();
			GUtillIo.closeRead();
		} catch (Exception e) {
			e.printStackTrace();
		}
		bSpace = (byte) sGlyphs.indexOf(' ');

		int count = 0;
		while (GUtillIo.fileExist(textFile + count)) {
			count++;
		}

		bArrLangName = new byte[count][];
		for (int i = 0; i < count; i++) {
			try {
				GUtillIo.initRead(textFile + i);
				bArrLangName[i] = toGlyphs(GUtillIo.readLine());
				GUtillIo.closeRead();
			} catch (Exception e) {
				bArrLangName[i] = new byte[0];
			}
		}
	}

	public static final int getLangCount() {
		return bArrLangName.length;
	}

	public static final int getLangCur() {
		return iLangCur;
	}

	public static final byte[] getLangName(int lang) {
		return bArrLangName[lang];
	}

	public static final void setLangCur(int lang) {
		try {
			GUtillIo.initRead(sTextFile + lang);
			GUtillIo.readLine();
			for (int i = 0; i < TEXT_COUNT; i++) {
				bArrText[i] = toGlyphs(GUtillIo.readLine());
			}
			GUtillIo.closeRead();
			iLangCur = lang;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** a text id, or -(lang + 2) for the name of a language */
	public static final byte[] getText(int id) {
		return (id >= 0 ? bArrText[id] : bArrLangName[-(id + 2)]);
	}

	/** puts the glyphs of value where the placeholder stands in text id */
	public static final void updateText(int id, short placeholder, String value) {
		byte[] text = bArrText[id];

		for (int i = 0; i < text.length; i++) {
			if (text[i] == placeholder) {
				byte[] tail = new byte[text.length - i - 1];
				System.arraycopy(text, i + 1, tail, 0, tail.length);

				byte[] head = new byte[i];
				System.arraycopy(text, 0, head, 0, i);

				bArrText[id] = GUtillArray.concat(GUtillArray.concat(head, toGlyphs(value)), tail);
				break;
			}
		}
	}

	/** the decimal digits of a number: glyphs 0-9 are the digits */
	public static final byte[] convertInt(int value) {
		return toGlyphs(Integer.toString(value));
	}

	public static final int getFontHeight() {
		return font.getHeight();
	}

	public static final int getTextWidth(byte[] text) {
		return font.stringWidth(toString(text, 0, text.length));
	}

	public static final int getTextWidth(int id) {
		return getTextWidth(getText(id));
	}

	public static final void renderTextLine(int id, int x, int y, int anchor) {
		renderTextLine(getText(id), x, y, anchor);
	}

	/** anchor bits: 1 horizontal centre, 2 right, 4 vertical centre, 8 bottom; 0 is left and top */
	public static final void renderTextLine(byte[] text, int x, int y, int anchor) {
		renderText(text, 0, text.length, x, y, anchor);
	}

	/** the lines that text id takes when wrapped at spaces to width */
	public static final int getTextLineCount(int id, int width) {
		return wrap(getText(id), width).length / 2;
	}

	/**
	 * Draws the wrapped lines firstLine .. firstLine + lineCount - 1 (counted from 1),
	 * line k of them anchored in the slot from y + k * fontHeight to y + (k + 1) * fontHeight.
	 */
	public static final void renderTextMultiline(int id, int firstLine, int lineCount, int width,
			int x, int y, int anchor) {
		byte[] text = getText(id);
		int[] lines = wrap(text, width);
		int fontH = getFontHeight();

		for (int k = 0; k < lineCount; k++) {
			int line = (firstLine - 1 + k) * 2;
			if (line >= lines.length) {
				break;
			}
			renderText(text, lines[line], lines[line + 1], x, y + k * fontH, anchor & 3);
		}
	}

	private static final void renderText(byte[] text, int from, int to, int x, int y, int anchor) {
		String line = toString(text, from, to);

		if ((anchor & 1) != 0) {
			x -= font.stringWidth(line) / 2;
		} else if ((anchor & 2) != 0) {
			x -= font.stringWidth(line);
		}

		if ((anchor & 4) != 0) {
			y -= font.getHeight() / 2;
		} else if ((anchor & 8) != 0) {
			y -= font.getHeight();
		}

		Graphics g = Gr2D.graphics;
		g.setFont(font);
		g.setColor(0x000000);
		g.drawString(line, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** start and end of each line, the text wrapped at spaces to width */
	private static final int[] wrap(byte[] text, int width) {
		int[] result = new int[0];
		int start = 0;

		while (start < text.length) {
			int end = -1;
			for (int i = start; i <= text.length; i++) {
				if (i == text.length || text[i] == bSpace) {
					if (end != -1 && font.stringWidth(toString(text, start, i)) > width) {
						break;
					}
					end = i;
				}
			}

			result = GUtillArray.add(result, start);
			result = GUtillArray.add(result, end);
			start = end + 1;
		}

		return result;
	}

	/** a text line of the text files as glyphs: placeholders become their negative number */
	private static final byte[] toGlyphs(String line) {
		byte[] result = new byte[0];

		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			int glyph = sGlyphs.indexOf(c);

			if (c == CHAR_PLACEHOLDER && i + 1 < line.length()) {
				i++;
				result = GUtillArray.add(result, (byte) -(line.charAt(i) - '0'));
			} else if (glyph != -1) {
				result = GUtillArray.add(result, (byte) glyph);
			}
		}

		return result;
	}

	private static final String toString(byte[] text, int from, int to) {
		StringBuffer result = new StringBuffer();

		for (int i = from; i < to; i++) {
			if (text[i] >= 0) {
				result.append(sGlyphs.charAt(text[i]));
			}
		}

		return result.toString();
	}
}
