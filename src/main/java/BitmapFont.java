import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A fixed-width bitmap font. The sheet /name.png holds the printable characters 32 to 126 in equal
 * cells, one row per frame: frame 0 is the plain look and frame 1 the highlighted one.
 */
public final class BitmapFont {
	public Image image;
	public int charWidth;
	public int lineHeight;

	public BitmapFont(String name) {
		image = BaseCanvas.loadImage("/" + name + ".png");
		charWidth = image.getWidth() / 95;
		lineHeight = image.getHeight() / 2;
	}

	/**
	 * Turns character codes into glyph indexes; a character the sheet lacks becomes a space.
	 */
	public final int[] decode(int[] text) {
		int[] glyphs = new int[text.length];
		for (int i = 0; i < text.length; i++) {
			glyphs[i] = (text[i] > 31 && text[i] < 127) ? text[i] - 32 : 0;
		}
		return glyphs;
	}

	public final int widthOf(int[] glyphs) {
		return glyphs.length * charWidth;
	}

	public final void drawSprite(Graphics g, int x, int y, int frame, int[] glyphs) {
		for (int i = 0; i < glyphs.length; i++) {
			g.setClip(x, y, charWidth, lineHeight);
			g.drawImage(image, x - glyphs[i] * charWidth, y - frame * lineHeight, 0);
			x += charWidth;
		}
	}

	/**
	 * Wraps raw text at spaces into decoded lines no wider than maxWidth; a word longer than a line
	 * is cut.
	 */
	public final int[][] splitLines(int[] text, int maxWidth) {
		Vector lines = new Vector();
		int perLine = maxWidth / charWidth;
		int start = 0;
		while (true) {
			while (start < text.length && text[start] == ' ') {
				start++;
			}
			if (start >= text.length) {
				break;
			}
			int end = start + perLine;
			if (end >= text.length) {
				end = text.length;
			} else {
				int cut = end;
				while (cut > start && text[cut] != ' ') {
					cut--;
				}
				if (cut > start) {
					end = cut;
				}
			}
			int length = end;
			while (text[length - 1] == ' ') {
				length--;
			}
			int[] line = new int[length - start];
			System.arraycopy(text, start, line, 0, line.length);
			lines.addElement(decode(line));
			start = end;
		}
		int[][] result = new int[lines.size()][];
		lines.copyInto(result);
		return result;
	}

	public final void release() {
		image = null;
	}
}
