/*
 * Runs the file manager MIDlet. startApp builds the browser, settings, about and viewer screens
 * once and wires them to this object as command listener, progress listener and settings source.
 * The browser hands each command over with its selected files through handleDirectoryChoice, and
 * commandAction dispatches it to packing, gzipping, renaming, opening or another screen. Worker
 * threads started here read the shared state (selection, targetName, archivePath, compressing,
 * progress screens) back through the static accessors, and they report results through the static
 * helpers.
 */
package com.norvovik.powergrasp;

import com.norvovik.deflib.CompressedDataException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.AboutForm;
import unnamed.ArchiveNameForm;
import unnamed.ContentHandlerRegistrar;
import unnamed.DirectoryBrowser;
import unnamed.FileNameBox;
import unnamed.FileOpenThread;
import unnamed.FileRoots;
import unnamed.FileViewer;
import unnamed.GzipThread;
import unnamed.KeyCombos;
import unnamed.LoggingSettings;
import unnamed.MessageLog;
import unnamed.PackThread;
import unnamed.Packer;
import unnamed.PackerSettingsScreen;
import unnamed.PathNotifier;
import unnamed.ProgressListener;
import unnamed.ProgressScreen;
import unnamed.SaveListener;
import unnamed.SettingsSource;
import unnamed.ViewerRegistry;

/**
 * The MIDlet: a file browser that packs, gzips, gunzips and shows files.
 */
public final class PowerGrasp extends MIDlet
    implements CommandListener,
               ProgressListener,
               SettingsSource,
               SaveListener
{
    /**
     * An archive format that the packer writes, with the extensions offered for it.
     */
    public static final class Format
    {
        public final String name;
        public final String[] extensions;

        Format(String name, String[] extensions)
        {
            this.name = name;
            this.extensions = extensions;
        }
    }

    /**
     * Indexed by the archive name form's format choice and then its extension choice; with the
     * single TAR entry, extension index 1 gives "tar.gz".
     */
    public static final Format[] FORMATS = new Format[]
    {
        new Format("TAR", new String[] { "tar", "tar.gz" })
    };

    /**
     * What the content handler opens.
     */
    public static final String[] contentTypes = new String[]
    {
        "application/x-gzip", "text/plain", "image/png", "image/jpeg", "image/gif"
    };

    /**
     * Matches contentTypes position by position, so ".gz" goes with the gzip type and ".png" with
     * the PNG type.
     */
    public static final String[] suffixes = new String[]
    {
        ".gz", ".txt", ".png", ".jpg", ".gif"
    };

    private static final String aboutText =
        "Fayllarni TAR arxivga yig'adi, gzip bilan jamlaydi va ochadi, fayllarni ko'rsatadi.";

    private Display display;
    private DirectoryBrowser browser;
    private PackerSettingsScreen settings;
    private LoggingSettings loggingSettings;
    private AboutForm about;
    private Packer packer;
    private ViewerRegistry viewers;
    private FileViewer fileViewer;
    private ArchiveNameForm nameForm;
    private FileNameBox nameBox;
    private KeyCombos combos;
    /**
     * One shared alert: showError and the empty-name checks reset its text and show it in front of
     * the screen to return to.
     */
    private final Alert errorAlert = new Alert("Xato", null, null, AlertType.ERROR);
    private ProgressScreen progress;
    private ProgressScreen openProgress;
    private String[] selection;
    private String targetName;
    private String archivePath;
    /**
     * Cleared by pauseApp and by stateChanged; worker threads read it through isInteractive.
     */
    private boolean interactive = true;
    /**
     * Read by worker threads through isCompressing to tell a gzip or pack job from a gunzip, so it
     * must be set before the thread starts.
     */
    private boolean compressing;

    private final Command packCommand = new Command("Arxivlash", Command.SCREEN, 1);
    private final Command renameCommand = new Command("Qayta nomlash", Command.SCREEN, 2);
    private final Command settingsCommand = new Command("Sozlamalar", Command.SCREEN, 3);
    private final Command logCommand = new Command("Log", Command.SCREEN, 4);
    private final Command aboutCommand = new Command("Dastur haqida", Command.SCREEN, 5);
    private final Command exitCommand = new Command("Chiqish", Command.EXIT, 6);


    protected void startApp()
    {
        // startApp runs again when the MIDlet resumes, and the screens built below must not be
        // built twice.
        if (browser != null)
        {
            return;
        }

        display = Display.getDisplay(this);
        // "*1" opens the packer settings, "*3" the logging settings, "*7" the about screen
        combos = new KeyCombos(new int[] { Canvas.KEY_STAR },
                               new int[][] { { Canvas.KEY_STAR, Canvas.KEY_NUM1 },
                                             { Canvas.KEY_STAR, Canvas.KEY_NUM3 },
                                             { Canvas.KEY_STAR, Canvas.KEY_NUM7 } },
                               new Command[] { settingsCommand, logCommand, aboutCommand },
                               this);

        browser = new DirectoryBrowser("Fayllar", FileRoots.list(), this, this,
                                       true, true, false, false);
        browser.activate(display);
        browser.combos = combos;
        browser.addCommand(packCommand);
        browser.addCommand(renameCommand);
        browser.addCommand(settingsCommand);
        browser.addCommand(logCommand);
        browser.addCommand(aboutCommand);
        browser.addCommand(exitCommand);

        // The order matters here: settingsSaved reads the settings screen and writes to the
        // browser, so both must exist before it runs to apply the stored settings at start.
        loggingSettings = new LoggingSettings(display, browser, null);
        settings = new PackerSettingsScreen(display, browser);
        settings.saveListener = this;
        browser.storage = settings;
        settingsSaved();

        about = new AboutForm(this, browser, aboutText);
        about.siteUrl = getAppProperty("Site-URL");
        about.downloadUrl = getAppProperty("Download-URL");
        // The site and update commands need both application properties, so they are added only
        // when both are set.
        if (about.siteUrl != null && about.downloadUrl != null)
        {
            about.addCommand(about.siteCommand);
            about.addCommand(about.updateCommand);
        }

        packer = new Packer(this);
        viewers = new ViewerRegistry(this);
        fileViewer = new FileViewer(this);
        fileViewer.combos = combos;

        display.setCurrent(browser);
        // Built last so that every field is set before any file handed over by the platform can
        // reach this object.
        new ContentHandlerRegistrar(this);
    }


    protected void pauseApp()
    {
        interactive = false;
    }


    protected void destroyApp(boolean unconditional)
    {
        MessageLog.getInstance().info("Exiting");
    }


    public void commandAction(Command command, Displayable screen)
    {
        // Every branch reads selection, which handleDirectoryChoice has already filled with the
        // browser's files before dispatching here.
        if (command == packCommand)
        {
            nameForm = new ArchiveNameForm(this);
            // The gzip button in the menu too: this host's StringItem takes no focus
            nameForm.addCommand(ArchiveNameForm.openCommand);
            display.setCurrent(nameForm);
        }
        else if (command == ArchiveNameForm.okCommand)
        {
            startPacking();
        }
        else if (command == ArchiveNameForm.openCommand)
        {
            // Set before the thread starts so that isCompressing already reports a compression
            // job; the target folder is the browser's current folder.
            compressing = true;
            PathNotifier.announce(selection[0] + ".gz");
            new GzipThread(this, selection[0], browser.getDirectory(), this).start();
        }
        else if (command == DirectoryBrowser.openCommand)
        {
            openUrl(selection[0]);
        }
        else if (command == renameCommand)
        {
            nameBox = new FileNameBox(this);
            display.setCurrent(nameBox);
        }
        else if (command == FileNameBox.okCommand)
        {
            rename(nameBox.getFileName());
        }
        else if (command == settingsCommand)
        {
            display.setCurrent(settings);
        }
        else if (command == logCommand)
        {
            display.setCurrent(loggingSettings);
        }
        else if (command == aboutCommand)
        {
            display.setCurrent(about);
        }
        else if (command == exitCommand)
        {
            // MIDP does not call destroyApp for notifyDestroyed, so it is called here to log the
            // exit first.
            destroyApp(true);
            notifyDestroyed();
        }
        else
        {
            // Back from the forms and viewers
            display.setCurrent(browser);
        }
    }


    private void startPacking()
    {
        String name = nameForm.getArchiveName();

        // An empty name shows the alert and then goes back to the form so the name can be entered
        // again.
        if (name == null || name.length() == 0)
        {
            errorAlert.setString("Arxiv nomi bo'sh");
            display.setCurrent(errorAlert, nameForm);
            return;
        }

        // Example: name "backup" with format 0 and extension 1 gives targetName "backup.tar.gz"
        // and archivePath the browser folder plus that name, and the thread gets true because the
        // extension ends with "gz".
        String extension = FORMATS[nameForm.getFormatIndex()].extensions[nameForm.getExtensionIndex()];
        targetName = name + "." + extension;
        archivePath = browser.getDirectory() + targetName;
        compressing = true;
        PathNotifier.announce(archivePath);
        // The progress total is the number of selected files, and gzipFile later resets bytesTotal
        // on this same screen.
        progress = new ProgressScreen("Yig'ish", display, this, selection.length);
        progress.combos = combos;
        display.setCurrent(progress);
        new PackThread(this, extension.endsWith("gz"), this).start();
    }


    private void rename(String name)
    {
        if (name == null || name.length() == 0)
        {
            errorAlert.setString("Fayl nomi bo'sh");
            display.setCurrent(errorAlert, nameBox);
            return;
        }

        try
        {
            // FileConnection.rename takes a bare name and keeps the file in its folder, so the
            // announced path is the browser folder plus the new name.
            FileConnection file = (FileConnection) Connector.open(selection[0]);
            file.rename(name);
            file.close();
            // DirectoryBrowser.refresh looks for the announced path and puts its cursor on it when
            // it lies in the listed folder.
            PathNotifier.announce(browser.getDirectory() + name);
            browser.refresh();
            display.setCurrent(browser);
        }
        catch (Exception e)
        {
            showError(this, e);
        }
    }


    /**
     * Opens the file at url: gunzips a .gz file next to it, shows any other.
     */
    public void openUrl(String url)
    {
        if (url.toLowerCase().endsWith(".gz"))
        {
            compressing = false;
            PathNotifier.announce(url.substring(0, url.length() - ".gz".length()));
            new GzipThread(this, url, url.substring(0, url.lastIndexOf('/') + 1), this).start();
        }
        else
        {
            new FileOpenThread(this, url, this).start();
        }
    }


    public void handleDirectoryChoice(Displayable screen, Command command, String[] selectedValues)
    {
        // Stored first because commandAction and the worker threads read the files from this field
        // rather than from the arguments.
        selection = selectedValues;
        commandAction(command, screen);
    }


    public void goBack(Displayable nextScreen)
    {
        display.setCurrent(nextScreen);
    }


    /**
     * FIRE on the pack result returns to the browser.
     */
    public void cancel(ProgressScreen screen)
    {
        display.setCurrent(browser);
    }


    public void stateChanged(int state)
    {
        // Any state other than 1 counts as interactive.
        interactive = (state != 1);
    }


    public void settingsSaved()
    {
        browser.setBrowserAnimation(settings.isBrowserAnimation());
        browser.setTitleEnabled(settings.isMenuTitle());
    }


    public static Display getDisplay(PowerGrasp app)
    {
        return app.display;
    }


    public static MessageLog getLog(PowerGrasp app)
    {
        return MessageLog.getInstance();
    }


    public static Packer getPacker(PowerGrasp app)
    {
        return app.packer;
    }


    public static DirectoryBrowser getFileSystem(PowerGrasp app)
    {
        return app.browser;
    }


    public static ViewerRegistry getViewerRegistry(PowerGrasp app)
    {
        return app.viewers;
    }


    public static Displayable getViewerScreen(PowerGrasp app)
    {
        return app.viewers.screen;
    }


    public static FileViewer getFileViewer(PowerGrasp app)
    {
        return app.fileViewer;
    }


    public static PackerSettingsScreen getSettings(PowerGrasp app)
    {
        return app.settings;
    }


    public static Alert getErrorAlert(PowerGrasp app)
    {
        return app.errorAlert;
    }


    public static Displayable getCurrentScreen(PowerGrasp app)
    {
        return app.browser;
    }


    public static ProgressScreen getProgressScreen(PowerGrasp app)
    {
        return app.progress;
    }


    public static void setGzipProgress(PowerGrasp app, ProgressScreen screen)
    {
        app.progress = screen;
    }


    public static ProgressScreen getOpenProgress(PowerGrasp app)
    {
        return app.openProgress;
    }


    public static void setOpenProgress(PowerGrasp app, ProgressScreen screen)
    {
        app.openProgress = screen;
    }


    public static String getTargetName(PowerGrasp app)
    {
        return app.targetName;
    }


    public static String getArchivePath(PowerGrasp app)
    {
        return app.archivePath;
    }


    /**
     * @return the files the last browser command was given
     */
    public static String[] getSelection(PowerGrasp app)
    {
        return app.selection;
    }


    /**
     * @return false while the application is in the background
     */
    public static boolean isInteractive(PowerGrasp app)
    {
        return app.interactive;
    }


    /**
     * @return true while packing or gzipping, false while gunzipping
     */
    public static boolean isCompressing(PowerGrasp app)
    {
        return app.compressing;
    }


    /**
     * Returns to the browser after the alert.
     */
    public static void showError(PowerGrasp app, Exception e)
    {
        showError(app, e, app.browser);
    }


    public static void showError(final PowerGrasp app, Exception e, final Displayable next)
    {
        // The error is printed, logged and shown on the alert, with the message preferred over
        // toString when there is one.
        e.printStackTrace();
        MessageLog.getInstance().error(e.toString());
        app.errorAlert.setString((e.getMessage() == null) ? e.toString() : e.getMessage());
        app.browser.refresh();
        // Shown after the screens already asked for, which would cover it otherwise
        app.display.callSerially(new Runnable()
        {
            public void run()
            {
                app.display.setCurrent(app.errorAlert, next);
            }
        });
    }


    /**
     * Shows the browser unless an error is being shown, which returns to it by itself.
     */
    public static void showBrowserAfterFailure(final PowerGrasp app)
    {
        app.display.callSerially(new Runnable()
        {
            public void run()
            {
                // An alert still on screen returns to its own next screen when it is dismissed, so
                // replacing it here would hide the error.
                if (app.display.getCurrent() != app.errorAlert)
                {
                    app.display.setCurrent(app.browser);
                }
            }
        });
    }


    public static void openViewer(PowerGrasp app, String path, FileConnection file) throws IOException
    {
        app.viewers.open(path, file);
    }


    /**
     * Gzips source into target with the settings' level and buffer size, counting the bytes on
     * the progress screen.
     */
    public static void gzipFile(PowerGrasp app, FileConnection source, FileConnection target)
        throws IOException
    {
        // Final so the anonymous subclass below can capture it.
        final int level = app.settings.getLevel();
        int bufferSize = app.settings.getBufferSize();
        // Reads app.progress, so startPacking or setGzipProgress must have set a progress screen
        // before this call.
        app.progress.bytesTotal = source.fileSize();
        InputStream in = source.openInputStream();
        OutputStream out = new GZIPOutputStream(target.openOutputStream(), bufferSize)
        {
            {
                // def is the protected Deflater of DeflaterOutputStream; this instance initializer
                // runs after the super constructor and before any write, so every byte is
                // compressed at the configured level.
                def.setLevel(level);
            }
        };

        try
        {
            Packer.copy(in, out, bufferSize, app.progress);
        }
        finally
        {
            // The output is closed first, which writes the gzip trailer, and then the input is
            // closed.
            out.close();
            in.close();
        }
    }


    public static void gunzip(FileConnection source, FileConnection target)
        throws IOException, CompressedDataException
    {
        InputStream in = source.openInputStream();
        OutputStream out = target.openOutputStream();

        try
        {
            // No progress screen is passed, and the buffer is a fixed 4096 bytes rather than the
            // size from the settings.
            Packer.copy(new GZIPInputStream(in), out, 4096, null);
        }
        catch (ZipException ze)
        {
            // A ZipException from GZIPInputStream is turned into the checked
            // CompressedDataException, and the finally block still closes both streams.
            throw new CompressedDataException("Gzip ma'lumotlari buzilgan: " + ze.getMessage());
        }
        finally
        {
            out.close();
            in.close();
        }
    }


    public static void onGzipDone(PowerGrasp app)
    {
        app.browser.refresh();
        app.display.setCurrent(app.browser);
    }


    /**
     * Keeps the result on the progress screen until FIRE.
     */
    public static void showPackResult(PowerGrasp app)
    {
        // deleteTemp logs its own IOException, so the result is still shown when the temp file
        // cannot be removed.
        deleteTemp(app);
        app.progress.setTitle("Tayyor: " + app.targetName);
        // The progress screen stays shown with its final title, and its FIRE key then goes to
        // cancel, which returns to the browser.
        app.display.setCurrent(app.progress);
        app.progress.repaint();
    }


    public static void finishPacking(PowerGrasp app)
    {
        deleteTemp(app);
        app.display.setCurrent(app.browser);
    }


    private static void deleteTemp(PowerGrasp app)
    {
        try
        {
            app.packer.deleteTemp();
        }
        catch (IOException ioe)
        {
            MessageLog.getInstance().error(ioe.toString());
        }
    }
}
