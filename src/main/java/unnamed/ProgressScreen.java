package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Simple lightweight screen which shows progress of file processing
 * and allows to cancel by pressing the fire key.
 */
public final class ProgressScreen extends BaseScreen {
	private final Font detailFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * -1 means unknown, and the file counter and status lines are then not drawn.
	 */
	private int totalFiles = -1;
	private int doneCount = 0;
	private String statusPrefix = null;
	private String currentFileLabel;
	public long bytesDone = 0;
	/**
	 * Total size is unknown by default.
	 */
	public long bytesTotal = -1;
	SettingsSource cancelListener;
	 
    /**
     * Creates new instance of this class.
     * @param display can be null
     * @param totalFiles total files to process, use -1 if not known
     */
    public ProgressScreen(String title, Display display, ProgressListener progressListener, int totalFiles) {
    	super(title, display, progressListener);
    	this.totalFiles = totalFiles;
    	this.setFullScreenMode(true);
    	// The size is read again after full screen mode is set; footerY keeps the value from the
    	// superclass constructor.
    	this.width = getWidth();
        this.height = getHeight();
    }
    /**
     * Sets given file name as current file and increases done 
     * files counter.
     * @param name
     * @param operation 1, 2 or 3 select the status prefix, anything else uses a default one
     */
    public final void setStatus(String name, int operation) {
    	// Every call counts the file being started, so the third call with 10 files shows 3/10.
    	doneCount++;
    	switch (operation) {
    	case 1: statusPrefix = "Saqlanmoqda: "; break;
    	case 2: statusPrefix = "Qo'shildi: "; break;
    	case 3: statusPrefix = "Ko'chirildi: "; break;
    	default: statusPrefix = "Bo'lyapti: "; break;
    	}
    	try {
    		// The name is fitted into the width minus the 5-pixel left margin; if fitting throws,
    		// the previous label stays.
    		currentFileLabel = StringUtils.fitToWidth(name, detailFont, width - 5);
    	} catch (Exception e) {
    		e.printStackTrace();
    		System.out.println("Processed string (maxWidth - " + (width - 5) + "):" + name);
    	}
    	// Byte progress restarts for each file and stays hidden until bytesTotal is set again.
    	bytesDone = 0;
    	bytesTotal = -1;
    	this.repaint();
    	// serviceRepaints paints before returning, so the new status is visible before the caller
    	// continues its work.
    	this.serviceRepaints();
    }
    
    public final void paint(Graphics g) {
    	super.paint(g);
    	// Show amount of processed files
        if (totalFiles != -1) {
        	g.setFont(titleFont);
        	// Do not show files counter if only file is processed
        	if (totalFiles != 1) {
	        	// Rows are multiples of the title font height: counter 2, prefix 4, name 5, bytes
	        	// 6 (or 2 when the file total is unknown), cancel hint 8.
	        	g.drawString("Fayl bo'ldi: " + doneCount + "/" + totalFiles,
	        			5, 2 * titleFont.getHeight(), 0);
        	}
            if (currentFileLabel != null) {
            	g.drawString(statusPrefix, 5, 4 * titleFont.getHeight(), 0);
            	g.setFont(detailFont);
            	g.drawString(currentFileLabel, 5, 5 * titleFont.getHeight(), 0);
            }
        }
        if (bytesTotal != -1) {
        	g.setFont(smallFont);
        	// position always under last showed string
        	g.drawString("Bo'ldi: " + (bytesDone / 1024) + "/" + (bytesTotal / 1024) + "Kb",
        			5, (totalFiles == -1) ? (2 * titleFont.getHeight()) : (6 * titleFont.getHeight()), 0);
        }
        if (cancelListener != null) {
        	g.setFont(titleFont);
        	g.drawString("Orqaga qaytish uchun 5 ni bosing!", 5, 8 * titleFont.getHeight(), 0);
        }
    }
     
    
    /**
     * Handles escape from the screen.
     */
    public final void keyPressed(int keyCode) {
    	// The superclass handles combinations and key 9 first.
    	super.keyPressed(keyCode);
    	switch (getGameAction(keyCode)) {
    	case Canvas.FIRE: {
    		if (cancelListener != null) {
    			// The listener is cleared, so repeated fire presses cancel only once and the
    			// cancel hint disappears.
    			cancelListener.cancel(this);
    			cancelListener = null;
    		}
    	}
        
    	default: break;
    	}
    }
}
