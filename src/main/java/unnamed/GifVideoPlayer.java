package unnamed;

import com.norvovik.powergrasp.FileViewingException;
import com.norvovik.powergrasp.PowerGrasp;

import java.util.Vector;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

/**
 * Plays the frames of an animated GIF. Each frame is cut out of the file into a GIF of its own,
 * which the platform decodes as an image.
 */
public final class GifVideoPlayer extends FileViewer implements Runnable {
	public static final SuffixList formats = new SuffixList(new String[] {"gif"});
	private final Vector frames = new Vector();
	private final Vector delays = new Vector();
	private int frame = 0;
	private Thread player;

	public GifVideoPlayer(PowerGrasp app) {
		super(app);
	}

	public void load(FileConnection file) throws FileViewingException {
		try {
			setTitle(file.getName());
			split(ViewerRegistry.readAll(file), frames, delays);
		} catch (FileViewingException fve) {
			throw fve;
		} catch (Exception e) {
			throw new FileViewingException(e);
		}
		if (frames.isEmpty()) {
			throw new FileViewingException();
		}
	}

	/**
	 * Adds the frames of a GIF as images, and their delays in milliseconds as Integers.
	 */
	static void split(byte[] gif, Vector frames, Vector delays) throws FileViewingException {
		// Header and logical screen descriptor, then the global color table if any
		int headerEnd = 13 + (((gif[10] & 0x80) != 0) ? 3 << ((gif[10] & 7) + 1) : 0);
		int control = -1;
		int delay = 10;
		int pos = headerEnd;
		while (gif[pos] != 0x3B) {
			int start = pos;
			if (gif[pos] == 0x21) {
				if ((gif[pos + 1] & 0xFF) == 0xF9) {
					control = pos;
					delay = Math.max(2, (gif[pos + 4] & 0xFF) | ((gif[pos + 5] & 0xFF) << 8));
				}
				pos = skipBlocks(gif, pos + 2);
			} else if (gif[pos] == 0x2C) {
				int flags = gif[pos + 9];
				pos += 10 + (((flags & 0x80) != 0) ? 3 << ((flags & 7) + 1) : 0);
				pos = skipBlocks(gif, pos + 1);
				int controlLength = (control == -1) ? 0 : 8;
				byte[] single = new byte[headerEnd + controlLength + pos - start + 1];
				System.arraycopy(gif, 0, single, 0, headerEnd);
				if (control != -1) {
					System.arraycopy(gif, control, single, headerEnd, controlLength);
				}
				System.arraycopy(gif, start, single, headerEnd + controlLength, pos - start);
				single[single.length - 1] = 0x3B;
				frames.addElement(Image.createImage(single, 0, single.length));
				delays.addElement(new Integer(delay * 10));
				control = -1;
			} else {
				throw new FileViewingException();
			}
		}
	}

	/**
	 * @return the position after the data sub-blocks starting at pos
	 */
	private static int skipBlocks(byte[] gif, int pos) {
		while (gif[pos] != 0) {
			pos += (gif[pos] & 0xFF) + 1;
		}
		return pos + 1;
	}

	protected void showNotify() {
		super.showNotify();
		player = new Thread(this);
		player.start();
	}

	protected void hideNotify() {
		player = null;
	}

	public void run() {
		Thread current = Thread.currentThread();
		while (player == current) {
			image = (Image) frames.elementAt(frame);
			repaint();
			try {
				Thread.sleep(((Integer) delays.elementAt(frame)).intValue());
			} catch (InterruptedException e) { // ignore
			}
			frame = (frame + 1) % frames.size();
		}
	}
}
