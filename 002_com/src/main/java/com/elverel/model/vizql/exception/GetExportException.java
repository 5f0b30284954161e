/*
 * Wraps an export failure together with the MIME type of the requested output, which callers read
 * back through getMimeType.
 */
package com.elverel.model.vizql.exception;

import com.elverel.web.utils.MimeType;

public class GetExportException extends Exception
{
    private MimeType m_mimeType;
    
    public GetExportException(final Exception ex, final MimeType mimeType)
    {
        super(ex);
        this.m_mimeType = mimeType;
    }
    
    public MimeType getMimeType()
    {
        return m_mimeType;
    }
}
