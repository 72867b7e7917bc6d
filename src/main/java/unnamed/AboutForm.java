/*
 * Shows the application name and version from the descriptor properties, plus the supplied about
 * text, and drives an update check on a second form. Back returns to the given screen, and the
 * site and download commands pass their URLs to the platform. The check command starts an
 * UpdateCheckThread, which writes its result into statusItem and may swap checkCommand for
 * downloadCommand on updateForm. A new check starts only when no thread is alive, and leaving the
 * form marks the running thread as cancelled.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

/**
 * Form with "About" text and optional site URL and download 
 * link from the same source.
 * 
 *
 */
public final class AboutForm extends Form implements CommandListener {
	MIDlet midlet;
	private Display display;
	private Displayable returnTo;
	public String siteUrl;
	public String downloadUrl;
	/**
	 * Holds the current check thread, or null. It is cleared on back, so the next check creates a
	 * fresh thread.
	 */
	private UpdateCheckThread checkThread;
	
	Form updateForm = new Form("Hammasidan izlash");
	StringItem statusItem =  new StringItem (null, null);
	public Command siteCommand = new Command("Saytga", Command.SCREEN, 0);
	Command downloadCommand = new Command("Yuklash", Command.SCREEN, 1);
	Command checkCommand = new Command("Qidiruv", Command.SCREEN, 2);
	public Command updateCommand = new Command("Ham.", Command.SCREEN, 2);
	private Command backCommand = new Command("Orqaga", Command.BACK, 1);
	/**
	 * This must stay declared after checkCommand, because field initializers run top to bottom;
	 * above it, checkCommand would still be null here.
	 */
	private final String checkHint = 
		"Bosing \"" + checkCommand.getLabel() + "\", hammasini tozalang";
	final String errorMessage =
		"Fayl programmasida xatolik sodir bo'ldi." +
		"Iltimos shu tugmani bosing \"" + 
		checkCommand.getLabel() + 
		"\", yana bir bor urunib ko'ring";

	/**
	 * Constructor.
	 */
	public AboutForm(MIDlet midlet, Displayable returnTo, String aboutText) {
		super("Dastur haqida");
		this.midlet = midlet;
		this.display = Display.getDisplay(midlet);
		this.returnTo = returnTo;
		this.addCommand(backCommand);
		this.setCommandListener(this);
		this.append(midlet.getAppProperty("MIDlet-Name") + " " + 
					midlet.getAppProperty("MIDlet-Version") + "\n");
		this.append(aboutText);
		this.updateForm.append(statusItem);
		this.updateForm.addCommand(backCommand);
		this.updateForm.setCommandListener(this);
	}
	
	public final void commandAction(Command command, Displayable currentDisplay) {
		// Go back in both cases (both forms use back command)
		if (command == backCommand) {
			if (checkThread != null) {
				checkThread.cancelled = true;
				// The thread is not stopped; the flag only keeps it from writing results once its
				// lookup returns. Dropping the reference lets a later check start at once, even
				// while the old thread still runs.
				checkThread = null;
			}
			display.setCurrent(returnTo);
		} 
		else if (command == siteCommand) {
			try {
				midlet.platformRequest(siteUrl);
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
				showError("Saytdan programmalar ochilmayapti");
			}
		} 
		else if (command == updateCommand) {
			// The update form is reset to its start state each time. Removing an absent command and
			// adding a present one have no effect.
			updateForm.removeCommand(downloadCommand);
			updateForm.addCommand(checkCommand);
			statusItem.setText(checkHint);
			display.setCurrent(updateForm);
		} 
		else if (command == checkCommand) {
			// Start a new check only if none is running
			if (checkThread == null || !checkThread.isAlive()) {
				checkThread = new UpdateCheckThread(this);
				checkThread.start();
			}
		} 
		else if (command == downloadCommand) {
			try {
				midlet.platformRequest(downloadUrl);
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
				showError("Yangi versiya yuklanmayapti");
			}
		}
	}


	private void showError(String error) {
		// The alert returns to this form rather than to the screen the command came from.
		display.setCurrent(new Alert(null, error, null, AlertType.ERROR), this);
	}

}
