package com.norvovik.deflib;

/**
 * Thrown when the input of decompression is not valid compressed data.
 */
public class CompressedDataException extends Exception {

	public CompressedDataException(String message) {
		super(message);
	}
}
