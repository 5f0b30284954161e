package com.elverel.domain;

import java.io.File;

public class FileData
{
	final File m_file;
	/**
	 * Starts as the file's own name unless a different name is passed; setFilename can change it
	 * later.
	 */
	String m_filename;

	public FileData(File file)
	{
		m_file = file;
		m_filename = file.getName();
	}

	public FileData(File file, String filename)
	{
		m_file = file;
		m_filename = filename;
	}

	public File getFile()
	{
		return m_file;
	}

	public void setFilename(String filename)
	{
		m_filename = filename;
	}

	public String getFilename()
	{
		return m_filename;
	}

}
