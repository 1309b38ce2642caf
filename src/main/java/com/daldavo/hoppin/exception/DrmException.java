/*
 * Checked exception with constructors for no arguments, a message, a cause, or a message and a
 * cause, each passed straight to Exception.
 */
package com.daldavo.hoppin.exception;

public class DrmException extends Exception
{
	private static final long	serialVersionUID	= 1197170970052986224L;

	public DrmException()
	{
		super();
	}

	public DrmException(String oMessageString)
	{
		super(oMessageString);
	}

	public DrmException(String oMessageString, Throwable oCauseThrowable)
	{
		super(oMessageString, oCauseThrowable);
	}

	public DrmException(Throwable oCauseThrowable)
	{
		super(oCauseThrowable);
	}
}
