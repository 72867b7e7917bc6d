/*
 * Stand-in for the phone's JSR-211 (Content Handler API), which no package registry serves:
 * only the members that the MIDlet calls, over an in-memory registry.
 */
package javax.microedition.content;

/**
 * A registered handler. The phone starts a handler for a file; here the URL of that file comes
 * from the system property content.request.url and reaches the listener once it is set.
 */
public class ContentHandlerServer {
	public static final String REQUEST_PROPERTY = "content.request.url";
	private final String id;
	private Invocation request;

	ContentHandlerServer(String id) {
		this.id = id;
		String url = System.getProperty(REQUEST_PROPERTY);
		if (url != null) {
			request = new Invocation(url);
		}
	}

	public String getID() {
		return id;
	}

	/**
	 * Notifies the listener, on a thread of its own, of a request waiting.
	 */
	public void setListener(final RequestListener listener) {
		if (listener != null && request != null) {
			new Thread() {
				public void run() {
					listener.invocationRequestNotify(ContentHandlerServer.this);
				}
			}.start();
		}
	}

	/**
	 * @return the waiting request, then null
	 */
	public synchronized Invocation getRequest(boolean wait) {
		Invocation next = request;
		request = null;
		return next;
	}
}
