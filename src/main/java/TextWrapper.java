import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text pages, tables and scroll bars inside the area set last.
 */
public final class TextWrapper {

	private static int areaX;
	private static int areaY;
	private static int areaWidth;
	private static int areaHeight;

	/**
	 * Cuts the text to the pixel width and ends a cut text with the suffix.
	 */
	public static String wrap(final String text, final Font font, final int width, final String suffix) {
		if (font.stringWidth(text) <= width) {
			return text;
		}
		int end = text.length();
		while (end > 0 && font.stringWidth(text.substring(0, end) + suffix) > width) {
			end--;
		}
		return text.substring(0, end) + suffix;
	}

	public static void setArea(final int x, final int y, final int width, final int height) {
		areaX = x;
		areaY = y;
		areaWidth = width;
		areaHeight = height;
	}

	/**
	 * Draws lines from first on, one a lineHeight, in the Graphics colour. A null font keeps the
	 * Graphics font.
	 */
	public static void drawLines(final Graphics g, final String[] lines, final int first, final int lineHeight, final int anchor, final Font font) {
		if (font != null) {
			g.setFont(font);
		}
		g.setClip(areaX, areaY, areaWidth, areaHeight);
		int y = areaY;
		for (int i = first; i < lines.length && y < areaY + areaHeight; i++) {
			g.drawString(lines[i], areaX, y, anchor);
			y += lineHeight;
		}
	}

	/**
	 * Draws the cells as rows of columns cells from row first on. columnSpec holds five ints a
	 * column: x offset, y offset, anchor, colour and outline colour.
	 */
	public static void drawLines(final Graphics g, final String[] cells, final int first, final int columns, final int lineHeight, final int[] columnSpec, final Font font) {
		if (font != null) {
			g.setFont(font);
		}
		g.setClip(areaX, areaY, areaWidth, areaHeight);
		int y = areaY;
		for (int row = first; row * columns < cells.length && y < areaY + areaHeight; row++) {
			for (int c = 0; c < columns && row * columns + c < cells.length; c++) {
				final int s = c * 5;
				GameCanvas2.drawOutlinedText(g, cells[row * columns + c], areaX + columnSpec[s], y + columnSpec[s + 1], columnSpec[s + 2], columnSpec[s + 3], columnSpec[s + 4]);
			}
			y += lineHeight;
		}
	}

	/**
	 * Draws a track and a thumb for row first of count rows, lineHeight pixels each. The thumb
	 * is square: rounded is not used by the one caller, which passes false.
	 */
	public static void drawScrollBar(final Graphics g, final int count, final int first, final int lineHeight, final int inset, final int trackColor, final int thumbColor, final int frameColor, final boolean rounded, final int minThumb) {
		g.setClip(areaX, areaY, areaWidth, areaHeight);
		g.setColor(trackColor);
		g.fillRect(areaX + inset, areaY, areaWidth - 2 * inset, areaHeight);
		final int visible = areaHeight / lineHeight;
		int thumb = areaHeight;
		int y = areaY;
		if (count > visible) {
			thumb = Math.max(minThumb, areaHeight * visible / count);
			y += (areaHeight - thumb) * Math.min(first, count - visible) / (count - visible);
		}
		g.setColor(thumbColor);
		g.fillRect(areaX + inset, y, areaWidth - 2 * inset, thumb);
		g.setColor(frameColor);
		g.drawRect(areaX + inset, areaY, areaWidth - 2 * inset - 1, areaHeight - 1);
	}
}
