/*
 * Shared logger handed out by getInstance, which creates a single instance on first use. Only E
 * and EXCEPTION print anything, to standard output under a fixed prefix. E also adds the caller's
 * class, method and line.
 */
package com.daldavo.hoppin.log;

import java.io.BufferedWriter;
import java.io.IOException;

public class Logger {
	private static final String LOG_TAG = "Drm::";
	private static Logger mSingleton = null;

	private final boolean mDebuggable = false;
	private final boolean mDoWriteFile = false;
	private final String mExtSdcardPath = null;
	private BufferedWriter mBufferedWriter = null;

	/**
	 * The class lock keeps two threads from each creating their own instance on first use.
	 */
	public static synchronized Logger getInstance() {
		if (mSingleton == null) {
			mSingleton = new Logger();
		}
		return mSingleton;
	}

	private Logger() {
	}

	@Override
	protected void finalize() {
		if (mBufferedWriter != null) {
			try {
				mBufferedWriter.close();
				mBufferedWriter = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// Debug, info and warning output is disabled.
	public void D(String tag, String msg) {
	}

	public void I(String tag, String msg) {
	}

	public void W(String tag, String msg) {
	}

	public void E(String tag, String msg) {
		// A null message prints nothing.
		if (msg == null)
			return;

		// Index 0 of a fresh Throwable's stack trace is E itself, so index 1 is the method that
		// called E.
		System.out.println(LOG_TAG + tag + "::" + msg + "||" + "Class:"
				+ new Throwable().getStackTrace()[1].getClassName() + "||"
				+ "Function:"
				+ new Throwable().getStackTrace()[1].getMethodName() + "||"
				+ "Line:" + new Throwable().getStackTrace()[1].getLineNumber());
	}

	public void EXCEPTION(String msg) {
		if (msg == null)
			return;

		System.out.println(LOG_TAG + msg);
	}
}
