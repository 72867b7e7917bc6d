package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

/**
 * Key combinations of a screen. Combination i fires commands[i] on the listener.
 */
public final class KeyCombos {
	public final int[] startKeys;
	public final int[][] combinations;
	/** Keys of the combination in progress; holds the longest combination. */
	public final int[] pressedKeys;
	public int pressedCount = 0;
	final Command[] commands;
	final CommandListener listener;

	public KeyCombos(int[] startKeys, int[][] combinations, Command[] commands, CommandListener listener) {
		this.startKeys = startKeys;
		this.combinations = combinations;
		this.commands = commands;
		this.listener = listener;
		int longest = 0;
		for (int i = 0; i < combinations.length; i++) {
			longest = Math.max(longest, combinations[i].length);
		}
		this.pressedKeys = new int[longest];
	}
}
