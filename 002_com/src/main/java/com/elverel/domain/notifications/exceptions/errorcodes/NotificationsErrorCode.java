/*
 * Gives each notification failure a fixed numeric code in the 290000 range, which is returned
 * through getErrorCode.
 */
package com.elverel.domain.notifications.exceptions.errorcodes;

import com.elverel.domain.exceptions.IErrorCode;

public enum NotificationsErrorCode implements IErrorCode {
    /**
     * Codes run consecutively from 290000 to 290006 in declaration order.
     */
    USER_MISSING_EMAIL(290000),
    SEND_EMAIL_ERROR(290001),
    EMAIL_SERVER_CONFIGURATION_MISSING(290002),
    ASYNC_SERVICE_ERROR(290003),
    EMAIL_SERVICE_ERROR(290004),
    EMAIL_SUBJECT_TOO_LONG(290005),
    EMAIL_BODY_TOO_LONG(290006);
    
    private int m_errorCode;
  
    NotificationsErrorCode(int errorCode) {
        m_errorCode = errorCode;
    } 

    @Override
    public int getErrorCode() {
        return m_errorCode;
    } 

}
