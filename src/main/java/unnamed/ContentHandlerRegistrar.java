package unnamed;

import com.norvovik.powergrasp.PowerGrasp;

import javax.microedition.content.ActionNameMap;
import javax.microedition.content.ContentHandlerException;
import javax.microedition.content.ContentHandlerServer;
import javax.microedition.content.Registry;
import javax.microedition.content.RequestListener;

public final class ContentHandlerRegistrar implements RequestListener {
	private PowerGrasp app;
	private final static String[] actionIds = new String[] {"open"};
	private final static String[] actionTitles = new String[] {"Ochish"};
	/**
	 * Ids and titles are parallel arrays that must keep the same order; the map is tagged with the
	 * "ru" locale.
	 */
	private ActionNameMap actionNameMap = new ActionNameMap(
            actionIds, actionTitles, "ru"); 
    private ActionNameMap[] actionNameMaps = new ActionNameMap[] {
    		actionNameMap
    	};

	/**
	 * Registers app as a content handler.
	 */
	public ContentHandlerRegistrar(PowerGrasp app) {
		this.app = app;
		String midletName = app.getClass().getName();
		
		// Obtain the content handler registry
		Registry reg = Registry.getRegistry(midletName);

		ContentHandlerServer chs = null;
		try
		{
            // Use the existing server if this application is already registered.
		    chs = Registry.getServer(midletName);
		}
		catch (ContentHandlerException che)
		{
		    // The code reaches here when getServer found no registration, so the handler is
		    // registered now with the app's types and suffixes.
		    try
		    {
		        // Register the content handler supported types, suffixes and actions
	            chs = reg.register(midletName, 
	                      PowerGrasp.contentTypes, 
	                      PowerGrasp.suffixes, 
	                      actionIds,
	                      actionNameMaps,
	                      null, // default ID
	                      null); // any application may invoke it
		    } catch (ClassNotFoundException cnfe) {
				cnfe.printStackTrace();
			} catch (ContentHandlerException e) {
				e.printStackTrace();
				MessageLog.getInstance().error(e.toString());
			}
		}
		// Set the listener to fire for each asynchronous request; none when registration failed
		if (chs != null) {
			chs.setListener(this);
		}
	}

	public final void invocationRequestNotify(ContentHandlerServer server) {
		// Passing true makes getRequest wait until a request is available.
		String invocationUrl = server.getRequest(true).getURL();
		
		MessageLog.getInstance().info("Invoking content handler id: " + 
				server.getID() + ", url: " + invocationUrl);
		// Only the URL is passed on; other request data is not used.
		app.openUrl(invocationUrl);
	}

}
