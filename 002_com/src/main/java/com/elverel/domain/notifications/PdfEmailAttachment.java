/*
 * Wraps an existing file as a PDF email attachment. The displayed name gets ".pdf" appended, and
 * the content id gets a fixed base prefix. Size and deletion act directly on the wrapped file.
 */
package com.elverel.domain.notifications;

import com.elverel.domain.notifications.email.IEmailAttachment;

import java.io.File;

/**
 * Helper class for passing PDF attachments to the email services.
 * 
 */
public class PdfEmailAttachment implements IEmailAttachment {
	
	private static final String EXTENSION = ".pdf"; //$NON-NLS-1$
	private static final String MIMETYPE = "application/pdf"; //$NON-NLS-1$
	private static final String BASE_CONTENT_ID = "tableauPdf"; //$NON-NLS-1$
	
	private String m_fileName;
	private String m_contentId;
	private File m_file;
		
	public PdfEmailAttachment(File file, String filename, String contentId) {
		m_file = file;
		m_fileName = filename;
		// The caller's id is kept with the fixed base prefix in front, so an id of "7" becomes
		// that prefix followed by 7.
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
		return m_file.length();
	}
	
	@Override
	public String contentDisposition() {
		// Returns "attachment" so mail clients offer the PDF as a separate download rather than
		// rendering it inline.
		return "attachment"; //$NON-NLS-1$
	}

}
