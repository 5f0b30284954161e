package com.elverel.domain.content.dataquality.metadata;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;

/**
 * Describes one change to a data quality indicator, as passed to
 * IDataQualityIndicatorChangeObserver.notify. The event type says whether the indicator was
 * created, updated or deleted, and the content type and item say what it is attached to.
 */
public interface IDataQualityIndicatorChangeMetadata {

    /**
     * Gets the type of life cycle event that caused this notification.
     *
     * @return The {@link DataQualityIndicatorLifeCycleEventType} that describes this event.
     */
    public DataQualityIndicatorLifeCycleEventType getEventType();

    /**
     * Gets the type of content this change is for.
     *
     * @return The {@link ContentType} that describes this event.
     */
    public ContentType getContentType();

    /**
     * Gets the site relative luid of the content that the Data Quality Indicator is getting changed on.
     *
     * @return The {@link String} that describes site relative luid of the content that the Data Quality Indicator is getting changed on.
     */
    public String getSiteLuid();

    /**
     * Gets the content Item that the Data Quality Indicator is getting changed on.
     *
     * @return The {@link IContentItem} that has the Data Quality Indicator being changed for it.
     */
    public IContentItem getContentItem();

}
