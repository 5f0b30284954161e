/*
 * Models one subscription, built either through the long positional constructor or through
 * getISubscription. getISubscription combines a subscription entity with its optionally resolved
 * content item and customized view. Every field except the message is final and set once by the
 * constructor; the message is set afterwards. Getters return stored values, and some unbox wrapper
 * fields to primitives.
 */
package com.elverel.domain.subscription;

import com.elverel.domain.content.IContentItemWithRepoUrl;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.model.workgroup.Schedule;

import java.util.Date;

/**
 * Represents a subscription to a view or workbook.
 */
public class Subscription implements ISubscription {
    // base properties
    private final Integer m_id;
    private final String m_subject;
    private final Integer m_siteId;
    private final Integer m_targetUserId;
    private final Integer m_creatorId;
    private final Date m_lastSent;
    private final Date m_runNextAt;
    private final TargetType m_targetType;
    private final Integer m_targetId;
    private final Boolean m_canSpecifyDataCondition;
    /**
     * For a view reached through a customized view, this holds the customized view's name rather
     * than the underlying content's name.
     */
    private final String m_targetName;
    /**
     * getISubscription sets this only for a customized view created by named sharing, where it
     * holds the underlying resource's name; otherwise it is null.
     */
    private final String m_targetFriendlyName;
    private final String m_targetPath;
    private final Integer m_customizedViewOwnerId;
    private final String m_targetUrlId;
    private final String m_customizedViewLuid;
    private final String m_luid;
    private final DataConditionType m_dataConditionType;
    /**
     * May be null. SerializedSubscriptionCacheManager reads and writes its cache only when this is
     * exactly FALSE, so it treats null like TRUE.
     */
    private final Boolean m_contentHasUserReferences;
    private final boolean m_attachImage;
    private final boolean m_attachPdf;
    private final boolean m_refreshExtractTriggered;

    // file type (attached PDF only) properties
    private final PageOrientation m_pageOrientation;
    private final PageSizeOption m_pageSizeOption;

    // extended properties
    private final Integer m_scheduleId;
    /**
     * The only non-final field, filled by setMessage after construction; it stays null when the
     * entity carries no message.
     */
    private String m_subscriptionMessage;

    /**
     * Constructor
     * @param id - The subscriptionId in the repository
     * @param scheduleId Reference to the parent schedule
     * @param targetType - The type of the subscribed content
     * @param targetName - The name of the subscribed content
     * @param subject - The human-friendly title of the subscription
     * @param siteId - The site to which the content belongs
     * @param targetUserId - The user's userId
     * @param lastSent - The last-sent as returned directly from the repository
     * @param runNextAt - The next time the subscription should run
     * @param targetId The id of the subscribed content
     * @param targetPath The repository URL of the subscribed content
     */
    public Subscription(Integer id, Integer scheduleId, TargetType targetType, String targetName,
                        String subject, Integer siteId, Integer targetUserId, Date lastSent,
                        String luid, Date runNextAt, Integer targetId, Boolean canSpecifyDataCondition, String targetPath, String urlId, Integer customizedViewOwnerId,
                        DataConditionType dataConditionType, Integer creatorId, Boolean contentHasUserReferences, boolean attachImage, boolean attachPdf,
                        boolean refreshExtractTriggered, String targetFriendlyName, PageOrientation pageOrientation, PageSizeOption pageSizeOption, String customizedViewLuid) {
        // Arguments arrive in a different order from the field declarations, so callers must
        // follow the parameter list exactly. For example, urlId is stored as the target URL id,
        // and customizedViewLuid comes last.
        m_id = id;
        m_scheduleId = scheduleId;
        m_subject = subject;
        m_siteId = siteId;
        m_targetUserId = targetUserId;
        m_creatorId = creatorId;
        m_lastSent = lastSent;
        m_luid = luid;
        m_runNextAt = runNextAt;
        m_targetType = targetType;
        m_targetId = targetId;
        m_canSpecifyDataCondition = canSpecifyDataCondition;
        m_targetName = targetName;
        m_targetFriendlyName = targetFriendlyName;
        m_targetPath = targetPath;
        m_targetUrlId = urlId;
        m_customizedViewLuid = customizedViewLuid;
        m_dataConditionType = dataConditionType;
        m_customizedViewOwnerId = customizedViewOwnerId;
        m_contentHasUserReferences = contentHasUserReferences;
        m_attachImage = attachImage;
        m_attachPdf = attachPdf;
        m_refreshExtractTriggered = refreshExtractTriggered;
        m_pageOrientation = pageOrientation;
        m_pageSizeOption = pageSizeOption;
    }

    /**
     * Builds the model object from the subscription entity; returns null if the entity is null.
     */
    public static ISubscription getISubscription(com.elverel.domain.subscription.entity.Subscription subscriptionEntity,
                                                 IContentItemWithRepoUrl resource, ICustomizedView customizedView, boolean canSpecifyDataCondition) {

        // A null entity yields null rather than an exception; resource and customizedView may also
        // be null.
        if (subscriptionEntity == null) {
            return null;
        }

        String customizedViewUrlId = null;
        Integer customizedViewOwnerId = null;
        String customizedViewLuid = null;
        String targetName = null;
        String targetFriendlyName = null;

        TargetType targetType = subscriptionEntity.getTargetType();
        Integer targetId = subscriptionEntity.getTargetId();
        Schedule schedule = subscriptionEntity.getSchedule();
        DataConditionType dataConditionType = null;

        // The entity holds the data condition as a string. valueOf throws IllegalArgumentException
        // if it names no DataConditionType constant, and a null string leaves the type null.
        if (subscriptionEntity.getDataConditionType() != null) {
            dataConditionType = DataConditionType.valueOf(subscriptionEntity.getDataConditionType());
        }

        // Without a resource, the customized view is ignored even when given. Target name,
        // friendly name, target path and all customized-view fields then stay null.
        if (resource != null) {
            targetName = resource.getName();
            // Example: a VIEW whose resource is named "Sales", with a customized view "My Sales"
            // created by named sharing, yields targetName "My Sales" and targetFriendlyName
            // "Sales". For any other creating feature the friendly name stays null.
            if (targetType == TargetType.VIEW && customizedView != null) {
                customizedViewUrlId = customizedView.getUrlId();
                customizedViewOwnerId = customizedView.getCreatorId();
                customizedViewLuid = customizedView.getLuid();
                targetName = customizedView.getName();
                if (customizedView.getCreatedByFeature() == ICustomizedView.CreatedByFeature.ByNamedSharing){
                    targetFriendlyName = resource.getName();
                }
            }
        }

        PageOrientation pageOrientation = null;
        PageSizeOption pageSizeOption = null;
        // Orientation and page size are read only when the entity has PDF options; otherwise both
        // stay null, whatever the attach-PDF flag says.
        if (subscriptionEntity.getPDFSubscriptionOptions() != null) {
            pageOrientation = subscriptionEntity.getPDFSubscriptionOptions().getPDFPageOrientation();
            pageSizeOption = subscriptionEntity.getPDFSubscriptionOptions().getPDFPageSizeOption();
        }

        // A null schedule leaves both the schedule id and the next run time null.
        ISubscription subscription = new Subscription(
                subscriptionEntity.getId(),
                schedule == null ? null : schedule.getId(),
                targetType,
                targetName,
                subscriptionEntity.getSubject(),
                subscriptionEntity.getSiteId(),
                subscriptionEntity.getUserId(),
                subscriptionEntity.getLastSent(),
                subscriptionEntity.getLuid(),
                schedule == null ? null : schedule.getRunNextAt(),
                targetId,
                canSpecifyDataCondition,
                resource == null ? null : resource.getRepositoryUrl(),
                customizedViewUrlId,
                customizedViewOwnerId,
                dataConditionType,
                subscriptionEntity.getCreatorId(),
                subscriptionEntity.getContentHasUserReferences(),
                subscriptionEntity.getAttachImage(),
                subscriptionEntity.getAttachPdf(),
                subscriptionEntity.getRefreshExtractTriggered(),
                targetFriendlyName,
                pageOrientation,
                pageSizeOption,
                customizedViewLuid);

        // Only the message object is checked, not its text, so an object whose message text is
        // null still calls setMessage with null.
        if (subscriptionEntity.getSubscriptionMessage() != null) {
            subscription.setMessage(subscriptionEntity.getSubscriptionMessage().getMessage());
        }

        return subscription;
    }

    /**
     * Unboxes the stored Integer, so a subscription built with a null id throws
     * NullPointerException here; getSiteId and getUserId behave the same way.
     */
    @Override
    public int getId() { return m_id; }

    @Override
    public Integer getScheduleId() { return m_scheduleId; }

    @Override
    public int getSiteId() { return m_siteId; }

    /**
     * Returns the target user id, which getISubscription takes from the entity's user id, not its
     * creator id.
     */
    @Override
    public int getUserId() { return m_targetUserId; }

    @Override
    public String getSubject() { return m_subject; }

    public String getMessage() { return m_subscriptionMessage; }

    @Override
    public void setMessage(String message) { m_subscriptionMessage = message; }

    public Date getLastSentAt() { return m_lastSent; }

    public Date getRunNextAt() { return m_runNextAt; }

    @Override
    public TargetType getTargetType() { return m_targetType; }

    @Override
    public Integer getTargetId() { return m_targetId; }

    /**
     * Unboxes the stored Boolean. getISubscription always passes a primitive, but the public
     * constructor accepts null, which would throw here.
     */
    public boolean getCanSpecifyDataCondition() { return m_canSpecifyDataCondition; }

    public String getTargetName() { return m_targetName; }
    public String getTargetFriendlyName() { return m_targetFriendlyName; }

    /**
     * Repository URL of the resource, or null when getISubscription had no resource.
     */
    public String getTargetPath() { return m_targetPath; }

    public Integer getCustomizedViewOwnerId() { return m_customizedViewOwnerId; }

    public String getTargetUrlId() { return m_targetUrlId; }

    public String getCustomizedViewLuid() { return m_customizedViewLuid; }

    public String getLuid() { return m_luid; }

    public DataConditionType getDataConditionType() { return m_dataConditionType; }

    @Override
    public Integer getCreatorId() { return m_creatorId; }

    @Override
    public Boolean getContentHasUserReferences() { return m_contentHasUserReferences; }

    @Override
    public boolean getAttachImage() { return m_attachImage; }

    @Override
    public boolean getAttachPdf() { return m_attachPdf; }

    public boolean getRefreshExtractTriggered() { return m_refreshExtractTriggered; }

    public PageOrientation getPageOrientation() { return m_pageOrientation; }

    public PageSizeOption getPageSizeOption() { return m_pageSizeOption; }
}
