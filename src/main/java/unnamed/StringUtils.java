package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Font;

/**
 * String helpers for paths and screen text.
 */
public final class StringUtils {

	/**
	 * Returns the file name of a path or URL, with %XX escapes decoded:
	 * "file:///c:/My%20files/a%20b.txt" gives "a b.txt".
	 */
	public static String normalize(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			for (int i = 0; i < name.length(); i++) {
				if (name.charAt(i) == '%' && i + 2 < name.length()) {
					bytes.write(Integer.parseInt(name.substring(i + 1, i + 3), 16));
					i += 2;
				} else {
					byte[] utf = name.substring(i, i + 1).getBytes("UTF-8");
					bytes.write(utf, 0, utf.length);
				}
			}
			return new String(bytes.toByteArray(), "UTF-8");
		} catch (UnsupportedEncodingException uee) {
			return name;
		}
	}

	/**
	 * Shortens text with ".." at its end until it fits maxWidth.
	 */
	public static String fitToWidth(String text, Font font, int maxWidth) {
		if (font.stringWidth(text) <= maxWidth) {
			return text;
		}
		int length = text.length();
		while (length > 0 && font.stringWidth(text.substring(0, length) + "..") > maxWidth) {
			length--;
		}
		return text.substring(0, length) + "..";
	}

	public static int countChar(String text, char c) {
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == c) {
				count++;
			}
		}
		return count;
	}
}
