/*
 * Gzips one file into a directory or unpacks a .gz file into it, with the branch chosen by
 * PowerGrasp.isCompressing at the start of run. Both branches open the source read-only and build
 * the target URL from targetDir and the source name. They then replace any existing target, run
 * the codec, close both connections and call onGzipDone. Compression shows its progress screen
 * after the files are open, and decompression shows its screen before; IO errors and
 * compressed-data errors go to showError.
 */
package unnamed;

import com.norvovik.deflib.CompressedDataException;
import com.norvovik.powergrasp.PowerGrasp;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class GzipThread
    extends Thread
{
    private final String sourcePath;
    /**
     * Appended directly before the file name with no separator, so it must be a directory URL
     * ending in a slash.
     */
    private final String targetDir;
    /**
     * Given to each progress screen this thread creates.
     */
    private final ProgressListener listener;
    private final PowerGrasp app;


    public GzipThread(PowerGrasp app,
                      String sourcePath,
                      String targetDir,
                      ProgressListener listener)
    {
        this.app = app;
        this.sourcePath = sourcePath;
        this.targetDir = targetDir;
        this.listener = listener;
    }


    public final void run()
    {
        if (PowerGrasp.isCompressing(app))
        {
            try
            {
                FileConnection source = (FileConnection) Connector.open(sourcePath, Connector.READ);

                // Target is the source name plus .gz, so notes.txt becomes notes.txt.gz inside
                // targetDir.
                FileConnection target =
                    (FileConnection)
                    Connector.open(new StringBuffer(targetDir)
                                   .append(source.getName())
                                   .append(".gz")
                                   .toString());

                // Deleting then creating leaves an empty target, so no older content survives past
                // the newly written data.
                if (target.exists())
                {
                    target.delete();
                }

                target.create();

                ///
                /// START COMPRESSION
                ///

                PowerGrasp.setGzipProgress(app, null);
                PowerGrasp.setGzipProgress(app, new ProgressScreen("Yig'ish gzip",
                                                           PowerGrasp.getDisplay(app),
                                                           listener,
                                                           1));
                PowerGrasp.getProgressScreen(app).setStatus(StringUtils.normalize(target.getName()), 2);
                PowerGrasp.getDisplay(app).setCurrent(PowerGrasp.getProgressScreen(app));

                PowerGrasp.gzipFile(app, source, target);

                ///
                /// COMPRESSION FINISHED
                ///

                target.close();
                source.close();

                PowerGrasp.onGzipDone(app);
            }
            catch (IOException ioe)
            {
                PowerGrasp.showError(app, ioe);
            }
        }
        else
        {
            PowerGrasp.setOpenProgress(app, null);
            // Shown before any file is opened, so progress is visible while the connections are
            // being made.
            PowerGrasp.setOpenProgress(app, new ProgressScreen("Ochish", PowerGrasp.getDisplay(app),
                                                           listener,
                                                           -1));
            PowerGrasp.getDisplay(app).setCurrent(PowerGrasp.getOpenProgress(app));

            try
            {
                FileConnection source = (FileConnection) Connector.open(sourcePath, Connector.READ);

                // Drops the last three characters of the source name, so notes.txt.gz becomes
                // notes.txt; the name is assumed to end in .gz.
                FileConnection target =
                    (FileConnection)
                    Connector.open(new StringBuffer(targetDir)
                                   .append(source.getName()
                                           .substring(0, source.getName().length() - ".gz".length()))
                                   .toString());

                if (target.exists())
                {
                    target.delete();
                }

                target.create();

                ///
                /// START UNCOMPRESSION
                ///

                PowerGrasp.gunzip(source, target);

                ///
                /// UNCOMPRESSION FINISHED
                ///

                target.close();
                source.close();

                PowerGrasp.onGzipDone(app);
            }
            catch (IOException ioe)
            {
                PowerGrasp.showError(app, ioe);
            }
            catch (CompressedDataException cde)
            {
                PowerGrasp.showError(app, cde);
            }
        }
    }
}
