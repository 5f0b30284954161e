/*
 * Types the answer to the user-created notification; isResult, the status and the errors come from
 * UserNotificationResponse and Response.
 */
package com.vallalor.zeus.message.user.notification;

import com.vallalor.zeus.domain.ZeusError;

import java.util.List;

import org.springframework.http.HttpStatus;

public final class CreateUserNotificationResponse extends UserNotificationResponse {

    public CreateUserNotificationResponse(HttpStatus httpStatus, Boolean result, List<ZeusError> errors) {
        super(httpStatus, result, errors);
    }
}
