/*
 * Collects an archive name, a format and a file extension for that format, and offers a gzip
 * button. The format list is built once from PowerGrasp.FORMATS. The extension list is rebuilt
 * from the selected format's extensions whenever the format changes, so the two selected indexes
 * together pick one extension of one format. Screen commands go straight to the listener given at
 * construction, and the gzip button's command is forwarded to that same listener with this form as
 * the screen.
 */
package unnamed;

import com.norvovik.powergrasp.PowerGrasp;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class ArchiveNameForm
    extends Form
    implements ItemCommandListener,
               ItemStateListener
{
    /**
     * Name input of at most 128 characters of any text; callers only see it after getArchiveName
     * sanitizes it.
     */
    private TextField nameField =
        new TextField("Arxiv nomi",
                      null, 128,
                      TextField.ANY);

    private ChoiceGroup formatChoice =
        new ChoiceGroup("Format",
                        Choice.EXCLUSIVE);

    private ChoiceGroup extensionChoice =
        new ChoiceGroup("Kengaytirish",
                        Choice.EXCLUSIVE);

    private StringItem gzipButton = new StringItem(null,
                                                   "Jamlash gzip",
                                                   StringItem.BUTTON);

    /**
     * Kept so the button command can be forwarded; the same object also receives the form's own
     * screen commands.
     */
    private CommandListener listener;


    /**
     * Public so the listener can recognise the gzip button's command when it arrives with this
     * form as the screen.
     */
    public static Command openCommand = new Command("Kirish", Command.SCREEN, 0);

    public static Command okCommand = new Command("ОК",
                                                  Command.OK, 1);

    private static Command backCommand =
        new Command("Qaytarish",
                    Command.CANCEL, 2);


    public ArchiveNameForm(CommandListener listener)
    {
        super("Fayl nomi");

        for (int i = 0; i < PowerGrasp.FORMATS.length; ++i)
        {
            formatChoice.append(PowerGrasp.FORMATS[i].name, null);
        }

        append(nameField);
        append(gzipButton);
        append(formatChoice);
        append(extensionChoice);

        addCommand(okCommand);
        addCommand(backCommand);
        setCommandListener(listener);
        this.listener = listener;

        setItemStateListener(this);
        // Called by hand because item state listeners fire only on user changes; without it the
        // extension list would stay empty until the user first changes the format.
        itemStateChanged(formatChoice);

        gzipButton.addCommand(openCommand);
        gzipButton.setItemCommandListener(this);
    }


    public final String getArchiveName()
    {
        return FileNameBox.sanitizeFileName(nameField.getString());
    }


    /**
     * Index into PowerGrasp.FORMATS, since the choices were appended in that array's order.
     */
    public final int getFormatIndex()
    {
        return formatChoice.getSelectedIndex();
    }


    /**
     * Index into the extensions of the currently selected format, not into any list shared across
     * formats.
     */
    public final int getExtensionIndex()
    {
        return extensionChoice.getSelectedIndex();
    }


    public final void itemStateChanged(Item item)
    {
        if (item == formatChoice)
        {
            String[] extensions = PowerGrasp.FORMATS[formatChoice.getSelectedIndex()].extensions;

            // Clears first so the list holds only the new format's extensions; a format with two
            // extensions leaves exactly two choices.
            extensionChoice.deleteAll();

            for (int i = 0; i < extensions.length; ++i)
            {
                extensionChoice.append(extensions[i], null);
            }
        }
    }


    public final void commandAction(Command command,
                                    Item item)
    {
        // Other commands on the button, and commands from other items, are ignored.
        if (item == gzipButton && command == openCommand)
        {
            listener.commandAction(command, this);
        }
    }
}
