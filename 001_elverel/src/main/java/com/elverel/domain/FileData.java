package com.elverel.domain;

import com.elverel.domain.content.IContentItem;

import java.io.File;

public class FileData
{
	final File m_file;
	/**
	 * Starts as the file's own name unless a different name is passed; setFilename can change it
	 * later.
	 */
	String m_filename;
	/**
	 * The content the file belongs to; null when the file was not made for one.
	 */
	IContentItem m_resource;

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

	/**
	 * The file of a piece of content (e.g. a workbook or a flow), named like the file itself.
	 */
	public FileData(File file, IContentItem resource)
	{
		this(file);
		m_resource = resource;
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

	public IContentItem getResource()
	{
		return m_resource;
	}

}
