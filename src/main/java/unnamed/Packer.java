package unnamed;

import com.norvovik.powergrasp.PowerGrasp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Writes the selected files into a TAR archive, at the archive path or at the output path set
 * before packing.
 */
public final class Packer {
	private static final int BLOCK = 512;
	private final PowerGrasp app;
	private String outputPath;
	private String tempPath;
	private String sourceName;
	private ProgressScreen progress;

	public Packer(PowerGrasp app) {
		this.app = app;
	}

	/**
	 * Makes the next packing write to path, a temp file.
	 */
	public void setOutputPath(String path) {
		outputPath = path;
	}

	/**
	 * @return the file that the last packing wrote
	 */
	public String getSourceName() {
		return sourceName;
	}

	/**
	 * Packs the selected files, counting them on the progress screen.
	 */
	public void startPacking() throws IOException {
		sourceName = (outputPath != null) ? outputPath : PowerGrasp.getArchivePath(app);
		tempPath = outputPath;
		outputPath = null;
		progress = PowerGrasp.getProgressScreen(app);
		String[] files = PowerGrasp.getSelection(app);
		FileConnection archive = (FileConnection) Connector.open(sourceName);
		try {
			if (archive.exists()) {
				archive.delete();
			}
			archive.create();
			BufferedOutput out = new BufferedOutput(archive.openOutputStream());
			for (int i = 0; i < files.length; i++) {
				FileConnection file = (FileConnection) Connector.open(files[i], Connector.READ);
				String name = file.getName();
				long size = file.fileSize();
				long modified = file.lastModified();
				file.close();
				progress.setStatus(name, 2);
				out.write(header(name, size, modified));
				pack(files[i], out);
				out.write(new byte[(int) ((BLOCK - size % BLOCK) % BLOCK)]);
			}
			// Two empty blocks end the archive
			out.write(new byte[2 * BLOCK]);
			out.close();
		} finally {
			archive.close();
			progress = null;
		}
	}

	/**
	 * Writes the data of the file at path to out.
	 */
	public void pack(String path, BufferedOutput out) throws IOException {
		FileConnection file = (FileConnection) Connector.open(path, Connector.READ);
		try {
			if (progress != null) {
				progress.bytesTotal = file.fileSize();
			}
			InputStream in = file.openInputStream();
			copy(in, out, PowerGrasp.getSettings(app).getBufferSize(), progress);
			in.close();
		} finally {
			file.close();
		}
	}

	/**
	 * Deletes the temp file of the last packing, if it had one.
	 */
	public void deleteTemp() throws IOException {
		if (tempPath != null) {
			FileConnection temp = (FileConnection) Connector.open(tempPath);
			tempPath = null;
			if (temp.exists()) {
				temp.delete();
			}
			temp.close();
		}
	}

	/**
	 * Copies in to out, adding the bytes to the progress screen's bytesDone.
	 * @param progress may be null
	 */
	public static void copy(InputStream in, OutputStream out, int bufferSize, ProgressScreen progress)
			throws IOException {
		byte[] buffer = new byte[bufferSize];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
			if (progress != null) {
				progress.bytesDone += count;
				progress.repaint();
			}
		}
	}

	/**
	 * Builds the ustar header of a regular file.
	 */
	private static byte[] header(String name, long size, long modified) throws IOException {
		byte[] header = new byte[BLOCK];
		byte[] nameBytes = name.getBytes("UTF-8");
		System.arraycopy(nameBytes, 0, header, 0, Math.min(nameBytes.length, 100));
		octal(header, 100, 8, 0644);
		octal(header, 108, 8, 0);
		octal(header, 116, 8, 0);
		octal(header, 124, 12, size);
		octal(header, 136, 12, modified / 1000);
		header[156] = '0';
		System.arraycopy("ustar\00000".getBytes(), 0, header, 257, 8);
		for (int i = 148; i < 156; i++) {
			header[i] = ' ';
		}
		long sum = 0;
		for (int i = 0; i < BLOCK; i++) {
			sum += header[i] & 0xFF;
		}
		octal(header, 148, 7, sum);
		return header;
	}

	/**
	 * Writes value as length - 1 octal digits and a NUL.
	 */
	private static void octal(byte[] header, int offset, int length, long value) {
		for (int i = offset + length - 2; i >= offset; i--) {
			header[i] = (byte) ('0' + (value & 7));
			value >>= 3;
		}
		header[offset + length - 1] = 0;
	}
}
