/*
 * Form that shows log lines, each appended as its own newline-ended string.
 */
package unnamed;

import javax.microedition.lcdui.Form;

/**
 * Shows log messages.
 */
public final class LogConsole extends Form {

	public LogConsole(String title) {
		super(title);
	}

	void add(String line) {
		append(line + "\n");
	}
}
