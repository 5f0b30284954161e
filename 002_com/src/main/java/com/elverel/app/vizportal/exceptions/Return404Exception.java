package com.elverel.app.vizportal.exceptions;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Answers the request with 404 Not Found, whatever the failure behind it.
 */
@ResponseStatus(HttpStatus.NOT_FOUND)
public class Return404Exception extends RuntimeException {

    public Return404Exception(String message) {
        super(message);
    }

    public Return404Exception(Throwable cause) {
        super(cause);
    }
}
