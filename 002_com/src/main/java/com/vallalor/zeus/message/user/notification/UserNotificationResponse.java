package com.vallalor.zeus.message.user.notification;

import com.vallalor.zeus.domain.ZeusError;
import com.vallalor.zeus.message.Response;

import java.util.List;

import org.springframework.http.HttpStatus;

/** The answer to a user notification: whether the service accepted it. */
public abstract class UserNotificationResponse extends Response<Boolean> {

    protected UserNotificationResponse(HttpStatus httpStatus, Boolean result, List<ZeusError> errors) {
        super(httpStatus, result, errors);
    }

    public boolean isResult() {
        return Boolean.TRUE.equals(getRecord());
    }
}
