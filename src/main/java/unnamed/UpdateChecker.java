package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

/**
 * Reads the version published at the download URL.
 */
public final class UpdateChecker {
	private static final String versionKey = "MIDlet-Version:";

	/**
	 * @param url a JAD-style file with a MIDlet-Version line
	 * @return the published version when it is newer than the running one, else null
	 */
	public static String findNewVersion(MIDlet midlet, String url) throws IOException {
		HttpConnection connection = (HttpConnection) Connector.open(url);
		String text;
		try {
			if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.openInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			Packer.copy(in, data, 1024, null);
			in.close();
			text = new String(data.toByteArray(), "UTF-8");
		} finally {
			connection.close();
		}
		int start = text.indexOf(versionKey);
		if (start == -1) {
			throw new IOException("No " + versionKey);
		}
		start += versionKey.length();
		int end = text.indexOf('\n', start);
		String version = text.substring(start, (end == -1) ? text.length() : end).trim();
		return (compare(version, midlet.getAppProperty("MIDlet-Version")) > 0) ? version : null;
	}

	/**
	 * Compares dotted versions part by part, so "1.10" is newer than "1.9".
	 */
	static int compare(String a, String b) {
		int i = 0;
		int j = 0;
		while (i < a.length() || j < b.length()) {
			int endA = end(a, i);
			int endB = end(b, j);
			int partA = (i < a.length()) ? Integer.parseInt(a.substring(i, endA)) : 0;
			int partB = (j < b.length()) ? Integer.parseInt(b.substring(j, endB)) : 0;
			if (partA != partB) {
				return partA - partB;
			}
			i = endA + 1;
			j = endB + 1;
		}
		return 0;
	}

	private static int end(String version, int start) {
		int dot = version.indexOf('.', start);
		return (dot == -1) ? Math.max(start, version.length()) : dot;
	}
}
