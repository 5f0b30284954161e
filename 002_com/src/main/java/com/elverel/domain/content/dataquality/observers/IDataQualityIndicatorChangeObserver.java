package com.elverel.domain.content.dataquality.observers;

import com.elverel.domain.content.dataquality.metadata.IDataQualityIndicatorChangeMetadata;
import com.elverel.domain.observers.IObserver;

/**
 * Observer of data quality indicator changes; each notification carries the event type and the
 * affected content item.
 */
public interface IDataQualityIndicatorChangeObserver extends IObserver<IDataQualityIndicatorChangeMetadata> {

    /**
     * Called during the life-cycle of when a specific data quality indicator is updated on a piece of content
     */
    @Override
    public void notify(IDataQualityIndicatorChangeMetadata e);

}
