/*
 * Runs in the background to write the packer's output for a path into a file, then show that file
 * in the first viewer that accepts it. The viewer registry is tried first. If it declines, a GIF
 * video player is tried when the GIF-as-video setting is on and the name matches the GIF formats,
 * and then the general file viewer. The opened flag records success. The finally block closes the
 * connection in every case and sends the user back to the browser when nothing opened.
 */
package unnamed;

import com.norvovik.powergrasp.FileViewingException;
import com.norvovik.powergrasp.PowerGrasp;

import java.io.IOException;

import javax.microedition.io.file.FileConnection;

public final class FileOpenThread
    extends Thread
{
    private final String path;
    private final PowerGrasp app;
    /**
     * Handed only to the GIF video player; every other call goes through app.
     */
    private final PowerGrasp owner;


    public FileOpenThread(PowerGrasp app,
                          String path,
                          PowerGrasp owner)
    {
        this.app = app;
        this.path = path;
        this.owner = owner;
    }


    public final void run()
    {
        FileConnection file = null;
        boolean opened = false;

        try
        {
            // The normalized form is used for opening and for every viewer check, while the packer
            // receives the path as given.
            String normalizedPath = StringUtils.normalize(path);
            file = PowerGrasp.getFileSystem(app).openConnection(normalizedPath);

            BufferedOutput output = null;

            try
            {
                // The output is closed in its own finally before any viewer receives file.
                output = new BufferedOutput(file.openOutputStream());
                PowerGrasp.getPacker(app).pack(path, output);
            }
            finally
            {
                if (output != null)
                {
                    output.close();
                }
            }

            // A registry viewer takes precedence; when it accepts the file no other viewer is
            // tried.
            if (PowerGrasp.getViewerRegistry(app).canView(normalizedPath))
            {
                PowerGrasp.openViewer(app, normalizedPath, file);
                PowerGrasp.getDisplay(app).setCurrent(PowerGrasp.getViewerScreen(app));
                opened = true;
            }
            else
            {
                if (PowerGrasp.getSettings(app).isGifAsVideo() && GifVideoPlayer.formats.matches(normalizedPath))
                {
                    GifVideoPlayer player = new GifVideoPlayer(owner);

                    try
                    {
                        player.load(file);

                        // Show this GIF as video
                        PowerGrasp.getDisplay(app).setCurrent(player);
                        opened = true;
                    }
                    catch (FileViewingException fve)
                    {
                        // Can't show this GIF as video, try to load as an
                        // image
                        PowerGrasp.getLog(app).error("Opening GIF as video failed");
                        // Shows the general viewer screen while opened stays false, so the block
                        // below still tries to open the file there.
                        PowerGrasp.getDisplay(app).setCurrent(PowerGrasp.getFileViewer(app));
                    }
                }

                // Reached when no GIF player was tried or its load failed.
                if (!opened)
                {
                    try
                    {
                        PowerGrasp.getFileViewer(app).openFile(normalizedPath, file);
                        opened = true;
                    }
                    catch (FileViewingException fve)
                    {
                        fve.printStackTrace();
                        PowerGrasp.getLog(app).error(fve.getMessage());
                        PowerGrasp.getErrorAlert(app).setString(fve.getMessage());
                        // After the alert is dismissed, the screen that was current before
                        // returns.
                        PowerGrasp.getDisplay(app).setCurrent(PowerGrasp.getErrorAlert(app), PowerGrasp.getCurrentScreen(app));
                    }
                    catch (OutOfMemoryError oom)
                    {
                        // Caught here because an Error is not an Exception, so the outer catch
                        // would not stop it ending the thread.
                        oom.printStackTrace();
                        PowerGrasp.getLog(app).error("DIQQAT platformada nosozlik!");
                        PowerGrasp.getErrorAlert(app).setString("DIQQAT platformada nosozlik!");
                        PowerGrasp.getDisplay(app).setCurrent(PowerGrasp.getErrorAlert(app), PowerGrasp.getCurrentScreen(app));
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Catches failures of opening, packing and writing; Errors are not caught at this
            // level.
            PowerGrasp.showError(app, e, PowerGrasp.getCurrentScreen(app));
        }
        finally
        {
            if (file != null)
            {
                try
                {
                    // Closed even when a viewer has opened the file; a failure to close is only
                    // printed.
                    file.close();
                }
                catch (IOException ioe)
                {
                    ioe.printStackTrace();
                }
            }

            // Runs after any failure, including one already reported by an alert.
            if (!opened)
            {
                PowerGrasp.showBrowserAfterFailure(app);
            }
        }
    }
}
