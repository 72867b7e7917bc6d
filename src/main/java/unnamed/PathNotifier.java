package unnamed;

/**
 * Carries the URL of a file just written to the browser, which puts its cursor there at its
 * next refresh.
 */
public final class PathNotifier {
	static String announced;

	public static void announce(String path) {
		announced = path;
	}
}
