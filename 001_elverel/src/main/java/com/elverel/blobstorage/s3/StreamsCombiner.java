package com.elverel.blobstorage.s3;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;

/**
 * The counterpart of {@link FileSplitter} for downloads: each part of an object is written to its
 * own file in a staging directory, possibly by several threads at once, and the parts are then
 * copied in order to the target stream. Closing removes the staging directory.
 */
public class StreamsCombiner implements AutoCloseable {

	private final Path m_stagingDir;
	private final OutputStream m_target;
	private final long m_objectSize;
	private final long m_partSize;
	private final int m_partsCount;
	private final OutputStream[] m_partStreams;

	public StreamsCombiner(Path stagingDir, OutputStream target, long objectSize, long partSize) throws IOException {
		Preconditions.checkArgument(partSize > 0, "partSize must be positive");
		Preconditions.checkArgument(objectSize >= 0, "objectSize must not be negative");
		m_stagingDir = stagingDir;
		m_target = target;
		m_objectSize = objectSize;
		m_partSize = partSize;
		// An empty object still has one (empty) part.
		m_partsCount = (int) Math.max(1, (objectSize + partSize - 1) / partSize);
		m_partStreams = new OutputStream[m_partsCount];
		Files.createDirectories(stagingDir);
	}

	public int getPartsCount() {
		return m_partsCount;
	}

	/** The offset of the part in the object. */
	public long getPartOffset(int partNumber) {
		Preconditions.checkElementIndex(partNumber, m_partsCount, "partNumber");
		return m_partSize * partNumber;
	}

	/** The size of the part: the part size, or what is left of the object for the last part. */
	public long getPartSize(int partNumber) {
		return Math.min(m_partSize, m_objectSize - getPartOffset(partNumber));
	}

	private Path getPartFile(int partNumber) {
		return m_stagingDir.resolve("part-" + partNumber);
	}

	/** The stream the part is written to; opened on first request. */
	public synchronized OutputStream getPartStream(int partNumber) throws IOException {
		Preconditions.checkElementIndex(partNumber, m_partsCount, "partNumber");
		if (m_partStreams[partNumber] == null) {
			m_partStreams[partNumber] = Files.newOutputStream(getPartFile(partNumber));
		}
		return m_partStreams[partNumber];
	}

	/** Closes the stream of the part once it is written. */
	public synchronized void completePartDownload(int partNumber) throws IOException {
		Preconditions.checkElementIndex(partNumber, m_partsCount, "partNumber");
		if (m_partStreams[partNumber] != null) {
			m_partStreams[partNumber].close();
			m_partStreams[partNumber] = null;
		}
	}

	/** Copies the parts in order to the target stream. */
	public void combineParts() throws IOException {
		for (int partNumber = 0; partNumber < m_partsCount; partNumber++) {
			completePartDownload(partNumber);
			Path part = getPartFile(partNumber);
			if (Files.exists(part)) {
				Files.copy(part, m_target);
			}
		}
		m_target.flush();
	}

	@Override
	public synchronized void close() throws IOException {
		for (int partNumber = 0; partNumber < m_partsCount; partNumber++) {
			if (m_partStreams[partNumber] != null) {
				m_partStreams[partNumber].close();
				m_partStreams[partNumber] = null;
			}
		}
		FileUtils.deleteDirectory(m_stagingDir.toFile());
	}
}
