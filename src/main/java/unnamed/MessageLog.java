package unnamed;

import java.util.Vector;

/**
 * Application log. Keeps the messages at or above the chosen level: -1 off, 0 ERROR, 1 INFO,
 * 2 FINE.
 */
public final class MessageLog {
	private static final String[] levelNames = new String[] {"ERROR", "INFO", "FINE"};
	private static MessageLog instance;
	private int level = 1;
	private final Vector messages = new Vector();
	private LogConsole console;

	public static synchronized MessageLog getInstance() {
		if (instance == null) {
			instance = new MessageLog();
		}
		return instance;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void error(String message) {
		log(0, message);
	}

	public void info(String message) {
		log(1, message);
	}

	public void fine(String message) {
		log(2, message);
	}

	/**
	 * Same as {@link #fine(String)}.
	 */
	public void debug(String message) {
		log(2, message);
	}

	private synchronized void log(int messageLevel, String message) {
		if (messageLevel > level) {
			return;
		}
		String line = levelNames[messageLevel] + ": " + message;
		messages.addElement(line);
		if (console != null) {
			console.add(line);
		}
	}

	/**
	 * Shows the messages so far on the console, and the new ones as they come.
	 */
	public synchronized void setConsole(LogConsole console) {
		this.console = console;
		for (int i = 0; i < messages.size(); i++) {
			console.add((String) messages.elementAt(i));
		}
	}

	/**
	 * @return the messages, one a line
	 */
	public synchronized String getText() {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < messages.size(); i++) {
			text.append(messages.elementAt(i)).append('\n');
		}
		return text.toString();
	}
}
