package com.elverel.blobstorage.s3;

import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Splits a file into parts of a fixed size, each read through its own stream that is opened on
 * first request. Closing the splitter closes every stream it opened.
 */
public class FileSplitter implements AutoCloseable {

	private static final Logger LOGGER = LoggerFactory.getLogger(FileSplitter.class);
	
	private final File m_originalFile;
	private final int m_partsCount;
	private final long m_partSize;
	private final Object m_partStreamCreationLock;
	
	private final FileInputStream[] m_partStreams;

	public FileSplitter(File originalFile, long partSize) {
		m_originalFile = originalFile;
		m_partSize = partSize;
		
		// initialize() reads m_originalFile and m_partSize, so both must be assigned first. The
		// part count is fixed here, so later changes to the file's length do not change it.
		m_partsCount = initialize();
		
		m_partStreams = new FileInputStream[m_partsCount];
		m_partStreamCreationLock = new Object();
	}
	
	public int getPartsCount() {
		return m_partsCount;
	}

	/**
	 * Get the streams for each part.
	 * Be sure to call close() on the fileSplitter itself after all streams are successfully closed.
	 * @param partNumber
	 *            0-based part number
	 * @return stream to read the {@code partNumber}th part of this large file
	 * @throws IOException
	 */
	public InputStream getPartStream(int partNumber) throws IOException {
		// Valid part numbers are 0 to getPartsCount() - 1. Any other value throws
		// IndexOutOfBoundsException.
		Preconditions.checkElementIndex(partNumber, m_partsCount, "partNumber");

		if (m_partStreams[partNumber] != null) {
			return m_partStreams[partNumber];
		}

		// The second check inside the lock stops two threads that both saw null above from opening
		// two streams for the same part.
		synchronized (m_partStreamCreationLock) {
			if (m_partStreams[partNumber] != null) {
				return m_partStreams[partNumber];
			}

			FileInputStream partStream = new FileInputStream(m_originalFile);
			// Part n starts at byte n * partSize. For example, with 16 MB parts, part 2 starts at
			// 32 MB. The stream is not limited to its part, so callers must stop after
			// getPartSize(partNumber) bytes.
			partStream.skip(m_partSize * partNumber);
			m_partStreams[partNumber] = partStream;
		}

		return m_partStreams[partNumber];
	}

	/**
	 * Get the size of the {@code partNumber}th piece of the file. For all pieces except
	 * the last one, this method will return the piece size. For the last piece,
	 * this method will return the remaining bytes under the file.
	 * @param partNumber
	 *            0-based part number
	 * @return piece size in number of bytes
	 */
	public long getPartSize(int partNumber) {
		Preconditions.checkElementIndex(partNumber, m_partsCount, "partNumber");
		// Example: a 40 MB file with 16 MB parts gives sizes of 16, 16 and 8 MB.
		if (partNumber < m_partsCount - 1) {
			return m_partSize;
		}
		// A file that divides evenly has a full-sized last part.
		long remainder = m_originalFile.length() % m_partSize;
		return remainder == 0 ? m_partSize : remainder;
	}

	@Override
	public void close() throws IOException {
		// Every opened stream gets a close attempt even if an earlier one fails. All failures are
		// reported together in one IOException.
		List<String> partsFailedToClose = new ArrayList<String>();

		for (int partNum = 0; partNum < m_partsCount; partNum++) {
			if (m_partStreams[partNum] != null) {
				try {
					m_partStreams[partNum].close();
				} catch (IOException ioe) {
					String errMsg = String.format("IOException while closing part %s. Error Msg: %s", partNum, ioe);
					partsFailedToClose.add(errMsg);
					LOGGER.error(errMsg, ioe);
				}
			}
		}

		if (!partsFailedToClose.isEmpty()) {
			throw new IOException(partsFailedToClose.toString());
		}
	}

	/**
	 * partSize must be positive, because zero makes the division throw ArithmeticException.
	 * Examples: 40 MB / 16 MB gives 2 parts plus a remainder, so 3 parts. 32 MB gives exactly 2
	 * parts. An empty file gives 0 parts.
	 */
	private int initialize() {
		// Determine how many pieces the file should be split into, by dividing
		// the size of the file by the size of each part.
		int partsCount = (int) (m_originalFile.length() / m_partSize);

		// If the size of file isn't exactly divided by the size of each part,
		// then one more part will be needed to contain the remainder.
		if (m_originalFile.length() % m_partSize > 0)
			++partsCount;

		return partsCount;
	}

}
