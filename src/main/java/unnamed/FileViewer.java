package unnamed;

import com.norvovik.powergrasp.FileViewingException;
import com.norvovik.powergrasp.PowerGrasp;

import java.util.Vector;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows an image file: PNG, JPEG, or a GIF's first frame.
 */
public class FileViewer extends BaseScreen {
	private final PowerGrasp app;
	private final Command backCommand = new Command("Orqaga", Command.BACK, 1);
	Image image;

	public FileViewer(PowerGrasp app) {
		super(null, PowerGrasp.getDisplay(app), app);
		this.app = app;
		addCommand(backCommand);
		setCommandListener(app);
	}

	/**
	 * Fire or a soft key gives the back command: a full screen canvas shows no commands.
	 */
	public void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
		if (keyCode == -6 || keyCode == -7 || getGameAction(keyCode) == FIRE) {
			app.commandAction(backCommand, this);
		}
	}

	/**
	 * Loads the file and shows it.
	 */
	public void openFile(String name, FileConnection file) throws FileViewingException {
		try {
			byte[] data = ViewerRegistry.readAll(file);
			if (GifVideoPlayer.formats.matches(name)) {
				// The first frame alone: this host's decoder keeps animating a whole GIF
				Vector frames = new Vector();
				GifVideoPlayer.split(data, frames, new Vector());
				image = (Image) frames.firstElement();
			} else {
				image = Image.createImage(data, 0, data.length);
			}
		} catch (Exception e) {
			throw new FileViewingException(e);
		}
		setTitle(name);
		PowerGrasp.getDisplay(app).setCurrent(this);
		repaint();
	}

	public void paint(Graphics g) {
		super.paint(g);
		if (image != null) {
			g.drawImage(image, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
	}
}
