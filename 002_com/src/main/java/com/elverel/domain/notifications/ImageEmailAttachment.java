package com.elverel.domain.notifications;

import com.elverel.domain.notifications.email.IEmailAttachment;

import java.io.File;

/**
 * Helper class for passing image attachments to the email services.
 * 
 */
public class ImageEmailAttachment implements IEmailAttachment {
	
	/**
	 * The extension is always appended by name(), so file names are passed without it: "chart"
	 * becomes "chart.png", while "chart.png" would become "chart.png.png".
	 */
	private static final String EXTENSION = ".png"; //$NON-NLS-1$
	private static final String MIMETYPE = "image/png"; //$NON-NLS-1$
	private static final String BASE_CONTENT_ID = "tableauImage"; //$NON-NLS-1$
	
	private String m_fileName;
	private String m_contentId;
	private File m_file;
	
	/**
	 * Create an Image attachment object.
	 * @param file the image file.
	 * @param name the name of the image file, also used as its content id.
	 */
	public ImageEmailAttachment(File file, String name) {
		// One value serves as both file name and content id: "logo" gives name "logo.png" and
		// content id "tableauImagelogo".
		this(file, name, name);
	}
	
	public ImageEmailAttachment(File file, String filename, String contentId) {
		m_file = file;
		m_fileName = filename;
		// The prefix is always prepended, so contentId "1" becomes "tableauImage1".
		m_contentId = BASE_CONTENT_ID + contentId;
	}

	@Override
	public String name() {
		return m_fileName + EXTENSION;
	}

	@Override
	public String contentId() {
		return m_contentId;
	}

	@Override
	public String contentType() {
		return MIMETYPE;
	}

	@Override
	public File file() {
		return m_file;
	}
	
	@Override
	public void deleteFile() {
		m_file.delete();
	}

	@Override
	public long size() {
		// File.length returns 0 when the file is missing, including after deleteFile.
		return m_file.length();
	}

	@Override
	public String contentDisposition() {
		// Inline disposition lets mail clients show the image within the HTML body.
		return "inline"; //$NON-NLS-1$
	}

	/** @deprecated use {@link #name()} instead. */
	@Deprecated
	@Override
	public String getName() {
		return name();
	}

	/** @deprecated use {@link #contentId()} instead. */
	@Deprecated
	@Override
	public String getId() {
		return contentId();
	}

	/** @deprecated use {@link #contentType()} instead. */
	@Deprecated
	@Override
	public String getType() {
		return contentType();
	}

	/** @deprecated use {@link #file()} instead. */
	@Deprecated
	@Override
	public File getFile() {
		return file();
	}

}
