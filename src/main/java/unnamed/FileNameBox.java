package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class FileNameBox extends TextBox {
	private static final char[] FORBIDDEN_CHARS = 
		new char[] {'|', '\\', '?', '*', '<', '\"', ':', '>', '/'};
	public static Command okCommand = new Command("ОК", Command.OK, 1); 
	private static Command backCommand = 
		new Command("Qaytarish", Command.BACK, 2);
	
/** Creates name edit window. */
	public FileNameBox(final String title, CommandListener listener)   {
		// Starts empty and accepts at most 128 characters of any kind.
		super(title, "", 128, TextField.ANY);
		addCommand(okCommand);     
		addCommand(backCommand);     
		setCommandListener(listener);
	}

/** Creates name edit window. */
	public FileNameBox(CommandListener listener)   {
		this("Ismni kiriting", listener);
	}
	
/** Returns the text from text object with forbidden characters replaced. */
	public final String getFileName() { 
		return sanitizeFileName(getString()); 
	}
	
	/**
	 * Replaces all occurrences of unallowed characters with '-'
	 * and removes one trailing '-' symbol.
	 * @param input may contain unallowed characters
	 * @return given string with replaced non-allowed characters and 
	 * without a trailing '-', or null for null or empty input
	 */
	public static String sanitizeFileName(String input) {
		// Null and empty input both give null, so callers must handle null.
		if (input == null || input.equals("")) {
			return null;
		} else {
			char[] charArray = input.toCharArray();
			for (int i = 0; i < charArray.length; i++) {
				for (int j = 0; j < FORBIDDEN_CHARS.length; j++) {
					// Each forbidden character becomes '-': "a/b?" becomes "a-b-", and then "a-b".
					if (charArray[i] == FORBIDDEN_CHARS[j]) {
						charArray[i] = '-';
					}
				}
			}
			// Only one trailing '-' is dropped: "a??" gives "a-", and "?" alone gives an empty
			// string, not null.
			if (charArray[charArray.length - 1] == '-') {
				return new String(charArray, 0, charArray.length - 1);
			} else {
				return new String(charArray);
			}
		}
	}
}
