package com.elverel.db.maintenance.exceptions;

/**
 * Exception due to a path for a database instance not being found.
 */
public class DatabaseInstanceNotFoundException extends RuntimeException
{
	private final String m_path;

	public DatabaseInstanceNotFoundException(String path, String message)
	{
		super(message);
		m_path = path;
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
