/*
 * Runs the update lookup for an AboutForm off the event thread and writes the outcome into the
 * form's status item.
 */
package unnamed;

import java.io.IOException;

final class UpdateCheckThread extends Thread {
	volatile boolean cancelled;
	private final AboutForm owner;
	
	UpdateCheckThread(AboutForm owner) {
		this.owner = owner;
		this.cancelled = false;
	}

	public void run() {
		try {
			owner.statusItem.setText("Hammasini tekshirish ");
			String latestVersion = UpdateChecker.findNewVersion(owner.midlet, owner.downloadUrl);
			// The form's back handler sets this flag; checking it after the blocking lookup keeps
			// a form the user has left from changing.
			if (cancelled) {
				return;
			}
			// A null result leaves checkCommand in place for another try.
			if (latestVersion == null) {
				owner.statusItem.setText("So'nggi versiya o'rnatilayapti.");
			} else {
				owner.statusItem.setText("Yangi versiya aniqlandi: " + latestVersion + "\n" +
						"Navbatdagi versiya: " + owner.midlet.getAppProperty("MIDlet-Version"));
				// A found version swaps the check command for the download command.
				owner.updateForm.removeCommand(owner.checkCommand);
				owner.updateForm.addCommand(owner.downloadCommand);
			}
		}
		catch (IOException e) {
			if (cancelled) {
				return;
			}
			owner.statusItem.setText(owner.errorMessage);
			e.printStackTrace();
			
		}
		catch (Exception e) {
			if (cancelled) {
				return;
			}
			owner.statusItem.setText("Hammasini tekshirish xato bo'ldi.");
			e.printStackTrace();
		}
	}
}
