/*
 * Handles uncaught exceptions by sending the full stack trace text to ErrorReporter, then handing
 * the same thread and exception to the wrapped handler, and finally destroying the crashed
 * thread's group.
 */
package com.norvefen.lib;

import com.norvefen.util.ErrorReporter;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashReportHandler implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler defaultHandler;

	public CrashReportHandler(Thread.UncaughtExceptionHandler exceptionHandler) {
		defaultHandler = exceptionHandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));

		// Reported before delegating, so sending the report does not depend on the wrapped handler
		// returning.
		ErrorReporter.report(sw.toString());

		defaultHandler.uncaughtException(thread, ex);

		// Destroy the crashed thread's group
		ThreadGroup group = thread.getThreadGroup();
		group.destroy();
	}
}
