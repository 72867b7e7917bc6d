/*
 * Edits the global log level and the log file URL, and keeps both in the record store named
 * "LoggingSettings" through the SettingsForm load and save cycle. The constructor ends with
 * loadSettings, so stored values, or defaults when nothing loads, reach the widgets through
 * updateView; saving copies them back through readView. serialize and deserialize share one
 * layout: a UTF string for the file followed by one byte for the level. The view and save links,
 * and their menu twins, all route through one item handler.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Form for changing logging settings. Loads and saves its 
 * values from/to RecordStore itself.
 *
 */
public final class LoggingSettings extends SettingsForm implements ItemCommandListener {
	private MessageLog logger = MessageLog.getInstance();
	private String logFile;
	private final String defaultLogFile;
	/**
	 *  Choice index i corresponds to log level i - 1.
	 */
	private ChoiceGroup levelChoice = new ChoiceGroup("Yo'l", ChoiceGroup.EXCLUSIVE,
			new String[]{"O'chik", "ERROR", "INFO", "FINE"}, null);
	TextField fileNameField = new TextField("Logga nom berish", null, 100, TextField.URL);
	private StringItem saveLink = new StringItem (null, "Logni saqlash", StringItem.HYPERLINK);
	private StringItem viewLink = new StringItem (null, "Logni ko'rish", StringItem.HYPERLINK);
	Alert savedAlert = new Alert("Tayyor", "Log saqlandi", null, AlertType.INFO);
	private Command openCommand = new Command("Kirish", Command.ITEM, 0);
	private Command backCommand = new Command("Orqaga", Command.BACK, 0);
	/** The links in the menu too: this host's StringItem takes no focus. */
	private Command viewCommand = new Command("Logni ko'rish", Command.SCREEN, 2);
	private Command saveLogCommand = new Command("Logni saqlash", Command.SCREEN, 3);
	
	/**
	 * Creates form to change logging settings. 
	 * @param menu may be null
	 */
	public LoggingSettings(Display display, Displayable menu, String defaultLogFile) {
		super("Logni sozlamalari", display, menu, "LoggingSettings");
		this.defaultLogFile = defaultLogFile;
		this.viewLink.setDefaultCommand(openCommand);
		this.viewLink.setItemCommandListener(this);
		this.saveLink.setDefaultCommand(openCommand);
		this.saveLink.setItemCommandListener(this);
		this.append(levelChoice);
		this.append(viewLink);
		this.append(fileNameField);
		this.append(saveLink);
		this.addCommand(viewCommand);
		this.addCommand(saveLogCommand);
		// This call must stay last: it reaches setDefaults and updateView, which need
		// defaultLogFile and the items appended above.
		loadSettings();
    }


	public final void setDefaults() {
		// Runs only when the stored record could not be loaded, and falls back to a fixed file
		// URL.
		logFile = (defaultLogFile == null) ? "file:///c:/other/appliaction.log" : defaultLogFile;
	}


	public final void updateView() {
		int selected = 0;
		// For example, level 1 selects index 2, INFO. A level outside -1 to 2 leaves index 0, off.
		switch (logger.getLevel()) {
		case -1 : { selected = 0; break; }
		case 0 : { selected = 1; break; }
		case 1 : { selected = 2; break; }
		case 2 : { selected = 3; break; }
		}
		levelChoice.setSelectedIndex(selected, true);
		fileNameField.setString(logFile);
	}

	public final void readView() {
		// Runs only on save, and the level changes at once, even if writing the store then fails.
		switch (levelChoice.getSelectedIndex()) {
		case 0 : { logger.setLevel(-1); break; }
		case 1 : { logger.setLevel(0); break; }
		case 2 : { logger.setLevel(1); break; }
		case 3 : { logger.setLevel(2); break; }
		}
		logFile = fileNameField.getString();
	}

	public final void deserialize(byte[] serialized) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(serialized));
			// Fields are read in the order serialize writes them. An IOException is logged and
			// swallowed here, so loadFromStore still counts the record as loaded.
			logFile = in.readUTF();
			MessageLog.getInstance().setLevel(in.readByte());
			in.close();
		} catch (IOException e) {
			MessageLog.getInstance().error(e.getMessage());
			e.printStackTrace();
		}
	}

	public final byte[] serialize() {
		byte[] serialized = null;
		try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            
            out.writeUTF(logFile);
            out.writeByte(MessageLog.getInstance().getLevel());
            
            // Closing flushes the data stream so toByteArray sees every byte. On IOException the
            // method returns null.
            out.close();
            baos.close();
            serialized = baos.toByteArray();
		} catch (IOException e) {
			MessageLog.getInstance().error(e.getMessage());
			e.printStackTrace();
		}
		return serialized;
	}

	public final void commandAction(Command cmd, Item item) {
		// View log
		if (item == viewLink) {
			// Each view builds a new console and makes it the log's console. Its back command
			// arrives at the Displayable handler below.
			LogConsole console = new LogConsole("Konsol");
			
			console.addCommand(backCommand);
			console.setCommandListener(this);
			MessageLog.getInstance().setConsole(console);
			display.setCurrent(console);
		} 
		
		// Save log
		else if (item == saveLink) {
			// Saving runs on its own thread and is not waited for, so the event thread stays free
			// for a file access prompt; the thread shows its result itself.
			new LogSaveThread(this, this).start();
		}
	}

    /**
     * Handles back button.
     * 
     */
    public final void commandAction(Command command, Displayable currentDisplay) {
    	// This is checked before the fallback because SettingsForm ignores commands from any
    	// screen but this form.
    	if (currentDisplay instanceof LogConsole && command == backCommand) {
    		display.setCurrent(this);
    	} else if (command == viewCommand || command == saveLogCommand) {
    		// Menu commands reuse the item handler by passing the matching link.
    		commandAction(openCommand, (command == viewCommand) ? viewLink : saveLink);
    	} else {
    		super.commandAction(command, currentDisplay);
    	}
    }

}
