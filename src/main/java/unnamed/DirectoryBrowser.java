package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Lists the file system roots and the folders below them. Fire or right opens the entry under
 * the cursor, left closes the folder, '#' marks a file. A soft key opens the menu of commands,
 * which go to the settings source with the marked files.
 */
public final class DirectoryBrowser extends BaseScreen implements CommandListener, Runnable {
	public static Command selectCommand = new Command("Tanlash", Command.OK, 1);
	public static Command cancelCommand = new Command("Qaytarish", Command.CANCEL, 2);
	public static Command openCommand = new Command("Ochish", Command.ITEM, 1);
	private static Command markCommand = new Command("Belgilash", Command.ITEM, 2);
	/** Key codes of the soft keys: a full screen canvas gets them instead of its commands. */
	private static final int SOFT_LEFT = -6;
	private static final int SOFT_RIGHT = -7;

	private final Vector roots;
	private final SettingsSource source;
	private final boolean showFiles;
	private final boolean markable;
	/** URL of the listed folder, null while the roots are listed. */
	private String directory;
	private Vector entries = new Vector();
	private final Vector marked = new Vector();
	private int cursor = 0;
	private int top = 0;
	private boolean animation = true;
	private boolean titleEnabled = true;
	/** Pixels the cursor bar still has to slide. */
	private int slide = 0;
	private final Vector commands = new Vector();
	/** Menu entry under the cursor, -1 while the menu is closed. */
	private int menuCursor = -1;
	/** Holds the temp folder that openConnection writes to. */
	public StoragePathScreen storage;

	public DirectoryBrowser(String title, Vector roots, SettingsSource source, ProgressListener listener,
			boolean showFiles, boolean markable, boolean selectable, boolean cancelable) {
		super(title, null, listener);
		this.roots = roots;
		this.source = source;
		this.showFiles = showFiles;
		this.markable = markable;
		if (selectable) {
			addCommand(selectCommand);
		}
		if (cancelable) {
			addCommand(cancelCommand);
		}
		if (markable) {
			addCommand(markCommand);
		}
		setCommandListener(this);
		refresh();
	}

	/**
	 * Lists the folder again, putting the cursor on the announced file if it is there.
	 */
	public synchronized void refresh() {
		Vector list = new Vector();
		if (directory == null) {
			list = roots;
		} else {
			try {
				FileConnection folder = (FileConnection) Connector.open(directory, Connector.READ);
				Enumeration names = folder.list();
				folder.close();
				while (names.hasMoreElements()) {
					String name = (String) names.nextElement();
					if (showFiles || name.endsWith("/")) {
						insertSorted(list, name);
					}
				}
			} catch (IOException e) {
				MessageLog.getInstance().error("Listing " + directory + ": " + e.toString());
			}
		}
		entries = list;
		marked.removeAllElements();
		String announced = PathNotifier.announced;
		if (announced != null && directory != null && announced.startsWith(directory)) {
			PathNotifier.announced = null;
			int found = entries.indexOf(announced.substring(directory.length()));
			if (found != -1) {
				cursor = found;
			}
		}
		cursor = Math.max(0, Math.min(cursor, entries.size() - 1));
		repaint();
	}

	/**
	 * Folders first, each group by name.
	 */
	private static void insertSorted(Vector list, String name) {
		int i = 0;
		while (i < list.size()) {
			String other = (String) list.elementAt(i);
			if (other.endsWith("/") != name.endsWith("/") ? name.endsWith("/")
					: other.toLowerCase().compareTo(name.toLowerCase()) > 0) {
				break;
			}
			i++;
		}
		list.insertElementAt(name, i);
	}

	/**
	 * @return the listed folder's URL, null for the roots
	 */
	public String getDirectory() {
		return directory;
	}

	/**
	 * @return the URL of the entry under the cursor, or of the listed folder when it is empty
	 */
	public String getSelectedPath() {
		if (entries.isEmpty()) {
			return directory;
		}
		return ((directory == null) ? "file:///" : directory) + entries.elementAt(cursor);
	}

	/**
	 * @return the marked files, or the file under the cursor when none is marked
	 */
	public String[] getMarked() {
		if (marked.isEmpty() && !entries.isEmpty()) {
			return new String[] {getSelectedPath()};
		}
		String[] files = new String[marked.size()];
		marked.copyInto(files);
		return files;
	}

	public void setBrowserAnimation(boolean animation) {
		this.animation = animation;
	}

	public void setTitleEnabled(boolean titleEnabled) {
		this.titleEnabled = titleEnabled;
		repaint();
	}

	/**
	 * Opens an emptied file of the given name in the temp folder.
	 */
	public FileConnection openConnection(String name) throws IOException {
		FileConnection file = (FileConnection) Connector.open("file://" + storage.path + name);
		if (file.exists()) {
			file.delete();
		}
		file.create();
		return file;
	}

	public void addCommand(Command command) {
		super.addCommand(command);
		commands.addElement(command);
	}

	public void commandAction(Command command, Displayable screen) {
		if (command == markCommand) {
			mark();
		} else {
			source.handleDirectoryChoice(this, command, getMarked());
		}
	}

	private void mark() {
		String path = getSelectedPath();
		if (directory != null && !entries.isEmpty() && !path.endsWith("/")) {
			if (!marked.removeElement(path)) {
				marked.addElement(path);
			}
			repaint();
		}
	}

	public void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
		if (keyCode == SOFT_LEFT || keyCode == SOFT_RIGHT) {
			menuCursor = (menuCursor == -1 && !commands.isEmpty()) ? 0 : -1;
			repaint();
			return;
		}
		if (menuCursor != -1) {
			menuKey(getGameAction(keyCode));
			return;
		}
		if (keyCode == Canvas.KEY_POUND && markable) {
			mark();
			return;
		}
		switch (getGameAction(keyCode)) {
		case Canvas.UP:
			move(-1);
			break;
		case Canvas.DOWN:
			move(1);
			break;
		case Canvas.FIRE:
		case Canvas.RIGHT:
			if (entries.isEmpty()) {
				break;
			}
			String path = getSelectedPath();
			if (path.endsWith("/")) {
				directory = path;
				cursor = 0;
				top = 0;
				refresh();
			} else if (showFiles) {
				source.handleDirectoryChoice(this, openCommand, new String[] {path});
			}
			break;
		case Canvas.LEFT:
			close();
			break;
		default:
		}
	}

	private void menuKey(int action) {
		if (action == Canvas.UP || action == Canvas.DOWN) {
			menuCursor = (menuCursor + ((action == Canvas.UP) ? commands.size() - 1 : 1)) % commands.size();
		} else if (action == Canvas.FIRE) {
			Command command = (Command) commands.elementAt(menuCursor);
			menuCursor = -1;
			commandAction(command, this);
		}
		repaint();
	}

	/**
	 * Goes up a folder with the cursor on the one closed; at the roots tells the source.
	 */
	private void close() {
		if (directory == null) {
			source.goBack(this);
			return;
		}
		String closed = directory.substring(0, directory.length() - 1);
		int slash = closed.lastIndexOf('/');
		directory = (slash < "file:///".length()) ? null : closed.substring(0, slash + 1);
		String name = closed.substring(slash + 1) + "/";
		refresh();
		cursor = Math.max(0, entries.indexOf(name));
		repaint();
	}

	private void move(int step) {
		if (entries.isEmpty()) {
			return;
		}
		cursor = (cursor + step + entries.size()) % entries.size();
		if (animation) {
			slide = -step * fontHeight;
			new Thread(this).start();
		}
		repaint();
	}

	/**
	 * Slides the cursor bar to its row.
	 */
	public void run() {
		while (slide != 0) {
			slide -= (slide > 0) ? Math.min(slide, 4) : Math.max(slide, -4);
			repaint();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) { // ignore
			}
		}
	}

	public void paint(Graphics g) {
		String fullTitle = title;
		if (!titleEnabled) {
			title = null;
		}
		super.paint(g);
		title = fullTitle;
		int y = (titleEnabled && title != null) ? fontHeight : 0;
		int rows = Math.max(1, (footerY - y) / fontHeight);
		if (cursor < top) {
			top = cursor;
		} else if (cursor >= top + rows) {
			top = cursor - rows + 1;
		}
		g.setColor(Colors.selection);
		g.fillRect(0, y + (cursor - top) * fontHeight + slide, width, fontHeight);
		g.setFont(titleFont);
		for (int i = top; i < entries.size() && i < top + rows; i++) {
			String name = (String) entries.elementAt(i);
			boolean isMarked = directory != null && marked.contains(directory + name);
			g.setColor(isMarked ? Colors.marked : Colors.foreground);
			g.drawString(StringUtils.fitToWidth((isMarked ? "* " : "") + name, titleFont, width - 4),
					2, y, Graphics.TOP | Graphics.LEFT);
			y += fontHeight;
		}
		if (menuCursor != -1) {
			int menuY = footerY - commands.size() * fontHeight;
			g.setColor(0x404040);
			g.fillRect(0, menuY, width, commands.size() * fontHeight);
			g.setColor(Colors.selection);
			g.fillRect(0, menuY + menuCursor * fontHeight, width, fontHeight);
			g.setColor(Colors.foreground);
			for (int i = 0; i < commands.size(); i++) {
				g.drawString(((Command) commands.elementAt(i)).getLabel(), 4, menuY + i * fontHeight,
						Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}
