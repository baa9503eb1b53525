import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The game's texts, read from the UTF-8 resource /name.txt: one entry a line, its id, a space and
 * its text. With a font, readArray hands back glyph indexes; without one, character codes.
 */
public final class DataArchive {
	public Hashtable texts;
	public BitmapFont font;

	public DataArchive(String name, BitmapFont font) {
		this.font = font;
		texts = new Hashtable();
		try {
			InputStream in = getClass().getResourceAsStream("/" + name + ".txt");
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1) {
				bo.write(b);
			}
			in.close();
			String all = new String(bo.toByteArray(), "UTF-8");
			int start = 0;
			while (start < all.length()) {
				int end = all.indexOf('\n', start);
				if (end == -1) {
					end = all.length();
				}
				String line = all.substring(start, end).trim();
				int space = line.indexOf(' ');
				if (space > 0) {
					texts.put(new Integer(Integer.parseInt(line.substring(0, space))), line.substring(space + 1));
				}
				start = end + 1;
			}
		} catch (Exception e) {
		}
	}

	public final int[] readArray(int id) {
		String text = (String) texts.get(new Integer(id));
		int[] codes = new int[text.length()];
		for (int i = 0; i < codes.length; i++) {
			codes[i] = text.charAt(i);
		}
		return font == null ? codes : font.decode(codes);
	}

	public final void close() {
		texts = null;
		font = null;
	}
}
