/*
 * Stand-in for the phone's JSR-211 (Content Handler API), which no package registry serves:
 * only the members that the MIDlet calls, over an in-memory registry.
 */
package javax.microedition.content;

/**
 * Names of actions in one locale.
 */
public final class ActionNameMap {
	public ActionNameMap(String[] actions, String[] actionnames, String locale) {
		if (actions.length != actionnames.length) {
			throw new IllegalArgumentException("actions and names differ in length");
		}
	}
}
