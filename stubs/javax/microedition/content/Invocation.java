/*
 * Stand-in for the phone's JSR-211 (Content Handler API), which no package registry serves:
 * only the members that the MIDlet calls, over an in-memory registry.
 */
package javax.microedition.content;

/**
 * A request to handle the content at a URL.
 */
public class Invocation {
	private final String url;

	public Invocation(String url) {
		this.url = url;
	}

	public String getURL() {
		return url;
	}
}
