package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Simple screen implementation with given title.
 */
public class BaseScreen extends BaseCanvas {
	private ProgressListener progressListener;
	protected int width;
	protected int height;
	protected String title;
	protected final Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	protected final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Field initializers run before the constructor body, so this is set before footerY is derived
	 * from it.
	 */
	protected int fontHeight = titleFont.getHeight();
	protected int footerY;
	/**
	 * Whether the "9" hint is drawn at the bottom left.
	 */
	protected boolean showHint = true;
	protected boolean hintEnabled = true;
	public KeyCombos combos;

	private Display display;

    /**
     * Creates new instance of this class.
     * @param title may be null
     * @param display can be null if hint should not be displayed
     */
    public BaseScreen(String title, Display display, ProgressListener progressListener) {
    	
    	/*
    	 * Initialize fields.
    	 */
    	
    	this.title = title;
    	this.display = display;
		this.progressListener = progressListener;
		
		/*
		 * Initialize canvas.
		 */
		setFullScreenMode(true);
    	this.width = getWidth();
        this.height = getHeight();
        // Top of the last text line: a height of 320 and a font height of 20 give 300.
        this.footerY = height - fontHeight;
    }
    
    /**
     * Calls {@link BaseScreen#BaseScreen(String, Display, ProgressListener)} with 
     * given title and null display and listener.
     */
    public BaseScreen(String title) {
		this(title, null, null);
    }
    

    /**
     * Calls {@link BaseScreen#BaseScreen(String, Display, ProgressListener)} with null 
     * title, display and listener.
     */
    public BaseScreen() {
		this(null, null, null);
    }
    
    public void paint(Graphics g) {
    	// Background
    	g.setColor(0);
        g.fillRect(0, 0, width, height);
        // Title
        g.setColor(Colors.foreground);
        g.setFont(titleFont);
        if (title != null) {
        	g.drawString(title, width / 2, 0, Graphics.TOP
                    | Graphics.HCENTER);
        }
        
        // Hint itself
        if (hintEnabled && display != null && showHint) {
        	g.drawString("9 - bukush", 5, height, 
        		Graphics.BOTTOM | Graphics.LEFT);
        }
    }
    
    /**
     * Handles key combinations and escape from the screen.
     */
    public void keyPressed(int keyCode) {
    	if (combos != null) {
    		// A key that continues a combination in progress is always accepted; otherwise only a
    		// start key may begin one.
    		boolean accept = combos.pressedCount != 0;
    		// A new combination may only begin with one of the start keys
    		for (int i = 0; !accept && i < combos.startKeys.length; i++) {
    			if (combos.startKeys[i] == keyCode) {
    				accept = true;
    			}
    		}
    		
            if (accept) { 
	              // The count never exceeds the longest combination's length, because the sequence
	              // is reset whenever no combination starts with the pressed keys.
	              combos.pressedKeys[combos.pressedCount++] = keyCode;
	              int comboIndex = 0;
	              boolean foundPartial = false; 
			while (comboIndex < combos.combinations.length)  { 
	
				boolean matches = true;
				int[] combination = combos.combinations[comboIndex];
				for (int i = 0; i < combos.pressedCount; i++) {
					if (combos.pressedKeys[i] != combination[i]) {
						matches = false;
						break;
					}
				}
				if (matches) {
					// The loop stops at the first full match, so the lowest matching index wins
					// and the sequence starts over.
					if (combos.pressedCount == combination.length) {
						combos.pressedCount = 0;
						MessageLog.getInstance().fine("Combination detected with id " + comboIndex);
						// The combination runs on its own thread, so the key handler returns at
						// once.
						new ComboThread(combos, comboIndex).start();
						break;
					} else {
						foundPartial = true;
					}
				}
				comboIndex++;
	        }
            
			// No combination starts with the pressed keys, so they are discarded.
			if (!foundPartial) {
              combos.pressedCount = 0;
          }
		  }
		}
    	
        // Key 9 is handled after combination matching, so it can both feed a combination and leave
        // the screen.
        switch (keyCode) {
        case Canvas.KEY_NUM9: {
        	if (hintEnabled && display != null) {
        		if (progressListener != null) {
        			progressListener.stateChanged(1); 
        		}
				// A null current displayable asks the platform to move the application to the
				// background; the listener is told before that.
				display.setCurrent(null);
        	}
        }
        break;
        default: // do nothing
    	}
    }
    

    protected void showNotify() {
   		if (this.progressListener != null) {
    		// The listener gets state 2 every time this screen becomes visible.
    		progressListener.stateChanged(2);
    	}
    }

    protected void sizeChanged(int width, int height) {
    	this.setFullScreenMode(true);
    }
    
    public String getTitle() {
    	return title;
    }
    
    public void setTitle(String title) {
    	this.title = title;
    }
    
    /**
     * The hint and key 9 work again only once a non-null display is passed here.
     */
    public final void activate(Display display) {
	    	this.hintEnabled = true;
	    	this.display = display;
	    }
}
