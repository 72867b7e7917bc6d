/*
 * Buffers writes in a 4096-byte array and passes them to the wrapped stream in chunks; close
 * flushes before closing.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Buffered output stream, which CLDC lacks.
 */
public final class BufferedOutput extends OutputStream {
	private final OutputStream out;
	private final byte[] buffer = new byte[4096];
	private int count = 0;

	public BufferedOutput(OutputStream out) {
		this.out = out;
	}

	public void write(int b) throws IOException {
		if (count == buffer.length) {
			flush();
		}
		buffer[count++] = (byte) b;
	}

	public void write(byte[] data, int offset, int length) throws IOException {
		// Flushes when the data won't fit: with count 3000, a length of 2000 is flushed and then
		// copied; 4096 bytes or more bypass the buffer.
		if (length > buffer.length - count) {
			flush();
		}
		if (length >= buffer.length) {
			out.write(data, offset, length);
		} else {
			System.arraycopy(data, offset, buffer, count, length);
			count += length;
		}
	}

	public void flush() throws IOException {
		out.write(buffer, 0, count);
		count = 0;
		out.flush();
	}

	public void close() throws IOException {
		flush();
		out.close();
	}
}
