package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Canvas base of the application's own screens.
 */
public abstract class BaseCanvas extends Canvas {
}
