package com.elverel.domain.content.workbooks;

/**
 * Holds connection flags: whether there is any live connection, and whether there is a published data source.
 */
public final class WorkbookConnectionFlags
{
	/**
	 * Both flags default to false and are independent, so a workbook can report a live connection
	 * and a published data source at once.
	 */
	private boolean m_hasLive;
	private boolean m_hasPublishedDataSource;

	public void setHasLive(boolean hasLive)
	{
		m_hasLive = hasLive;
	}

	/**
	 * Get flag to indicate there is a live connection.
	 */
	public boolean hasLive() { return m_hasLive; }

	/**
	 * Set flag to indicate there is a published data source.
	 */
	public void setHasPublishedDataSource(boolean hasPublishedDataSource)
	{
		m_hasPublishedDataSource = hasPublishedDataSource;
	}

	/**
	 * Check if there is a published data source.
	 */
	public boolean hasPublishedDataSource() { return m_hasPublishedDataSource; }

}
