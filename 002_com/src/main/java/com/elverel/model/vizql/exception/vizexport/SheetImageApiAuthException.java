/*
 * Domain exception built from an error code, optionally with a cause, that always reports itself
 * as an unauthenticated client error. getServerStatusInfo turns the stored numeric code into a
 * status record.
 */
package com.elverel.model.vizql.exception.vizexport;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

/**
 * Reported as an unauthenticated client error.
 */
public class SheetImageApiAuthException extends DomainException
{
    public SheetImageApiAuthException(IErrorCode errorCode)
    {
        super(errorCode);
    }

    public SheetImageApiAuthException(IErrorCode errorCode, Throwable cause)
    {
        super(errorCode, cause);
    }

    public ServerStatusInfo getServerStatusInfo()
    {
        // Every error code maps to source Client and status UNAUTHENTICATED, so only the numeric
        // code changes from one instance to another.
        return new ServerStatusInfo(
            new TableauErrorCode(getErrorCode().getErrorCode()),
            TableauErrorSource.Client,
            TableauStatusCode.UNAUTHENTICATED);
    }
}
