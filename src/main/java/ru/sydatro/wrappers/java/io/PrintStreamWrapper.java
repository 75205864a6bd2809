/*
 * Passes each overridden print, println, write, flush, close and checkError call straight to the
 * PrintStream given at construction, adding no formatting or buffering of its own. Subclasses
 * reach that stream through the protected field or getWrapped.
 */
package ru.sydatro.wrappers.java.io;

import java.io.PrintStream;

/**
 * Обертка PrintStream, перенаправляющая вывод в обернутый поток
 */
public abstract class PrintStreamWrapper extends PrintStream {
	protected final PrintStream wrapped;
	protected PrintStreamWrapper(PrintStream wrapped) {
		// PrintStream rejects a null stream, so the throwing NOS fills the superclass slot; output
		// sent through these overrides never touches it.
		super(NullOutputStream.NOS);
		this.wrapped = wrapped;
	}
	public PrintStream getWrapped() {
		return wrapped;
	}
	public void println(char x) {
		wrapped.println(x);
	}
	public void println(long x) {
		wrapped.println(x);
	}
	public void write(int b) {
		wrapped.write(b);
	}
	public boolean checkError() {
		return wrapped.checkError();
	}
	public void print(char[] chars) {
		wrapped.print(chars);
	}
	public void println(float x) {
		wrapped.println(x);
	}
	public void println(double x) {
		wrapped.println(x);
	}
	public void flush() {
		wrapped.flush();
	}
	public void println(Object x) {
		wrapped.println(x);
	}
	public void println(char[] x) {
		wrapped.println(x);
	}
	public void println(boolean x) {
		wrapped.println(x);
	}
	public void print(char c) {
		wrapped.print(c);
	}
	public void print(long l) {
		wrapped.print(l);
	}
	public void println(String x) {
		wrapped.println(x);
	}
	public void print(Object obj) {
		wrapped.print(obj);
	}
	/**
	 * Only the wrapped stream is closed; super.close is not called, so NOS.close, which throws, is
	 * not reached here.
	 */
	public void close() {
		wrapped.close();
	}
	public void print(double d) {
		wrapped.print(d);
	}
	public void print(boolean b) {
		wrapped.print(b);
	}
	public void println(int x) {
		wrapped.println(x);
	}
	public void print(float f) {
		wrapped.print(f);
	}
	public void println() {
		wrapped.println();
	}
	public void print(String s) {
		wrapped.print(s);
	}
	public void write(byte[] buf, int off, int len) {
		wrapped.write(buf, off, len);
	}
	public void print(int i) {
		wrapped.print(i);
	}
}
