/*
 * Presents one data alert for the web client, combining the alert's own values with facts supplied
 * by the caller: target path, recipient count, recipients to display, the current user's recipient
 * record and the last check time. A context view over the same alert and path is built once in the
 * constructor. Ids are converted from integers to strings, and the current user's subscription
 * state and last-sent time both follow from whether a recipient record was passed.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.content.dataalerts.IDataAlert;
import com.elverel.domain.content.dataalerts.IDataAlertsRecipient;

import java.util.Date;
import java.util.List;

public class DataAlertViewModel {
    private final IDataAlert m_dataAlert;
    private final DataAlertContextViewModel m_context;
    private final List<DataAlertRecipientViewModel> m_displayRecipients;
    private final Integer m_recipientsCount;
    private final IDataAlertsRecipient m_userRecipient;
    private final Date m_lastChecked;

    public DataAlertViewModel(IDataAlert dataAlert, String targetPath, Integer recipientsCount, List<DataAlertRecipientViewModel> displayRecipients, IDataAlertsRecipient userRecipient, Date lastChecked) {
        m_dataAlert = dataAlert;
        m_context = new DataAlertContextViewModel(dataAlert, targetPath);
        m_displayRecipients = displayRecipients;
        m_recipientsCount = recipientsCount;
        m_userRecipient = userRecipient;
        m_lastChecked = lastChecked;
    }

    public String getId() {
        return Integer.toString(m_dataAlert.getId());
    }

    public String getTitle() {
        return m_dataAlert.getTitle();
    }

    public String getOwnerId() {
        return Integer.toString(m_dataAlert.getCreatorId());
    }

    public DataAlertContextViewModel getContext() {
        return m_context;
    }

    public List<DataAlertRecipientViewModel> getDisplayRecipients() {
        return m_displayRecipients;
    }

    /**
     * The count is passed in separately and is not computed from the display recipients list, so
     * the two can differ.
     */
    public Integer getRecipientsCount() {
        return m_recipientsCount;
    }

    public Date getLastChecked() {
        return m_lastChecked;
    }

    /**
     * Subscribed means exactly that a recipient record was passed; a null record reads as false.
     */
    public Boolean getIsCurrentUserSubscribed() {
        return m_userRecipient != null;
    }

    /**
     * Null when the user is not subscribed, otherwise that recipient's own last-sent time.
     */
    public Date getLastSentForCurrentUser() {
        return m_userRecipient == null ? null : m_userRecipient.getLastSent();
    }

    public Integer getNotificationIntervalInMinutes() {
        return m_dataAlert.getNotificationIntervalInMinutes();
    }

    public String getDeviceType() {
        return m_dataAlert.getDeviceType().getName();
    }

    public String getDataSpecification() {
        return m_dataAlert.getDataSpecification();
    }

    public IDataAlert.SuspendState getSuspendState() {
        return m_dataAlert.getSuspendState();
    }

    public boolean getIsPublic() {
        return m_dataAlert.isPublic();
    }

    public int getFailureCount() {
        return m_dataAlert.getFailureCount();
    }
}
