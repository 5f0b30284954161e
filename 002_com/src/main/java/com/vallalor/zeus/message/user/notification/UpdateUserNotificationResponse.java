/*
 * Types the answer to the user-changed notification; isResult, the status and the errors come from
 * UserNotificationResponse and Response.
 */
package com.vallalor.zeus.message.user.notification;

import com.vallalor.zeus.domain.ZeusError;

import java.util.List;

import org.springframework.http.HttpStatus;

public final class UpdateUserNotificationResponse extends UserNotificationResponse {

    public UpdateUserNotificationResponse(HttpStatus httpStatus, Boolean result, List<ZeusError> errors) {
        super(httpStatus, result, errors);
    }
}
