/*
 * Spring bean that holds and invokes the observers of metric change metadata. It hands both
 * metric-specific observers and type-agnostic content observers to the shared base class.
 */
package com.elverel.domain.content.metrics.observers;

import com.elverel.domain.content.metrics.metadata.IMetricChangeMetadata;
import com.elverel.domain.observers.AbstractContentObservationSupport;
import com.elverel.domain.observers.IContentChangeObserver;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Stores and invokes observers of {@link IMetricChangeMetadata}s.
 *
 */
@Component
public class MetricChangesObservationSupport extends AbstractContentObservationSupport<IMetricChangeMetadata, IMetricChangesObserver> {

	/**
	 * required = false lets the bean be created even when no observers of one kind are registered.
	 */
	@Autowired
	public MetricChangesObservationSupport(@Autowired(required = false) Collection<IMetricChangesObserver> typeSpecificObservers,
										   @Autowired(required = false) Collection<IContentChangeObserver> typeAgnosticObservers) {

		super(typeSpecificObservers, typeAgnosticObservers);
	}
}
