/*
 * Presents a file opened through RandomAccessFile as an InputStream, so it can be read in sequence
 * while skip moves the file pointer instead of reading and discarding bytes. Every read, skip and
 * close goes to the one underlying file, whose pointer is the stream's position.
 */
package com.daldavo.hoppin.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class RandomFileInputStream extends InputStream {

	/**
	 * Read-only mode requires the file to exist, so both constructors throw an IOException when it
	 * does not.
	 */
	private final static String READ_MODE = "r";
	private final RandomAccessFile m_oInputRandomAccessFile;

	public RandomFileInputStream(File oFile) throws IOException {
		m_oInputRandomAccessFile = new RandomAccessFile(oFile, READ_MODE);
	}

	public RandomFileInputStream(String oFileLocationString)
			throws IOException {
		m_oInputRandomAccessFile = new RandomAccessFile(oFileLocationString,
				READ_MODE);
	}

	/*
	 * The file is opened in "read only" mode.
	 */
	@Override
	public void close() throws IOException {
		m_oInputRandomAccessFile.close();
	}

	@Override
	public int read() throws IOException {
		return m_oInputRandomAccessFile.read();
	}

	@Override
	public int read(byte[] abtBuffer) throws IOException {
		return m_oInputRandomAccessFile.read(abtBuffer);
	}

	@Override
	public int read(byte[] abtBuffer, int iOffsetInBuffer, int iLength)
			throws IOException {
		return m_oInputRandomAccessFile.read(abtBuffer, iOffsetInBuffer,
				iLength);
	}
	
	// Returns the number of bytes skipped.
	@Override
	public long skip(long lCount) throws IOException {
		// A zero or negative count leaves the pointer where it is.
		if (lCount <= 0) {
			return 0;
		}
		
		long lPosition = m_oInputRandomAccessFile.getFilePointer();
		// Seeking past the end is allowed and does not grow the file, so from pointer 10 a skip of
		// 5 reports 5 even in a 12-byte file.
		m_oInputRandomAccessFile.seek(lPosition + lCount);
		return m_oInputRandomAccessFile.getFilePointer() - lPosition;
	}
}
