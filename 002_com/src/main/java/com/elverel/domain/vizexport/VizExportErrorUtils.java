/*
 * Runs an export task and turns any exception it throws into an unchecked ExportViewException, so
 * callers deal with a single exception type. runAndProcessErrors picks the cause category from the
 * exception type. getErrorCode pulls a numeric error code from nativeapi exceptions and falls back
 * to 0.
 */
package com.elverel.domain.vizexport;

import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.vizexport.exceptions.ExportViewException;
import com.elverel.nativeapi.error.ErrorCode;
import com.elverel.nativeapi.exceptions.DataSourceException;
import com.elverel.nativeapi.exceptions.DataSourceExceptionType;
import com.elverel.nativeapi.exceptions.DataSourcesNotConnectedException;
import com.elverel.nativeapi.exceptions.TableauException;

import java.lang.invoke.MethodHandles;
import java.util.Optional;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for common Viz Export error handling
 */
public class VizExportErrorUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Run a file export and process errors that arise into ExportViewExceptions
     *
     * @param callable The callable to run
     * @return The call result
     */
    @SuppressWarnings("squid:S2139")
    public static <T> T runAndProcessErrors(Callable<T> callable) {
        // Only Exception subclasses are translated, so an Error thrown by the callable passes
        // through unchanged. An ExportViewException thrown inside the callable is caught by the
        // final clause and wrapped again as Uncategorized.
        try {
            return callable.call();
        } catch (IndexOutOfBoundsException e) {
            throw new ExportViewException(e.getMessage(), ExportViewException.Cause.Internal, e);
        } catch (NotFoundException e) {
            // A null message skips the datasource check and produces an Uncategorized exception
            // that also has a null message.
            String message = e.getMessage();
            // Messages mentioning a datasource are reported as datasource errors.
            if (message != null && message.contains("datasource")) {
                throw new ExportViewException(
                    e.getMessage(),
                    ExportViewException.Cause.Datasource,
                    e,
                    e.getServerStatusInfo().getTableauErrorCode().hashCode());
            } else {
                throw new ExportViewException(
                    message,
                    ExportViewException.Cause.Uncategorized,
                    e);
            }
        } catch (DataSourceException e) {
            int errorCode = getErrorCode(e);

            LOGGER.info("VizExport caught nativeapi DataSourceException with type {}",
                    e.getDataSourceExceptionType());

            // Only an unavailable data server gets its own cause. Every other data source
            // exception type is reported as a Datasource cause with the same error code.
            if (e.getDataSourceExceptionType() == DataSourceExceptionType.DataServerUnavailable) {
                throw new ExportViewException(e.getMessage(), ExportViewException.Cause.DataServerUnavailable, e,
                        errorCode);
            } else {
                throw new ExportViewException(e.getMessage(), ExportViewException.Cause.Datasource, e, errorCode);
            }
        } catch (DataSourcesNotConnectedException e) {
            throw new ExportViewException(e.getMessage(), ExportViewException.Cause.Datasource, e, getErrorCode(e));
        } catch (TableauException e) {
            throw new ExportViewException(e.getMessage(), ExportViewException.Cause.Uncategorized, e, getErrorCode(e));
        } catch (Exception e) {
            throw new ExportViewException(e.getMessage(), ExportViewException.Cause.Uncategorized, e);
        }
    }

    private static int getErrorCode(final TableauException exception) {
        Optional<ErrorCode> errorCode = exception.getErrorInfo().getErrorCode();
        // When the error info has no code the result is 0, so a zero here means no code was
        // available. Otherwise the code is cast to int.
        return errorCode.map(error -> (int) error.getCode()).orElseGet(() -> 0);
    }
}
