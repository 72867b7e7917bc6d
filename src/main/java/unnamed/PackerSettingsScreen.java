/*
 * Settings form for packing and interface options, holding each option in a field separate from
 * its widget. readView copies widget state into the fields and updateView copies the fields back
 * into the widgets. serialize and deserialize move the fields to and from a nine-byte record,
 * while the inherited StoragePathScreen part stores the temp directory. The constructor replaces
 * previousScreen with a DirectoryBrowser, so the inherited browse button opens that browser, and a
 * select or cancel there feeds its path back through setPath.
 */
package unnamed;

import com.norvovik.customui.InvalidDataException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;

public final class PackerSettingsScreen
    extends StoragePathScreen
    implements SettingsSource,
               ItemStateListener
{
    /**
     * Default compression level, which is also the gauge's start value and the level named in the
     * last help line.
     */
    private static int defaultLevel = 9;

    private static String levelLabel = "Jamlashni tanlang: ";

    private static final String[] codecNames = new String[]
    {
        "Staticheskiy",
        "Dinamicheskiy"
    };


    /**
     * Built once with the class, with defaultLevel inserted into the last line.
     */
    private static final String helpText = new StringBuffer
    (
        "0: Jamlashdan taxlash\n"
    )
        .append
    (
        "1 - 3: Tezkor jamlash\n"
    )
        .append
    (
        "4 - 9: Eng yaxshi jamlash\n"
    )
        .append(defaultLevel)
        .append
    (
        ": jim turish"
    )
        .toString();


    /**
     * Interactive gauge from 0 to 9; its label carries the current value and is redrawn by
     * itemStateChanged.
     */
    private Gauge levelGauge =
        new Gauge(new StringBuffer(levelLabel)
                  .append(defaultLevel)
                  .toString(),
                  true, 9, defaultLevel);

    /**
     * Entry 0 is the static codec and entry 1 the dynamic one; readView and updateView rely on
     * this order.
     */
    private ChoiceGroup codecChoice =
        new ChoiceGroup("Kodlar",
                        Choice.POPUP,
                        codecNames, null);

    /**
     * Sizes in bytes chosen by bufferIndex; the bufferChoice labels print these same numbers, so
     * index 2 shows and returns 262144.
     */
    private final int[] bufferSizes = new int[] { 4096, 65536, 262144 };

    private ChoiceGroup bufferChoice =
        new ChoiceGroup("Bo'ffer o'lchami",
                        Choice.POPUP,
                        new String[]
                        {
                            new StringBuffer
                            (
                                "Kichik ("
                            )
                                .append(bufferSizes[0])
                                .append(")")
                            .toString(),
                            new StringBuffer
                            (
                                "O'rtacha ("
                            )
                                .append(bufferSizes[1])
                                .append(")")
                            .toString(),
                            new StringBuffer
                            (
                                "Katta ("
                            )
                                .append(bufferSizes[2])
                                .append(")")
                            .toString(),
                        },
                        null);

    /**
     * Indexed by ppmIndex; the third entry, -1, goes with the last choice and is not a byte count.
     */
    private final int[] ppmSizes = new int[] { 1048576, 2097152, -1 };

    private ChoiceGroup ppmChoice =
        new ChoiceGroup("PPM o'lchami",
                        Choice.POPUP,
                        new String[]
                        {
                            "1 Mb",
                            "2 Mb",
                            "Chegaralanmagan"
                        },
                        null);

    /**
     * Single-entry MULTIPLE groups act as checkboxes; only entry 0 is read, here and in gifChoice.
     */
    private ChoiceGroup zipChoice =
        new ChoiceGroup(null,
                        Choice.MULTIPLE,
                        new String[]
                        {
                            "\"ZIP\" arxivni ochish mumkin emas."
                        }, null);

    private ChoiceGroup gifChoice =
        new ChoiceGroup(null,
                        Choice.MULTIPLE,
                        new String[]
                        {
                            "Bu GIF animatsiyasi"
                        }, null);

    /**
     * Entries 0, 1 and 2 map to browserAnimation, menuTitle and menuAnimation, in that order.
     */
    private ChoiceGroup interfaceChoice =
        new ChoiceGroup("Interfeys",
                        Choice.MULTIPLE,
                        new String[]
                        {
                            "Browser animatsiyasi",
                            "Bosh menyu yozuvi",
                            "Bosh menyu animatsiyasi"
                        }, null);

    /**
     * These fields hold the values last read, loaded or defaulted; the widgets match them only
     * after updateView.
     */
    private int level;
    private boolean staticCodec;
    private int bufferIndex;
    private int ppmIndex;
    private boolean zipOpen;
    private boolean gifAsVideo;
    private boolean browserAnimation;
    private boolean menuTitle;
    private boolean menuAnimation;


    public PackerSettingsScreen(Display display,
                                Displayable previousScreen)
    {
        super("Panel",
              display,
              previousScreen,
              "PowerGrasp settings store");

        codecChoice.setFitPolicy(Choice.TEXT_WRAP_ON);
        bufferChoice.setFitPolicy(Choice.TEXT_WRAP_ON);
        ppmChoice.setFitPolicy(Choice.TEXT_WRAP_ON);

        append(levelGauge);
        append(new StringItem("Qo'llanma\n", helpText));
        append(codecChoice);
        append(bufferChoice);
        append(ppmChoice);
        append(zipChoice);
        append(gifChoice);
        append(interfaceChoice);

        DirectoryBrowser browser =
            new DirectoryBrowser("Papkani tanlang",
                                 FileRoots.list(), this, null,
                                 false, false, true, true);
        browser.activate(display);
        // From here this field holds the browser, which syncDirectoryOptions and
        // handleDirectoryChoice cast to DirectoryBrowser, and no longer the screen passed in.
        this.previousScreen = browser;

        // Settings load before syncDirectoryOptions so the browser receives the loaded animation
        // and title flags.
        loadSettings();
        syncDirectoryOptions();

        setItemStateListener(this);
    }


    /**
     * Pushes the browser-animation and title flags to the directory browser; it is called after
     * loading and at the end of every readView.
     */
    private void syncDirectoryOptions()
    {
        ((DirectoryBrowser) previousScreen).setBrowserAnimation(browserAnimation);
        ((DirectoryBrowser) previousScreen).setTitleEnabled(menuTitle);
    }


    /**
     * Defaults are level 9, the dynamic codec, the largest buffer (262144), the first PPM size
     * (1048576), the ZIP option off and every other flag on.
     */
    public final void setDefaults()
    {
        super.setDefaults();

        level = defaultLevel;
        staticCodec = false;
        bufferIndex = 2;
        ppmIndex = 0;
        zipOpen = false;
        gifAsVideo = true;
        browserAnimation = true;
        menuTitle = true;
        menuAnimation = true;
    }


    public final void readView()
    {
        super.readView();

        level = levelGauge.getValue();
        staticCodec = codecChoice.isSelected(0);
        bufferIndex = bufferChoice.getSelectedIndex();
        ppmIndex = ppmChoice.getSelectedIndex();
        zipOpen = zipChoice.isSelected(0);
        gifAsVideo = gifChoice.isSelected(0);
        browserAnimation = interfaceChoice.isSelected(0);
        menuTitle = interfaceChoice.isSelected(1);
        menuAnimation = interfaceChoice.isSelected(2);

        syncDirectoryOptions();
    }


    /**
     * Rejects any record that is not exactly nine bytes long. Flags are true only for byte value 1
     * and the codec is static only for 0, mirroring serialize; index bytes are taken as they are.
     */
    public final void deserialize(byte[] data) throws InvalidDataException
    {
        if (data.length != 9)
        {
            throw new InvalidDataException();
        }

        level = data[0];
        staticCodec = (data[1] == 0);
        bufferIndex = data[2];
        ppmIndex = data[3];
        zipOpen = (data[4] == 1);
        gifAsVideo = (data[5] == 1);
        browserAnimation = (data[6] == 1);
        menuTitle = (data[7] == 1);
        menuAnimation = (data[8] == 1);
    }


    public final byte[] serialize()
    {
        // Byte 0 holds the level, byte 1 the codec, byte 2 the buffer index, byte 3 the PPM index
        // and bytes 4 to 8 the five flags; the length must stay equal to the nine that deserialize
        // checks.
        byte[] data = new byte[3 + 6];

        data[0] = (byte) level;
        // The sense is inverted: 0 means static, so the default dynamic codec is stored as 1.
        data[1] = (byte) (staticCodec ? 0 : 1);
        data[2] = (byte) bufferIndex;
        data[3] = (byte) ppmIndex;
        data[4] = (byte) (zipOpen ? 1 : 0);
        data[5] = (byte) (gifAsVideo ? 1 : 0);
        data[6] = (byte) (browserAnimation ? 1 : 0);
        data[7] = (byte) (menuTitle ? 1 : 0);
        data[8] = (byte) (menuAnimation ? 1 : 0);

        return data;
    }


    public final void updateView()
    {
        super.updateView();

        levelGauge.setValue(level);
        levelGauge.setLabel(new StringBuffer(levelLabel).append(level).toString());
        codecChoice.setSelectedIndex((staticCodec ? 0 : 1), true);
        bufferChoice.setSelectedIndex(bufferIndex, true);
        ppmChoice.setSelectedIndex(ppmIndex, true);
        // For MULTIPLE groups the second argument sets or clears the box itself, so a false value
        // unticks it.
        zipChoice.setSelectedIndex(0, zipOpen);
        gifChoice.setSelectedIndex(0, gifAsVideo);
        interfaceChoice.setSelectedIndex(0, browserAnimation);
        interfaceChoice.setSelectedIndex(1, menuTitle);
        interfaceChoice.setSelectedIndex(2, menuAnimation);
    }


    public final void itemStateChanged(Item item)
    {
        if (item == levelGauge)
        {
            // Redraws the label live as the gauge moves, so moving to 5 shows the label followed
            // by 5; the level field changes only in readView.
            levelGauge.setLabel(new StringBuffer(levelLabel)
                                .append(levelGauge.getValue())
                                .toString());
        }
    }


    public final void handleDirectoryChoice(Displayable screen,
                                            Command command,
                                            String[] selectedValues)
    {
        // Both select and cancel take the browser's current selected path, so cancelling still
        // applies whatever is selected there.
        if (command == DirectoryBrowser.selectCommand
            || command == DirectoryBrowser.cancelCommand)
        {
            setPath(((DirectoryBrowser) previousScreen).getSelectedPath());
        }
    }


    /**
     * Ignores nextScreen and always returns to this form.
     */
    public final void goBack(Displayable nextScreen)
    {
        display.setCurrent(this);
    }


    /**
     * A cancelled progress screen returns to this form as well.
     */
    public final void cancel(ProgressScreen screen)
    {
        display.setCurrent(this);
    }


    public final int getLevel()
    {
        return level;
    }


    public final boolean isStaticCodec()
    {
        return staticCodec;
    }


    /**
     * bufferIndex must lie in 0 to 2, as the array holds three sizes.
     */
    public final int getBufferSize()
    {
        return bufferSizes[bufferIndex];
    }


    /**
     * Returns -1 for the third choice, so callers must treat that value apart from a size.
     */
    public final int getPpmSize()
    {
        return ppmSizes[ppmIndex];
    }


    public final boolean isZipOpen()
    {
        return zipOpen;
    }


    public final boolean isGifAsVideo()
    {
        return gifAsVideo;
    }


    public final boolean isBrowserAnimation()
    {
        return browserAnimation;
    }


    public final boolean isMenuTitle()
    {
        return menuTitle;
    }


    public final boolean isMenuAnimation()
    {
        return menuAnimation;
    }
}
