/*
 * Background thread that writes the whole message log as UTF-8 bytes to the file URL typed in the
 * logging settings' file name field. It then queues either the saved alert or an error alert in
 * front of the given next screen. The file connection is closed in the finally block whether
 * writing succeeded or not.
 */
package unnamed;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;

/**
 * Writes the log messages to the file named in the logging settings.
 */
final class LogSaveThread extends Thread {
	private final LoggingSettings settings;
	private final Displayable next;

	LogSaveThread(LoggingSettings settings, Displayable next) {
		this.settings = settings;
		this.next = next;
	}

	public void run() {
		FileConnection file = null;
		try {
			file = (FileConnection) Connector.open(settings.fileNameField.getString());
			// Truncating an existing file to zero drops its older content, so afterwards the file
			// holds only this log.
			if (file.exists()) {
				file.truncate(0);
			} else {
				file.create();
			}
			OutputStream out = file.openOutputStream();
			out.write(MessageLog.getInstance().getText().getBytes("UTF-8"));
			out.close();
			show(settings.savedAlert);
		} catch (Exception e) {
			// A failure at any step, for example a folder on the path that does not exist, is
			// logged at ERROR level and shown as an alert carrying the exception message.
			e.printStackTrace();
			MessageLog.getInstance().error("Log couldn't be saved: " + e.toString());
			show(new Alert("Xato", "Log saqlanmadi: " + e.getMessage(), null, AlertType.ERROR));
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (Exception e) { // ignore
				}
			}
		}
	}

	/**
	 * Shows the alert after the screens already asked for, which would cover it otherwise.
	 */
	private void show(final Alert alert) {
		settings.display.callSerially(new Runnable() {
			public void run() {
				settings.display.setCurrent(alert, next);
			}
		});
	}
}
