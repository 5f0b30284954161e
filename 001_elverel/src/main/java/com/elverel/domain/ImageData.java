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

	public ImageData(Date updatedAt, byte[] data) {
		m_updatedAt = updatedAt;
		m_data = data;
	}

	public Date getUpdatedAt() {
		return m_updatedAt;
	}

	public byte[] getData() {
		return m_data;
	}

}
