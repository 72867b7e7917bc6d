/*
 * Stand-in for the phone's JSR-211 (Content Handler API), which no package registry serves:
 * only the members that the MIDlet calls, over an in-memory registry.
 */
package javax.microedition.content;

import java.util.Hashtable;

/**
 * Keeps the registered handlers by class name.
 */
public class Registry {
	private static final Hashtable servers = new Hashtable();
	private final String classname;

	private Registry(String classname) {
		this.classname = classname;
	}

	public static Registry getRegistry(String classname) {
		return new Registry(classname);
	}

	/**
	 * @throws ContentHandlerException when the class has not registered
	 */
	public static ContentHandlerServer getServer(String classname) throws ContentHandlerException {
		ContentHandlerServer server = (ContentHandlerServer) servers.get(classname);
		if (server == null) {
			throw new ContentHandlerException("No handler registered for " + classname,
					ContentHandlerException.NO_REGISTERED_HANDLER);
		}
		return server;
	}

	public ContentHandlerServer register(String classname, String[] types, String[] suffixes,
			String[] actions, ActionNameMap[] actionnames, String id, String[] accessAllowed)
			throws ContentHandlerException, ClassNotFoundException {
		Class.forName(classname);
		ContentHandlerServer server = new ContentHandlerServer((id == null) ? classname : id);
		servers.put(classname, server);
		return server;
	}
}
