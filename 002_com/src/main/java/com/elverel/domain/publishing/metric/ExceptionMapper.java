/*
 * Extends the library's default exception mapping with native error details. After the base fields
 * are written, it looks up an IErrorInfo for the throwable or, failing that, for the first cause
 * in its chain that has one. The error's source and hexadecimal code go to the output consumer
 * under plain or cause_-prefixed keys. The prefix shows whether the code came from the throwable
 * itself or from a nested cause.
 */
package com.elverel.domain.publishing.metric;

import com.vallalor.publishing.metrics.exceptions.DefaultExceptionMapper;
import com.vallalor.publishing.metrics.exceptions.IExceptionStringStrategy;
import com.elverel.nativeapi.error.ErrorCode;
import com.elverel.nativeapi.error.IErrorInfo;
import com.elverel.nativeapi.error.IErrorInfoProvider;

import java.util.Optional;
import java.util.function.BiConsumer;

public class ExceptionMapper extends DefaultExceptionMapper
{
    private final IErrorInfoProvider m_errorInfoProvider;
    /**
     * Used when an IErrorInfo carries no error code, so a code string is still written; its 0L
     * formats as "0x0".
     */
    private static ErrorCode s_defaultErrorCode = new ErrorCode(0L, "");

    public ExceptionMapper(IExceptionStringStrategy exceptionStringStrategy,
                           IErrorInfoProvider errorInfoProvider)
    {
        super(exceptionStringStrategy);
        m_errorInfoProvider = errorInfoProvider;
    }

    private static class ErrorSourceAndCode
    {
        public final String m_errorSource;
        private final String m_errorCode;

        public ErrorSourceAndCode(String errorSource, long errorCode)
        {
            m_errorSource = errorSource;
            // Renders the code as uppercase hexadecimal with a 0x prefix, so 255 becomes "0xFF"; a
            // negative long prints its two's-complement form, so -1 gives sixteen F digits.
            m_errorCode = String.format("0x%X", errorCode);
        }

        public String getErrorSource()
        {
            return m_errorSource;
        }

        public String getErrorCode()
        {
            return m_errorCode;
        }
    }

    private static ErrorSourceAndCode getErrorSourceAndCode(IErrorInfo errorInfo)
    {
        String errorSource = errorInfo.getErrorSource().toString();
        // getErrorCode returns an Optional, and an absent code falls back to s_defaultErrorCode
        // instead of failing.
        long errorCode = errorInfo.getErrorCode().orElse(s_defaultErrorCode).getCode();
        return new ErrorSourceAndCode(errorSource, errorCode);
    }

    @Override
    public void accept(Throwable throwable, BiConsumer<String, Object> output)
    {
        // The base mapping runs first, so its keys are written whatever the native lookup finds.
        super.accept(throwable, output);

        // Try to get an IErrorInfo for the given throwable.
        // If that succeeds, add it to the output.
        // Otherwise, go deeper until one is found.
        final Optional<IErrorInfo> ownErrorinfo = m_errorInfoProvider.getErrorInfo(throwable);
        // When the throwable itself has error info, its code and source go under error_code and
        // error_source, and the cause chain is not examined.
        if (ownErrorinfo.isPresent())
        {
            final ErrorSourceAndCode errorSourceAndCode = getErrorSourceAndCode(ownErrorinfo.get());
            output.accept("error_code", errorSourceAndCode.getErrorCode());
            output.accept("error_source", errorSourceAndCode.getErrorSource());
        }
        else
        {
            // Walks down the cause chain and maps the first cause that has an IErrorInfo.
            Throwable cause = throwable.getCause();
            // Only the first cause with error info is mapped and deeper causes are ignored; if no
            // cause has any, no extra keys are written.
            while (cause != null)
            {
                final Optional<IErrorInfo> causeErrorInfo = m_errorInfoProvider.getErrorInfo(cause);
                if (causeErrorInfo.isPresent())
                {
                    final ErrorSourceAndCode errorSourceAndCode = getErrorSourceAndCode(causeErrorInfo.get());
                    // The cause's class name is recorded as well, because the code belongs to that
                    // nested exception and not to the throwable passed in.
                    output.accept("cause_class", cause.getClass().getName());
                    output.accept("cause_error_code", errorSourceAndCode.getErrorCode());
                    output.accept("cause_error_source", errorSourceAndCode.getErrorSource());
                    break;
                }
                else
                {
                    cause = cause.getCause();
                }
            }
        }
    }
}
