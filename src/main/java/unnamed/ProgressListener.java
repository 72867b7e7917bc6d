package unnamed;

/**
 * Told when a screen sends the application to the background (1) and when a screen is shown
 * again (2).
 */
public interface ProgressListener {
	void stateChanged(int state);
}
