/*
 * Signals a bad web client parameter. It carries an error code, a message and an optional cause
 * through the TableauServerException base, and it reports itself as a client-sourced
 * INVALID_ARGUMENT status with a fixed error code plus the exception's error metadata.
 */
package com.elverel.api.webclient.remoting;

import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.server.exception.TableauServerException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

public class BadWebClientParameterException extends TableauServerException
{
    public BadWebClientParameterException(IErrorCode code, String message)
    {
        super(code, message);
    }

    public BadWebClientParameterException(IErrorCode code, String message, Exception cause)
    {
        super(code, message, cause);
    }

    @Override
    public ServerStatusInfo getServerStatusInfo()
    {
        return new ServerStatusInfo(
                new TableauErrorCode(-1818365490),
                TableauErrorSource.Client,
                TableauStatusCode.INVALID_ARGUMENT,
                getErrorMetaData());
    }
}
