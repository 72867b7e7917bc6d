package com.norvovik.powergrasp;

import java.io.IOException;

import javax.microedition.media.MediaException;

public class FileViewingException extends Exception {
	
	/**
	 * Holds the exception given to the constructor; it stays null after the no-argument
	 * constructor.
	 */
	public Exception cause;

	public FileViewingException() {
		super("Bu programmali faylni ochib bo'lmaydi.");
	}
	
	/**
	 * Creates exception with appropriate user friendly message depending on cause exception.
	 */
	public FileViewingException(Exception cause) {
		// Null and every other type get the generic text; IOException and MediaException their
		// own texts.
		super((cause == null) ? "Bu programmali faylni ochib bo'lmaydi." :
			(cause instanceof IOException) ? "Aparatda nosozlik." :
					(cause instanceof MediaException) ?
							"Fayl umrini yashagan keling uni tinch qo'yaylik." : 
							"Bu programmali faylni ochib bo'lmaydi.");
		this.cause = cause;
	}
	
}
