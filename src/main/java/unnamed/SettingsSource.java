package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Owner of a directory browser and of progress screens: takes the browser's commands, its
 * escape and the cancel of a progress screen.
 */
public interface SettingsSource {
	/**
	 * @param selectedValues the marked files' URLs, or the one under the cursor
	 */
	void handleDirectoryChoice(Displayable screen, Command command, String[] selectedValues);

	void goBack(Displayable nextScreen);

	void cancel(ProgressScreen screen);
}
