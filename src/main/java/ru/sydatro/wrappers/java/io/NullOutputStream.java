/*
 * A single shared OutputStream whose write, flush and close methods all throw
 * UnsupportedOperationException instead of acting, so any use of it fails at once.
 */
package ru.sydatro.wrappers.java.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Поток-заглушка: любые операции с ним не поддерживаются
 */
public class NullOutputStream extends OutputStream {
	static public final NullOutputStream NOS = new NullOutputStream();
	/**
	 * The private constructor leaves NOS as the only instance.
	 */
	private NullOutputStream() {}

	public void write(byte[] buf) throws IOException {
		throw new UnsupportedOperationException("write");
	}

	public void write(int b) throws IOException {
		throw new UnsupportedOperationException("write");
	}

	public void write(byte[] buf, int off, int len) throws IOException {
		throw new UnsupportedOperationException("write");
	}

	public void flush() throws IOException {
		throw new UnsupportedOperationException("flush");
	}

	public void close() throws IOException {
		throw new UnsupportedOperationException("close");
	}
}
