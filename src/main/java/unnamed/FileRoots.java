package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileSystemRegistry;

/**
 * Roots of the phone's file system.
 */
public final class FileRoots {

	/**
	 * @return root names such as "c:/"
	 */
	public static Vector list() {
		Vector roots = new Vector();
		Enumeration e = FileSystemRegistry.listRoots();
		while (e.hasMoreElements()) {
			roots.addElement(e.nextElement());
		}
		return roots;
	}
}
