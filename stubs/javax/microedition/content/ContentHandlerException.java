/*
 * Stand-in for the phone's JSR-211 (Content Handler API), which no package registry serves:
 * only the members that the MIDlet calls, over an in-memory registry.
 */
package javax.microedition.content;

import java.io.IOException;

public class ContentHandlerException extends IOException {
	public static final int NO_REGISTERED_HANDLER = 1;
	public ContentHandlerException(String reason, int errcode) {
		super(reason);
	}
}
