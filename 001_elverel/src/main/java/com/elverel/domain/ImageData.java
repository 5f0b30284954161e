package com.elverel.domain;

import java.util.Date;

/**
 * Holds the bytes of an image together with the time it was last updated.
 */
public class ImageData
{
	final Date m_updatedAt;
	/**
	 * The array is kept and returned as given, so both sides share its contents.
	 */
	final byte[] m_data;
	/**
	 * The version tag of the image (e.g. the id under which it is stored); null when not known.
	 */
	final String m_eTag;

	public ImageData(Date updatedAt, byte[] data) {
		this(updatedAt, data, null);
	}

	public ImageData(Date updatedAt, byte[] data, String eTag) {
		m_updatedAt = updatedAt;
		m_data = data;
		m_eTag = eTag;
	}

	public Date getUpdatedAt() {
		return m_updatedAt;
	}

	public byte[] getData() {
		return m_data;
	}

	public String getETag() {
		return m_eTag;
	}

}
