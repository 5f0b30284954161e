/*
 * Declares the site-scoped persistence operations for data quality triggers, on top of the generic
 * IBaseDao operations for DataQualityTriggerEntity. Every method takes siteId first, so each read,
 * write and delete is confined to one site. Triggers are reached by numeric id, by luid, or in
 * groups by content id and content type. Create returns the entity; update and delete return an
 * int.
 */
package com.elverel.domain.dataquality.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.dataquality.entity.DataQualityTriggerEntity;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface IDataQualityTriggerDao extends IBaseDao<DataQualityTriggerEntity>
{

    DataQualityTriggerEntity getDataQualityTrigger(int siteId, long triggerId);

    DataQualityTriggerEntity getDataQualityTrigger(int siteId, UUID luid);

    /**
     * Returns an ordered List for one content id, while the overload below takes many ids and
     * returns a Map with Integer keys.
     */
    List<DataQualityTriggerEntity> getDataQualityTriggers(int siteId, int contentId, String contentType);

    Map<Integer, List<DataQualityTriggerEntity>> getDataQualityTriggers(int siteId,
                                                                        Collection<Integer> contentIds,
                                                                        String contentType);

    /**
     * Unlike the indicator DAO, contentId is a primitive int here, so a trigger cannot be created
     * without a content id.
     */
    DataQualityTriggerEntity createDataQualityTrigger(int siteId,
                                                      int contentId,
                                                      String contentType,
                                                      int userId,
                                                      String userDisplayNameInLocale,
                                                      String message,
                                                      String triggerType,
                                                      boolean isActive,
                                                      boolean isSevere);

    /**
     * Takes user, message and flags but neither content nor triggerType, so through this interface
     * those stay as set at creation.
     */
    int updateDataQualityTrigger(int siteId,
                                 long triggerId,
                                 int userId,
                                 String userDisplayNameInLocale,
                                 String message,
                                 boolean isActive,
                                 boolean isSevere);

    int deleteDataQualityTrigger(int siteId, long triggerId);

    /**
     * There is no set-based delete here, unlike the indicator DAO, so many contents need one call
     * each.
     */
    int deleteDataQualityTriggers(int siteId, int contentId, String contentType);
}
