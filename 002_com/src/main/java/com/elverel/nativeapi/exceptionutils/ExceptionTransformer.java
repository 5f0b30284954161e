package com.elverel.nativeapi.exceptionutils;

import com.elverel.nativeapi.error.IErrorInfo;
import com.elverel.nativeapi.error.IErrorInfoSource;
import com.elverel.server.status.reporting.IStatusException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

/**
 * Gives exceptions the error metadata (error source, status code, error code) that job results
 * report, and writes that metadata out.
 */
public final class ExceptionTransformer {

    private ExceptionTransformer() {
    }

    /**
     * An unclassified server exception with the given error code.
     */
    public static Exception createTableauServerException(int errorCode) {
        return new TableauRuntimeException(unclassified(errorCode));
    }

    /**
     * The exception itself when it carries error metadata (native error info or server status
     * info); otherwise an unclassified server exception with the given error code, caused by it.
     */
    public static Exception getExceptionWithErrorMetadata(Exception exception, int errorCode) {
        if (exception instanceof IErrorInfoSource && ((IErrorInfoSource) exception).getErrorInfo() != null) {
            return exception;
        }
        if (exception instanceof IStatusException && ((IStatusException) exception).getServerStatusInfo() != null) {
            return exception;
        }
        return new TableauRuntimeException(exception == null ? null : exception.getMessage(), unclassified(errorCode),
                                           exception);
    }

    /**
     * The exception's error metadata and message as key=value pairs separated by '|', for example
     * "error_source=Client|status_code=NOT_FOUND|error_code=0x0000001F|message=...".
     */
    public static String getErrorDetails(Exception exception) {
        String source = TableauErrorSource.NeedsClassification.name();
        String status = TableauStatusCode.UNKNOWN.name();
        long code = 0;
        if (exception instanceof IErrorInfoSource && ((IErrorInfoSource) exception).getErrorInfo() != null) {
            IErrorInfo info = ((IErrorInfoSource) exception).getErrorInfo();
            source = String.valueOf(info.getErrorSource());
            status = String.valueOf(info.getStatusCode());
            code = info.getErrorCode().map(c -> c.getCode()).orElse(0L);
        } else if (exception instanceof IStatusException
                   && ((IStatusException) exception).getServerStatusInfo() != null) {
            ServerStatusInfo info = ((IStatusException) exception).getServerStatusInfo();
            source = String.valueOf(info.getTableauErrorSource());
            status = String.valueOf(info.getTableauStatusCode());
            code = info.getTableauErrorCode() == null ? 0 : info.getTableauErrorCode().getUniqueThrowPointCode();
        }
        return String.format("error_source=%s|status_code=%s|error_code=0x%08X|message=%s", source, status,
                             code & 0xFFFFFFFFL, exception == null ? null : exception.getMessage());
    }

    private static ServerStatusInfo unclassified(int errorCode) {
        return new ServerStatusInfo(new TableauErrorCode(errorCode), TableauErrorSource.NeedsClassification,
                                    TableauStatusCode.UNKNOWN);
    }
}
