package com.elverel.db.maintenance.exceptions;

/**
 * Exception due to a database instance not running.
 */
public class DatabaseInstanceNotRunningException extends RuntimeException
{
	private final String m_path;

	public DatabaseInstanceNotRunningException(String path, String message)
	{
		super(message);
		m_path = path;
	}

	public DatabaseInstanceNotRunningException(String message)
	{
		super(message);
		m_path = null;
	}

	/**
	 * A path is an absolute path to the directory containing the postgres control files. ex: /c/path/to/pgdata
	 *
	 * @return the absolute path to the directory
	 */
	public String getPath()
	{
		return m_path;
	}
}
