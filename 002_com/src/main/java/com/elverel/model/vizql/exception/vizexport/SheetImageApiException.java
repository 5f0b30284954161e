/*
 * Domain exception for sheet image API errors that maps its error code to a server status.
 * getServerStatusInfo picks an error source and a status code by comparing the code with known
 * SheetImageApiErrorCode constants. It then packs them together with the numeric code.
 */
package com.elverel.model.vizql.exception.vizexport;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.model.vizql.SheetImageApiErrorCode;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

/**
 * Wrapper for errors thrown by Sheet Image API.
 */
public class SheetImageApiException extends DomainException
{
    public SheetImageApiException(IErrorCode errorCode)
    {
        super(errorCode);
    }

    public SheetImageApiException(IErrorCode errorCode, Throwable cause)
    {
        super(errorCode, cause);
    }

    public ServerStatusInfo getServerStatusInfo()
    {
        // These are the fallback values for any code that none of the checks below match, so an
        // unknown code still produces a status.
        TableauErrorSource errorSource = TableauErrorSource.NeedsClassification;
        TableauStatusCode statusCode = TableauStatusCode.UNKNOWN;
        
        // The check compares by identity, so only these constants match. For example,
        // MISSING_DATA_OR_LACKING_PERMISSIONS gives DataSource with FAILED_PRECONDITION.
        if (getErrorCode() == SheetImageApiErrorCode.DATASOURCE_ERROR ||
            getErrorCode() == SheetImageApiErrorCode.MISSING_DATA_OR_LACKING_PERMISSIONS)
        {
            errorSource = TableauErrorSource.DataSource;
            statusCode = TableauStatusCode.FAILED_PRECONDITION;
        }
        else if (getErrorCode() == SheetImageApiErrorCode.BAD_PASSWORD)
        {
            // BAD_PASSWORD is reported as an authentication failure from the client.
            errorSource = TableauErrorSource.Client;
            statusCode = TableauStatusCode.UNAUTHENTICATED;
        }
        else if (getErrorCode() == SheetImageApiErrorCode.FEATURE_DISABLED)
        {
            // A disabled feature counts as a configuration problem rather than a data-source
            // problem.
            errorSource = TableauErrorSource.Configuration;
            statusCode = TableauStatusCode.FAILED_PRECONDITION;
        }

        return new ServerStatusInfo(
            new TableauErrorCode(getErrorCode().getErrorCode()),
            errorSource,
            statusCode);
    }
}
