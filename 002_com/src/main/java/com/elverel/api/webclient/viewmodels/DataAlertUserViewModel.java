/*
 * Extends the user view with one data alert recipient error code, a nullable Integer that is
 * stored and returned unchanged.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.user.IUser;

public class DataAlertUserViewModel extends UserViewModel {

    private Integer m_dataAlertRecipientErrorCode;

    public DataAlertUserViewModel(IUser user, Integer dataAlertRecipientErrorCode) {
        super(user);
        m_dataAlertRecipientErrorCode = dataAlertRecipientErrorCode;
    }

    public Integer getDataAlertRecipientErrorCode() {
        return m_dataAlertRecipientErrorCode;
    }
}
