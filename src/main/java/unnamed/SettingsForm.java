package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Abstract settings form class which can serialize and restore 
 * its parameters to/from given RecordStore.
 */
public abstract class SettingsForm extends Form implements CommandListener {
	
	/**
     * Application display.
     */
	protected Display display;
    
    /**
     * Screen to return to.
     */
	private Displayable previous;
    private Command saveCommand = new Command("Saqlash", Command.OK, 0);
    private Command restoreCommand = new Command("Qaytarish", Command.CANCEL, 1);
    private Alert saveErrorAlert = new Alert("Xato", "Sozlamalar saqlanmadi!", null, AlertType.ERROR);
    /** Name of this settings object inside RecordStore. */
    protected String storeName;
    public SaveListener saveListener;
    
    /**
     * Constructs blank settings form.
     * @param display can be null
     * @param previous may be null
     */
	public SettingsForm(String title, Display display, Displayable previous, String storeName) {
		super(title);
		this.display = display;
		this.previous = previous;
		this.addCommand(saveCommand);
		this.addCommand(restoreCommand);
		this.setCommandListener(this);
		this.storeName = storeName;
	}
	
	/**
	 * Tries to load settings from RecordStore 
	 * using {@link #loadFromStore()}. If failed, retrieves default values
	 * using {@link #setDefaults()} and saves them using 
	 * {@link #saveToStore()}. 
	 * Finally {@link #updateView()} is called.
	 */
	public final void loadSettings() {
		// Any failure, including a thrown exception, falls back to defaults. These are stored so
		// that the next load finds a record, and updateView runs in every case.
		boolean loaded = false;
		try {
			loaded = loadFromStore();
		} catch (Exception e) {
			e.printStackTrace();
			MessageLog.getInstance().error("Settings couldn't be loaded: " + e.toString());
		}
		if (!loaded) {
			setDefaults();
			try {
				saveToStore();
			} catch (Exception e) {
				e.printStackTrace();
				MessageLog.getInstance().error(e.toString());
			}
		}
		updateView();
	}
	
	/**
	 * Tries to load settings from RecordStore using {@link #deserialize(byte[])}.
	 * @return true if settings have been loaded successfully.
	 */
	protected boolean loadFromStore() throws Exception {
		boolean loaded = false;
		RecordStore store = null;
		try {			
			// The store is not created here; a missing store throws RecordStoreNotFoundException
			// and counts as not loaded.
			store = RecordStore.openRecordStore(storeName, false);
			// Settings are always kept in record 1. saveToStore recreates the store, so the single
			// added record gets the first record ID, which is 1.
			byte[] storedData = store.getRecord(1);
			deserialize(storedData);
			loaded = true;
		} catch (RecordStoreNotFoundException e) {
			MessageLog.getInstance().fine("Store " + storeName + " doesn't exist yet");
		} finally {
			if (store != null) {
				store.closeRecordStore();
			}
		}
		if (!loaded && store != null) {
			RecordStore.deleteRecordStore(storeName);
		}
		return loaded;
	}
	
	
	/**
	 * Saves current settings to RecordStore using {@link #serialize()}.
	 * @throws Exception
	 */
	protected void saveToStore() throws Exception {
		// Data is built before the old store is deleted, so an exception from serialize leaves the
		// stored settings untouched.
		byte[] data = serialize();
		try {
			// Deleting and recreating the store keeps exactly one record, with ID 1, which is what
			// loadFromStore reads.
			RecordStore.deleteRecordStore(storeName);
		// If store doesn't exist do nothing		
		} catch (RecordStoreNotFoundException e) {}
		
		RecordStore store = RecordStore.openRecordStore(storeName, true);
		try {
			store.addRecord(data, 0, data.length);
		} finally {
			store.closeRecordStore();
		}
	}
	
	
	/**
	 * Sets default values of settings.
	 */
	public abstract void setDefaults();
	
	/**
	 * Updates view according to current settings.
	 */
	public abstract void updateView();
	
	/**
	 * Reads current settings from user interface.
	 */
	public abstract void readView();
	
	/**
	 * Deserializes this settings object from byte array obtained from 
	 * {@link #serialize()} method.
	 */
	public abstract void deserialize(byte[] serialized);
	
	/**
	 * Serializes settings of this object to byte array.
	 * @return serialized settings
	 */
	public abstract byte[] serialize();
	
	/**
	 * Handles save and restore commands.
	 * 
	 */
	public void commandAction(Command command, Displayable currentDisplay) {
		// Commands arriving from other displayables, such as a subclass's own screens, are ignored
		// here.
		if (currentDisplay != this) {
			return;
		}
		
		// Save
		if (command == saveCommand) {
			try {
				// The values on screen are read first, so those are what get saved; the listener
				// is told only after storing succeeds.
				readView();
				saveToStore();
				if (saveListener != null) {
					saveListener.settingsSaved();
				}
				display.setCurrent(previous);
			} catch (Exception e) {
				MessageLog.getInstance().error("Settings couldn't be saved: " + e.toString());
				e.printStackTrace();
				// On failure the alert is shown and then the previous screen returns.
				display.setCurrent(saveErrorAlert, previous);
			}
			
		// Restore: do not save and restore display
		} else {
			// Any command other than save discards edits; updateView refills the items from the
			// current settings.
			display.setCurrent(previous);
			updateView();
		}
	}
	
}
