package unnamed;

/**
 * Told after a settings form has stored its values.
 */
public interface SaveListener {
	void settingsSaved();
}
