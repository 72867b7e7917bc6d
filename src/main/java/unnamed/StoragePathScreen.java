/*
 * Adds a temp-directory path to a settings form, shown in a text item with a browse button, and
 * saves it with the subclass's settings in a record store. loadFromStore reads record 1 through
 * deserialize and record 2 as the UTF-8 path. saveToStore rewrites both records in a fresh store,
 * and the path moves between the field and the item through readView and updateView. The browse
 * button or command shows previousScreen, and setPath checks a chosen path before putting it in
 * the item.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public abstract class StoragePathScreen
    extends SettingsForm
    implements ItemCommandListener
{
    public String path;

    /**
     * The path field is still null when this initializer runs, so the item's text is filled in
     * later by updateView or setPath.
     */
    private StringItem pathItem = new StringItem("Papka vaqti fayllari bilan\n",
                                                 path);

    private StringItem browseItem = new StringItem(null,
                                                   "Kirish",
                                                   StringItem.BUTTON);

    private Command browseCommand = new Command("Kirish.dr.",
                                                Command.ITEM,
                                                2);

    /**
     * Screen shown by the browse button; it is read only when needed, so a subclass may replace it
     * after construction.
     */
    protected Displayable previousScreen;

    /**
     * Shown when setPath rejects a path; once dismissed, previousScreen is shown.
     */
    private Alert invalidNameAlert = new Alert("Xato ism",
                                               "Fayl vaqtida jangga tayyorlaning hohlagan papka va diskka.",
                                               null,
                                               AlertType.ERROR);


    public StoragePathScreen(String title,
                             Display display,
                             Displayable previousScreen,
                             String storeName)
    {
        super(title,
              display,
              previousScreen,
              storeName);

        append(pathItem);

        browseItem.setLayout(Item.LAYOUT_NEWLINE_BEFORE);
        browseItem.setDefaultCommand(browseCommand);
        browseItem.setItemCommandListener(this);
        append(browseItem);
        // In the menu too: this host's StringItem takes no focus
        addCommand(browseCommand);
    }


    /**
     * Returns true only when both records were read and deserialize accepted the settings bytes. A
     * missing store is only logged. Any other failure is logged, and an opened store is closed and
     * then deleted.
     */
    protected final boolean loadFromStore() throws RecordStoreException
    {
        RecordStore store = null;
        boolean ok = false;

        try {
            store = RecordStore.openRecordStore(storeName, false);
            byte[] data = store.getRecord(1);
            // Record IDs 1 and 2 match the order in which saveToStore adds them to a freshly
            // created store.
            byte[] path = store.getRecord(2);
            deserialize(data);

            try
            {
                this.path = new String(path,
                                       "UTF-8");
            }
            catch (UnsupportedEncodingException uee)
            {
                System.out.println("UTF-8 is not supported");
                this.path = new String(path);
            }

            ok = true;
        }
        catch (RecordStoreNotFoundException rsnfe)
        {
            MessageLog.getInstance().info(new StringBuffer("Store ").append(storeName).append(" doesn't exist yet").toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MessageLog.getInstance().error(e.toString());
        }
        finally
        {
            if (store != null)
            {
                store.closeRecordStore();
            }
        }

        // A store that could not be read is removed
        if (!ok && store != null)
        {
            // store stays null when opening failed, so a missing store is never deleted here.
            RecordStore.deleteRecordStore(storeName);
        }

        return ok;
    }


    protected final void saveToStore() throws RecordStoreException
    {
        // Both byte arrays are built before the old store is deleted, so a failure in serialize
        // leaves the old store in place.
        byte[] data = serialize();
        byte[] path = pathBytes();

        try
        {
            // Deleting first makes the new store start at record ID 1, so data gets ID 1 and the
            // path ID 2, as loadFromStore expects.
            RecordStore.deleteRecordStore(storeName);
        }
        catch (RecordStoreNotFoundException rsnfe) // NOPMD
        {
            // Exception expected
        }

        RecordStore store = RecordStore.openRecordStore(storeName,
                                                        true);
        try
        {
            store.addRecord(data, 0, data.length);
            store.addRecord(path, 0, path.length);
        }
        finally
        {
            store.closeRecordStore();
        }
    }


    public final void setPath(String newPath)
    {
        String path = newPath;

        if (path.startsWith("file://"))
        {
            path = path.substring("file://".length());
        }

        if (!path.endsWith("/"))
        {
            path = path.concat("/");
        }

        if (StringUtils.countChar(path, '/') < 3)
        {
            // A rejected path leaves the path item unchanged.
            display.setCurrent(invalidNameAlert, previousScreen);
        }
        else
        {
            // Only the path item changes here. The path field takes the new value when readView
            // runs.
            pathItem.setText(path);
            display.setCurrent(this);
        }
    }


    public void readView()
    {
        // Takes whatever text the item holds, which is how a path set by setPath reaches the
        // field.
        path = pathItem.getText();
    }


    public void updateView()
    {
        pathItem.setText(path);
    }


    private byte[] pathBytes()
    {
        byte[] pathBytes;

        try
        {
            // UTF-8 matches the decoding in loadFromStore; both sides fall back to the platform
            // default encoding.
            pathBytes = path.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException uee)
        {
            System.out.println("UTF-8 is not supported");
            pathBytes = path.getBytes();
        }

        return pathBytes;
    }


    public void setDefaults()
    {
        // Has four slashes, so it passes the setPath check.
        path = "/c:/other/temp/";
    }


    public void commandAction(Command command,
                              Displayable screen)
    {
        if (command == browseCommand)
        {
            // The menu command is handled as if pressed on the button, so both reach the same
            // handler.
            commandAction(command, browseItem);
        }
        else
        {
            // All other commands go to the settings form's own handling.
            super.commandAction(command, screen);
        }
    }


    public void commandAction(Command command,
                              Item item)
    {
        if (item == browseItem)
        {
            display.setCurrent(previousScreen);
        }
    }
}
