/*
 * Writes the held throwable's stack trace as UTF-8 text to the stream that
 * FileStream.getExceptionFileStream gives for the context. Any failure while opening or writing is
 * printed to standard error instead.
 */
package com.dalrevo.android.shared.file.io;

import android.content.Context;

import com.dalrevo.android.shared.file.FileStream;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

public class ExceptionWriter {
	private Throwable exception;

	public ExceptionWriter(final Throwable ex) {
		this.exception = ex;
	}
	
	public void saveStackTraceToSd(final Context ctx) {
		PrintStream out = null;
		try {
			out = new PrintStream(FileStream.getExceptionFileStream(ctx), true, StandardCharsets.UTF_8.toString());
			exception.printStackTrace(out);
			out.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
