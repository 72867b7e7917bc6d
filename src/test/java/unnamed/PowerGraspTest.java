/*
 * Integration tests that start the PowerGrasp MIDlet once in the headless MicroEmulator and drive
 * it end to end: browsing, marking, TAR and gzip packing, unpacking, viewing, settings storage,
 * logging, update checks, renaming and key combinations. Input files are written into the
 * emulator's file system under the user's home folder with file(). The browser is then steered
 * with press(), cursorTo() and runMenu(), and results are polled from the shared display with
 * waitFor(). Every test shares the one MIDlet, display and browser set up in start(), and most of
 * them call open() first so the browser is in a known folder.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norvovik.powergrasp.PowerGrasp;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in the headless emulator once, with a content-handler request waiting, and
 * drives its screens as the keys and commands of a user would.
 */
public class PowerGraspTest {
	static final File root = new File(System.getProperty("user.home"), ".microemulator/filesystem/c:");
	static final File work = new File(root, "work");
	static PowerGrasp app;
	static Display display;
	static DirectoryBrowser browser;

	/**
	 * The gzipped request file and the content.request.url property must exist before
	 * Headless.main starts the MIDlet, because contentHandlerRequestUnpacksTheFile only waits for
	 * the unpacked result. other/temp is the folder the settings test expects as the default path.
	 */
	@BeforeClass
	public static void start() throws Exception {
		new File(root, "other/temp").mkdirs();
		work.mkdirs();
		write(new File(root, "request.txt.gz"), gzip("requested".getBytes()));
		System.setProperty("content.request.url", "file:///c:/request.txt.gz");
		// Memory record stores give each run fresh settings, and the system class loader puts the
		// MIDlet in the same class loader as the test, which the cast to PowerGrasp below needs.
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--impl",
				"org.microemu.cldc.file.FileSystem", "--propertiesjad", "PowerGrasp.jad",
				PowerGrasp.class.getName()});
		app = (PowerGrasp) MIDletBridge.getCurrentMIDlet();
		display = PowerGrasp.getDisplay(app);
		browser = PowerGrasp.getFileSystem(app);
	}

	@Test
	public void startListsRootsOpensClosesFoldersAndMarks() throws Exception {
		open("file:///c:/");
		// LEFT in a top-level folder goes back to the root list, where the selected entry is the
		// root and getDirectory gives null.
		press(browser, key(Canvas.LEFT));
		assertEquals("file:///c:/", browser.getSelectedPath());
		assertNull(browser.getDirectory());
		File a = file("mark1.txt", "a".getBytes());
		file("mark2.txt", "b".getBytes());
		open("file:///c:/work/");
		cursorTo("mark1.txt");
		press(browser, Canvas.KEY_POUND);
		cursorTo("mark2.txt");
		press(browser, Canvas.KEY_POUND);
		// Pound toggles a mark, so pressing it twice on mark2.txt leaves only mark1.txt marked.
		press(browser, Canvas.KEY_POUND);
		assertArrayEquals(new String[] {url(a)}, browser.getMarked());
	}

	@Test
	public void packWritesTarThenGzippedTar() throws Exception {
		byte[] one = random(70000);
		byte[] two = "second file\n".getBytes();
		file("one.bin", one);
		file("two.txt", two);
		open("file:///c:/work/");
		cursorTo("one.bin");
		press(browser, Canvas.KEY_POUND);
		cursorTo("two.txt");
		press(browser, Canvas.KEY_POUND);
		ArchiveNameForm form = nameForm("Arxivlash");
		((TextField) form.get(0)).setString("a?");
		// The typed name "a?" loses its invalid character, so the finished title and the written
		// archive both say a.tar.
		app.commandAction(ArchiveNameForm.okCommand, form);
		ProgressScreen progress = waitFor(() -> display.getCurrent() instanceof ProgressScreen
				&& ((ProgressScreen) display.getCurrent()).getTitle().startsWith("Tayyor")
				? (ProgressScreen) display.getCurrent() : null);
		assertEquals("Tayyor: a.tar", progress.getTitle());
		byte[] tar = Files.readAllBytes(new File(work, "a.tar").toPath());
		assertEntry(tar, 0, "one.bin", one);
		// The second header starts after the first 512-byte header plus 70000 data bytes padded to
		// 70144, the next multiple of 512 (137 blocks).
		assertEntry(tar, 512 + 70144, "two.txt", two);
		// FIRE on the finished progress screen returns to the browser with its cursor on the new
		// archive.
		press(progress, key(Canvas.FIRE));
		waitFor(() -> display.getCurrent() == browser ? "" : null);
		assertEquals("file:///c:/work/a.tar", browser.getSelectedPath());

		// The later check finds a single entry, so the earlier marks are gone after packing and
		// pound here marks only a.tar under the cursor.
		press(browser, Canvas.KEY_POUND);
		form = nameForm("Arxivlash");
		((TextField) form.get(0)).setString("b");
		((ChoiceGroup) form.get(3)).setSelectedIndex(1, true);
		// Index 1 of the fourth form item picks the gzip output, so b.tar.gz holds a TAR that
		// itself wraps a.tar.
		app.commandAction(ArchiveNameForm.okCommand, form);
		File archive = new File(work, "b.tar.gz");
		waitFor(() -> display.getCurrent() instanceof ProgressScreen
				&& ((ProgressScreen) display.getCurrent()).getTitle().startsWith("Tayyor") ? "" : null);
		byte[] inner = gunzip(Files.readAllBytes(archive.toPath()));
		// One 512-byte header, the a.tar data (already a multiple of 512, so no padding), and the
		// two empty end blocks of 1024 bytes.
		assertEquals(512 + tar.length + 1024, inner.length);
		assertEntry(inner, 0, "a.tar", tar);
		// The intermediate TAR written to the temp folder is deleted once compression is done.
		assertFalse(new File(root, "other/temp/b.tar").exists());
	}

	/**
	 * A name made only of invalid characters cleans to empty, so the error alert is shown and no
	 * nameless .tar file is written.
	 */
	@Test
	public void emptyArchiveNameIsRefused() throws Exception {
		open("file:///c:/work/");
		cursorTo(file("keep.txt", "k".getBytes()).getName());
		ArchiveNameForm form = nameForm("Arxivlash");
		((TextField) form.get(0)).setString("?");
		app.commandAction(ArchiveNameForm.okCommand, form);
		assertSame(PowerGrasp.getErrorAlert(app), display.getCurrent());
		assertFalse(new File(work, ".tar").exists());
	}

	@Test
	public void gzipButtonCompressesTheMarkedFile() throws Exception {
		byte[] data = random(50000);
		open("file:///c:/work/");
		cursorTo(file("g.bin", data).getName());
		ArchiveNameForm form = nameForm("Arxivlash");
		// The form's open command gzips the file under the cursor into the same name plus .gz and
		// moves the cursor onto it.
		app.commandAction(ArchiveNameForm.openCommand, form);
		File gz = new File(work, "g.bin.gz");
		waitFor(() -> browser.getSelectedPath().endsWith("g.bin.gz") ? "" : null);
		assertArrayEquals(data, gunzip(Files.readAllBytes(gz.toPath())));
	}

	@Test
	public void openingGzFileUnpacksItAndBadDataAlerts() throws Exception {
		byte[] data = random(30000);
		open("file:///c:/work/");
		cursorTo(file("u.bin.gz", gzip(data)).getName());
		// FIRE on a .gz file unpacks it next to itself without the suffix; the random bytes of
		// bad.gz below are not gzip and end in the error alert.
		press(browser, key(Canvas.FIRE));
		waitFor(() -> browser.getSelectedPath().endsWith("/u.bin") ? "" : null);
		assertArrayEquals(data, Files.readAllBytes(new File(work, "u.bin").toPath()));

		cursorTo(file("bad.gz", random(100)).getName());
		press(browser, key(Canvas.FIRE));
		waitFor(() -> display.getCurrent() == PowerGrasp.getErrorAlert(app) ? "" : null);
	}

	@Test
	public void openingFilesShowsThemOrTheError() throws Exception {
		open("file:///c:/work/");
		cursorTo(file("t.txt", "line one\nline two\n".getBytes()).getName());
		// A text suffix opens in the viewer form, a GIF in the GIF player, and an unknown suffix
		// such as .bin gives the error alert with a fixed message.
		press(browser, key(Canvas.FIRE));
		Form text = (Form) waitFor(() -> display.getCurrent() == PowerGrasp.getViewerScreen(app)
				? display.getCurrent() : null);
		assertEquals("line one\nline two\n", ((StringItem) text.get(0)).getText());

		cursorTo(file("anim.gif", gif(3)).getName());
		press(browser, key(Canvas.FIRE));
		waitFor(() -> display.getCurrent() instanceof GifVideoPlayer ? "" : null);
		java.util.Vector frames = new java.util.Vector();
		// Frame splitting is checked on the same GIF bytes, three frames in, three out; the
		// player's own state is not read.
		GifVideoPlayer.split(gif(3), frames, new java.util.Vector());
		assertEquals(3, frames.size());
		// Shows the browser directly, because the player stays on the display until something
		// replaces it.
		display.setCurrent(browser);

		cursorTo(file("r.bin", random(500)).getName());
		press(browser, key(Canvas.FIRE));
		waitFor(() -> display.getCurrent() == PowerGrasp.getErrorAlert(app) ? "" : null);
		assertEquals("Bu programmali faylni ochib bo'lmaydi.", PowerGrasp.getErrorAlert(app).getString());
	}

	@Test
	public void packerSettingsAreStoredAndWrongRecordsGiveDefaults() throws Exception {
		PackerSettingsScreen settings = PowerGrasp.getSettings(app);
		Gauge level = (Gauge) settings.get(2);
		level.setValue(3);
		// Setting a gauge value from code does not call the item state listener under LCDUI, so
		// the call is made by hand; it rewrites the gauge label with the level.
		settings.itemStateChanged(level);
		assertEquals("Jamlashni tanlang: 3", level.getLabel());
		((ChoiceGroup) settings.get(5)).setSelectedIndex(0, true);
		((ChoiceGroup) settings.get(9)).setSelectedIndex(1, false);
		settings.setPath("file:///c:/other/");
		settings.commandAction(command(settings, "Saqlash"), settings);
		waitFor(() -> display.getCurrent() == browser ? "" : null);
		// A fresh screen reads the stored record back, proving the values were saved and not only
		// held in the first screen.
		PackerSettingsScreen again = new PackerSettingsScreen(display, browser);
		assertEquals(3, again.getLevel());
		assertEquals(4096, again.getBufferSize());
		assertFalse(again.isMenuTitle());
		assertEquals("/c:/other/", again.path);

		settings.setPath("file:///c:/");
		// The root folder is refused as a path, and an error screen titled "Xato ism" is shown
		// instead.
		assertEquals("Xato ism", display.getCurrent().getTitle());

		RecordStore store = RecordStore.openRecordStore("PowerGrasp settings store", false);
		// Overwriting the record with three bytes gives a record the screen does not accept, so
		// the fresh screen falls back to level 9 and other/temp.
		store.setRecord(1, new byte[3], 0, 3);
		store.closeRecordStore();
		again = new PackerSettingsScreen(display, browser);
		assertEquals(9, again.getLevel());
		assertEquals("/c:/other/temp/", again.path);
		settings.setPath("file:///c:/other/temp/");
		// Saves the default path again, so later packing goes through other/temp.
		settings.commandAction(command(settings, "Saqlash"), settings);
	}

	@Test
	public void logIsShownAndSaved() throws Exception {
		LoggingSettings logging = new LoggingSettings(display, browser, null);
		((ChoiceGroup) logging.get(0)).setSelectedIndex(2, true);
		// The chosen level keeps INFO messages and drops FINE ones, as the two asserts below
		// check.
		logging.fileNameField.setString("file:///c:/work/app.log");
		logging.commandAction(command(logging, "Saqlash"), logging);
		MessageLog.getInstance().info("seen message");
		MessageLog.getInstance().fine("hidden message");
		// A null command with an item stands for that item's button being pressed; item 1 opens
		// the console.
		logging.commandAction(null, logging.get(1));
		LogConsole console = (LogConsole) waitFor(() -> display.getCurrent() instanceof LogConsole
				? display.getCurrent() : null);
		String shown = "";
		for (int i = 0; i < console.size(); i++) {
			shown += ((StringItem) console.get(i)).getText();
		}
		assertTrue(shown.contains("INFO: seen message\n"));
		assertFalse(shown.contains("hidden message"));
		// Item 3 starts the save thread; the file must equal the console text, since both hold the
		// same newline-ended lines.
		logging.commandAction(null, logging.get(3));
		waitFor(() -> display.getCurrent() == logging.savedAlert ? "" : null);
		assertEquals(shown, new String(Files.readAllBytes(new File(work, "app.log").toPath())));

		// A folder that does not exist makes the save fail, which the thread reports with an alert
		// titled Xato.
		logging.fileNameField.setString("file:///c:/missing/app.log");
		logging.commandAction(null, logging.get(3));
		waitFor(() -> "Xato".equals(display.getCurrent().getTitle()) ? "" : null);
	}

	@Test
	public void updateCheckReportsNewerSameAndError() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final String[] version = {"1.2.0"};
		// A local HTTP server on a free port serves a JAD-like body; both asserts hold only if the
		// running version lies at or above 1.0.0 and below 1.2.0.
		server.createContext("/app.jad", exchange -> {
			byte[] body = ("MIDlet-Name: PowerGrasp\nMIDlet-Version: " + version[0] + "\n").getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.jad";
		try {
			assertEquals("1.2.0", UpdateChecker.findNewVersion(app, url));
			version[0] = "1.0.0";
			assertNull(UpdateChecker.findNewVersion(app, url));
		} finally {
			server.stop(0);
		}
		// The server is stopped by now, so the about form's check fails and puts its error message
		// in the status item.
		AboutForm about = new AboutForm(app, browser, "");
		about.downloadUrl = url;
		about.commandAction(about.checkCommand, about.updateForm);
		waitFor(() -> about.errorMessage.equals(about.statusItem.getText()) ? "" : null);
	}

	@Test
	public void contentHandlerRequestUnpacksTheFile() throws Exception {
		File unpacked = new File(root, "request.txt");
		// Relies on the request set up in start(): the nine bytes "requested" must appear unpacked
		// as request.txt in the root.
		waitFor(() -> unpacked.exists() && unpacked.length() == 9 ? "" : null);
		assertEquals("requested", new String(Files.readAllBytes(unpacked.toPath())));
	}

	@Test
	public void renameTakesTheSanitizedNameAndRefusesEmpty() throws Exception {
		open("file:///c:/work/");
		cursorTo(file("old.txt", "r".getBytes()).getName());
		FileNameBox box = (FileNameBox) runMenu("Qayta nomlash", FileNameBox.class);
		// An empty name is refused with the error alert; the colon in the second name is replaced
		// by a dash and the cursor follows the renamed file.
		box.setString("");
		app.commandAction(FileNameBox.okCommand, box);
		assertSame(PowerGrasp.getErrorAlert(app), display.getCurrent());
		box.setString("new:name.txt");
		app.commandAction(FileNameBox.okCommand, box);
		assertTrue(new File(work, "new-name.txt").exists());
		assertFalse(new File(work, "old.txt").exists());
		assertEquals("file:///c:/work/new-name.txt", browser.getSelectedPath());
	}

	@Test
	public void keyCombinationsRunTheirActionAndKeyNineGoesToBackground() throws Exception {
		display.setCurrent(browser);
		// Star then 3 is a key combination that opens the logging settings; key 9 sends the app to
		// the background, and showing the browser again makes it interactive.
		press(browser, Canvas.KEY_STAR);
		press(browser, Canvas.KEY_NUM3);
		waitFor(() -> display.getCurrent() instanceof LoggingSettings ? "" : null);
		press(browser, Canvas.KEY_NUM9);
		assertFalse(PowerGrasp.isInteractive(app));
		display.setCurrent(browser);
		waitFor(() -> PowerGrasp.isInteractive(app) ? "" : null);
	}

	static void open(String folder) throws Exception {
		display.setCurrent(browser);
		waitFor(() -> display.getCurrent() == browser ? "" : null);
		while (browser.getDirectory() != null) {
			press(browser, key(Canvas.LEFT));
		}
		String path = "file:///";
		for (String part : folder.substring(path.length()).split("/")) {
			cursorTo(part + "/");
			press(browser, key(Canvas.FIRE));
			path += part + "/";
		}
		assertEquals(folder, browser.getDirectory());
	}

	static void cursorTo(String name) throws Exception {
		// At most 100 DOWN presses; the assert message names the entry if the cursor never reaches
		// it, and folder names end with "/" as listed.
		for (int i = 0; i < 100 && !browser.getSelectedPath().endsWith("/" + name); i++) {
			press(browser, key(Canvas.DOWN));
		}
		assertTrue(name, browser.getSelectedPath().endsWith("/" + name));
	}

	static ArchiveNameForm nameForm(String label) throws Exception {
		return (ArchiveNameForm) runMenu(label, ArchiveNameForm.class);
	}

	/** Opens the browser's menu with a soft key and fires the entry with the label. */
	static Displayable runMenu(String label, Class<?> screen) throws Exception {
		// The key code -6 opens the menu, as the method comment above describes.
		press(browser, -6);
		// Menu entries are read from the browser's private commands vector to count the DOWN
		// presses needed; the count assumes the cursor starts on the first entry, and a label not
		// in the list ends in an exception from elementAt.
		Field commands = DirectoryBrowser.class.getDeclaredField("commands");
		commands.setAccessible(true);
		java.util.Vector list = (java.util.Vector) commands.get(browser);
		for (int i = 0; !((Command) list.elementAt(i)).getLabel().equals(label); i++) {
			press(browser, key(Canvas.DOWN));
		}
		press(browser, key(Canvas.FIRE));
		return waitFor(() -> screen.isInstance(display.getCurrent()) ? display.getCurrent() : null);
	}

	static Command command(Displayable screen, String label) throws Exception {
		// Walks the screen's class and its superclasses, reading every Command field, because the
		// forms keep their commands in fields with no getter.
		for (Class<?> c = screen.getClass(); c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == Command.class) {
					f.setAccessible(true);
					Command command = (Command) f.get(screen);
					if (command != null && command.getLabel().equals(label)) {
						return command;
					}
				}
			}
		}
		throw new AssertionError(label);
	}

	/** Delivers the key on the event thread, as the phone does. */
	static void press(BaseScreen screen, int keyCode) throws Exception {
		// The latch makes press wait, up to 10 seconds, until the key handler has run on the event
		// thread, so the next check sees its effects.
		java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		display.callSerially(() -> {
			screen.keyPressed(keyCode);
			done.countDown();
		});
		assertTrue(done.await(10, java.util.concurrent.TimeUnit.SECONDS));
	}

	static int key(int gameAction) {
		// Asks the browser which key code the emulated device maps to the game action, instead of
		// fixing codes in the tests.
		return browser.getKeyCode(gameAction);
	}

	static <T> T waitFor(Callable<T> condition) throws Exception {
		// Polls every 50 ms up to 200 times, about 10 seconds; any non-null value ends the wait,
		// and null means keep polling.
		for (int i = 0; i < 200; i++) {
			T value = condition.call();
			if (value != null) {
				return value;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	static void assertEntry(byte[] tar, int offset, String name, byte[] data) throws Exception {
		// Checks one ustar entry: NUL-ended name, size as 11 octal digits at 124 with leading
		// zeros stripped, magic at 257, then the checksum, which counts its own field as spaces
		// and is read as six octal digits at 148.
		assertEquals(name, new String(tar, offset, name.length()));
		assertEquals(0, tar[offset + name.length()]);
		assertEquals(Long.toOctalString(data.length), new String(tar, offset + 124, 11).replaceFirst("^0+", ""));
		assertEquals("ustar", new String(tar, offset + 257, 5));
		long sum = 0;
		for (int i = 0; i < 512; i++) {
			sum += (i >= 148 && i < 156) ? ' ' : tar[offset + i] & 0xFF;
		}
		assertEquals(sum, Long.parseLong(new String(tar, offset + 148, 6), 8));
		byte[] content = new byte[data.length];
		// The file data starts right after the 512-byte header.
		System.arraycopy(tar, offset + 512, content, 0, data.length);
		assertArrayEquals(data, content);
	}

	static File file(String name, byte[] data) throws Exception {
		File file = new File(work, name);
		write(file, data);
		// Refreshes the browser so the new file shows up in its list before the cursor looks for
		// it.
		browser.refresh();
		return file;
	}

	static void write(File file, byte[] data) throws Exception {
		OutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}

	static String url(File file) {
		return "file:///c:/" + root.toPath().relativize(file.toPath()).toString();
	}

	static byte[] random(int length) {
		byte[] data = new byte[length];
		// Seeding with the length makes the same length give the same bytes on every run.
		new Random(length).nextBytes(data);
		return data;
	}

	static byte[] gzip(byte[] data) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(out);
		gz.write(data);
		gz.close();
		return out.toByteArray();
	}

	static byte[] gunzip(byte[] data) throws Exception {
		InputStream in = new GZIPInputStream(new java.io.ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reuses the packer's copy loop with no progress screen.
		Packer.copy(in, out, 4096, null);
		return out.toByteArray();
	}

	/** An animated GIF of the given number of 8x8 frames, written by the JDK's GIF writer. */
	static byte[] gif(int frames) throws Exception {
		javax.imageio.ImageWriter writer = javax.imageio.ImageIO.getImageWritersByFormatName("gif").next();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writer.setOutput(javax.imageio.ImageIO.createImageOutputStream(out));
		writer.prepareWriteSequence(null);
		for (int i = 0; i < frames; i++) {
			java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8,
					java.awt.image.BufferedImage.TYPE_INT_RGB);
			// One white pixel on the diagonal per frame keeps the frames different from each
			// other.
			image.setRGB(i, i, 0xFFFFFF);
			writer.writeToSequence(new javax.imageio.IIOImage(image, null, null), null);
		}
		writer.endWriteSequence();
		((javax.imageio.stream.ImageOutputStream) writer.getOutput()).close();
		return out.toByteArray();
	}
}
