package com.elverel.domain.content.dataalerts;

import java.util.Date;

/**
 * One recipient (a user or a group) of one data alert, with when it was last sent.
 */
public interface IDataAlertsRecipient {

    enum RecipientType {
        USER,
        GROUP
    }

    int getId();

    int getDataAlertId();

    int getRecipientId();

    RecipientType getRecipientType();

    Date getLastSent();

    Date getCreatedAt();

    Date getUpdatedAt();
}
