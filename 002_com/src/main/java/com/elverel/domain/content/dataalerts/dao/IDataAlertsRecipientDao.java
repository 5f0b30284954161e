/*
 * Declares the persistence operations for the rows that link data alerts to their user or group
 * recipients, on top of the base DAO for DataAlertsRecipient.
 */
package com.elverel.domain.content.dataalerts.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient;

import java.util.Collection;
import java.util.List;

public interface IDataAlertsRecipientDao extends IBaseDao<DataAlertsRecipient>
{
    /**
     * The recipient type is a plain int here, while the other methods take the RecipientType enum.
     */
    List<Integer> getDataAlertSubscriberIds(int siteId, int recipientType, int dataAlertId);

    DataAlertsRecipient findByAlertAndRecipient(DataAlertsRecipient.RecipientType groupType, int recipientId, int subscriptionId);

    List<DataAlertsRecipient> getUserRecipientsForDataAlert(int siteId, Integer viewId, List<SortOrderClause> sortOrderClause, Integer dataAlertId, String userName);

    long getUserRecipientsCountForDataAlert(Integer dataAlertId, String userName);

    void deleteByUserId(int userId);

    void deleteByAlertAndRecipients(int subscriptionId, DataAlertsRecipient.RecipientType type, Collection<Integer> recipientIds);

    void clearStateOfRecipients(int id);
}
