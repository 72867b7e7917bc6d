package unnamed;

/**
 * Colors of the application's screens, drawn on black.
 */
public final class Colors {
	public static int foreground = 0xFFFFFF;
	public static int selection = 0x2050A0;
	public static int marked = 0xFFC000;
}
