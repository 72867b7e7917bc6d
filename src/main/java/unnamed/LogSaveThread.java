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
			if (file.exists()) {
				file.truncate(0);
			} else {
				file.create();
			}
			OutputStream out = file.openOutputStream();
			out.write(MessageLog.getInstance().getText().getBytes("UTF-8"));
			out.close();
			settings.display.setCurrent(settings.savedAlert, next);
		} catch (Exception e) {
			e.printStackTrace();
			MessageLog.getInstance().error("Log couldn't be saved: " + e.toString());
			settings.display.setCurrent(new Alert("Xato", "Log saqlanmadi: " + e.getMessage(), null,
					AlertType.ERROR), next);
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (Exception e) { // ignore
				}
			}
		}
	}
}
