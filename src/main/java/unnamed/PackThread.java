/*
 * Runs the packer and, when gzip is requested, compresses its result into the archive path. With
 * compression on, the packer is first pointed at a temporary file named after the target without
 * .gz. After packing, the file the packer reports is gzipped into the archive path, and renamed to
 * the target name if the names differ. Interactive runs end on the pack result screen and others
 * on finishPacking; any exception deletes the packer's temporary file and shows an error.
 */
package unnamed;

import com.norvovik.powergrasp.PowerGrasp;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class PackThread
    extends Thread
{
    private final boolean gzip;
    /**
     * Passed to the gzip progress screen and later set as its cancel listener.
     */
    private final PowerGrasp listener;
    private final PowerGrasp app;


    public PackThread(PowerGrasp app,
                      boolean gzip,
                      PowerGrasp listener)
    {
        this.app = app;
        this.gzip = gzip;
        this.listener = listener;
    }


    public final void run()
    {
        try
        {
            if (gzip && PowerGrasp.isCompressing(app))
            {
                // Open temporary output file
                PowerGrasp.getLog(app).debug("Creating temp file");
                // The temporary name is the target name less its last three characters, so
                // docs.tar.gz gives docs.tar.
                FileConnection temp =
                    PowerGrasp.getFileSystem(app).openConnection
                    (
                        PowerGrasp.getTargetName(app).substring
                        (
                            0, PowerGrasp.getTargetName(app).length() - ".gz".length()
                        )
                    );

                PowerGrasp.getPacker(app).setOutputPath(temp.getURL());
                // Only the URL is passed on, so this connection is closed straight away.
                temp.close();
            }

            PowerGrasp.getLog(app).debug("Starting packing process...");

            PowerGrasp.getPacker(app).startPacking();

            // Runs whenever gzip is requested, even if the temporary-output branch above was
            // skipped.
            if (gzip)
            {
                final String tempPath = PowerGrasp.getPacker(app).getSourceName();
                final String targetPath = PowerGrasp.getArchivePath(app);

                PowerGrasp.getLog(app).debug(new StringBuffer("Gzipping ")
                             .append(tempPath)
                             .append(" to ")
                             .append(targetPath)
                             .toString());

                PowerGrasp.setGzipProgress(app, null);
                PowerGrasp.setGzipProgress(app, new ProgressScreen("Yig'ish gzip",
                                                           PowerGrasp.getDisplay(app),
                                                           listener,
                                                           1));
                PowerGrasp.getProgressScreen(app).setStatus
                (
                    StringUtils.normalize(targetPath),
                    2
                );

                // In interactive mode the progress screen is built and given a status but not
                // shown here.
                if (!PowerGrasp.isInteractive(app))
                {
                    PowerGrasp.getDisplay(app).setCurrent(PowerGrasp.getProgressScreen(app));
                }

                FileConnection source = (FileConnection) Connector.open(tempPath);
                FileConnection target = (FileConnection) Connector.open(targetPath);

                if (target.exists())
                {
                    target.delete();
                }

                target.create();

                ///
                /// START COMPRESSION
                ///

                PowerGrasp.gzipFile(app, source, target);

                ///
                /// COMPRESSION FINISHED
                ///

                if (PowerGrasp.getTargetName(app) != null
                    && !target.getName().equalsIgnoreCase(PowerGrasp.getTargetName(app)))
                {
                    // Announces the new full URL, built from the target's directory path and the
                    // target name, before the rename happens.
                    PathNotifier.announce(new StringBuffer("file://").append(target.getPath())
                                          .append(PowerGrasp.getTargetName(app)).toString());
                    target.rename(PowerGrasp.getTargetName(app));
                }

                target.close();
                source.close();
            }

            if (PowerGrasp.isInteractive(app))
            {
                // Set before the result is shown, so a cancel on that progress screen reaches
                // listener.
                PowerGrasp.getProgressScreen(app).cancelListener = listener;
                PowerGrasp.showPackResult(app);
            }
            else
            {
                PowerGrasp.finishPacking(app);
            }

            // Refreshed after either ending; skipped when an exception was thrown.
            PowerGrasp.getFileSystem(app).refresh();
        }
        catch (Exception e)
        {
            try
            {
                // A failure to delete the temp file is only logged, so the original error is still
                // shown afterwards.
                PowerGrasp.getPacker(app).deleteTemp();
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
                PowerGrasp.getLog(app).error(ioe.toString());
            }

            PowerGrasp.showError(app, e, PowerGrasp.getCurrentScreen(app));
        }
    }
}
