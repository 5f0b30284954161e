/*
 * Declares the site-scoped persistence operations for data quality indicators, on top of the
 * generic IBaseDao operations for DataQualityIndicatorEntity. Every method takes siteId first, so
 * each read, write and delete is confined to one site. Single indicators are reached by numeric id
 * or by luid, and groups by one content id or a set of them plus a content type. Create returns
 * the entity; update and delete return an int.
 */
package com.elverel.domain.dataquality.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.dataquality.entity.DataQualityIndicatorEntity;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;

public interface IDataQualityIndicatorDao extends IBaseDao<DataQualityIndicatorEntity>
{

    /**
     * Looks up by the numeric key, the same value the entity maps as its sequence-generated Long
     * primary key.
     */
    DataQualityIndicatorEntity getDataQualityIndicator(int siteId, long indicatorId);

    /**
     * Alternative lookup by the entity's luid column, for callers that hold that UUID instead of
     * the numeric id.
     */
    DataQualityIndicatorEntity getDataQualityIndicator(int siteId, UUID luid);

    Collection<DataQualityIndicatorEntity> getDataQualityIndicators(int siteId,
                                                                    int contentId,
                                                                    String contentType,
                                                                    Set<String> dataQualityIndicatorTypes);

    /**
     * Set-based form of the previous overload, so indicators for many content ids of one content
     * type come back from one call instead of a loop.
     */
    Collection<DataQualityIndicatorEntity> getDataQualityIndicators(int siteId,
                                                                    Set<Integer> contentIds,
                                                                    String contentType,
                                                                    Set<String> dataQualityIndicatorTypes);

    /**
     * contentId is a boxed Integer here, unlike in the query methods, so a null content id can be
     * passed; the user id and display name can only be supplied through this method.
     */
    DataQualityIndicatorEntity createDataQualityIndicator(int siteId,
                                                          int userId,
                                                          String userDisplayNameInLocale,
                                                          Integer contentId,
                                                          String contentType,
                                                          String message,
                                                          String dataQualityIndicatorType,
                                                          boolean isActiveIndicator,
                                                          boolean isSevereIndicator,
                                                          String metadata);

    /**
     * Takes no user arguments, so through this interface the user recorded at creation cannot be
     * changed, while content, message, type, flags and metadata are all passed again.
     */
    int updateDataQualityIndicator(int siteId,
                                   long indicatorId,
                                   Integer contentId,
                                   String contentType,
                                   String message,
                                   String indicatorType,
                                   boolean isActiveIndicator,
                                   boolean isSevereIndicator,
                                   String metadata);

    int deleteDataQualityIndicator(int siteId, long indicatorId);

    int deleteDataQualityIndicators(int siteId, int contentId, String contentType);

    /**
     * Set-based counterpart of the previous delete, taking many content ids of one content type at
     * once.
     */
    int deleteDataQualityIndicators(int siteId, Set<Integer> contentIds, String contentType);
}
