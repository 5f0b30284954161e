package com.elverel.nativeapi.error;

import java.util.Optional;

import org.springframework.stereotype.Component;

/**
 * Takes the error information from an exception that carries it ({@link IErrorInfoSource}).
 */
@Component
public class ErrorInfoProvider implements IErrorInfoProvider {

    @Override
    public Optional<IErrorInfo> getErrorInfo(Throwable ex) {
        if (ex instanceof IErrorInfoSource) {
            return Optional.ofNullable(((IErrorInfoSource) ex).getErrorInfo());
        }
        return Optional.empty();
    }
}
