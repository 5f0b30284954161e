/*
 * Gives workbook template failures their own exception type on top of DomainException. Each of the
 * five constructors only forwards its arguments (an error code, message and cause in the chosen
 * mix) to the matching superclass constructor.
 */
package com.elverel.dashboard.starters.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

public class WorkbookTemplateException extends DomainException 
{
    public WorkbookTemplateException() 
    {
        super();
    }

    public WorkbookTemplateException(final IErrorCode errorCode) 
    {
        super(errorCode);
    }

    public WorkbookTemplateException(final IErrorCode errorCode, final String msg) 
    {
        super(errorCode, msg);
    }

    public WorkbookTemplateException(final IErrorCode errorCode, final String msg, final Throwable cause) 
    {
        super(errorCode, msg, cause);
    }

    public WorkbookTemplateException(final IErrorCode errorCode, final Throwable cause) 
    {
        super(errorCode, cause);
    }
}
