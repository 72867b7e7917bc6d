package unnamed;

/**
 * Runs the action of a detected key combination.
 */
final class ComboThread extends Thread {
	private final KeyCombos combos;
	private final int comboIndex;

	ComboThread(KeyCombos combos, int comboIndex) {
		this.combos = combos;
		this.comboIndex = comboIndex;
	}

	public void run() {
		combos.listener.commandAction(combos.commands[comboIndex], null);
	}
}
