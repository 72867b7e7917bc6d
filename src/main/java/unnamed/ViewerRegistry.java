package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;

/**
 * Knows which files it shows as text, and shows them on its screen.
 */
public final class ViewerRegistry {
	private final SuffixList textFormats = new SuffixList(new String[] {
			"txt", "log", "jad", "xml", "htm", "html", "java", "csv", "ini", "properties"});
	public final Form screen = new Form(null);

	/**
	 * @param listener takes the screen's back command
	 */
	public ViewerRegistry(CommandListener listener) {
		screen.addCommand(new Command("Orqaga", Command.BACK, 1));
		screen.setCommandListener(listener);
	}

	public boolean canView(String path) {
		return textFormats.matches(path);
	}

	/**
	 * Puts the text of the file on the screen.
	 */
	public void open(String name, FileConnection file) throws IOException {
		screen.setTitle(name);
		screen.deleteAll();
		screen.append(new String(readAll(file), "UTF-8"));
	}

	static byte[] readAll(FileConnection file) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		InputStream in = file.openInputStream();
		try {
			Packer.copy(in, data, 4096, null);
		} finally {
			in.close();
		}
		return data.toByteArray();
	}
}
