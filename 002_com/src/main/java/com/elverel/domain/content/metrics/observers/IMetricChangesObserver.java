package com.elverel.domain.content.metrics.observers;

import com.elverel.domain.content.metrics.metadata.IMetricChangeMetadata;
import com.elverel.domain.observers.IObserver;

/**
 * Domain event observer for metrics change events.
 */
public interface IMetricChangesObserver extends IObserver<IMetricChangeMetadata>{
  /**
   * Called by subject, whenever metric's content has been changed.
   * @param changeMetadata {@link IMetricChangeMetadata} containing state of the change.
   */
  @Override
  void notify(IMetricChangeMetadata changeMetadata);
}
