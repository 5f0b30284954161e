/*
 * Spring component that gives data quality indicator change events their observation support by
 * handing every IDataQualityIndicatorChangeObserver bean in the context to the generic base class.
 */
package com.elverel.domain.dataquality.observers;

import com.elverel.domain.content.dataquality.metadata.IDataQualityIndicatorChangeMetadata;
import com.elverel.domain.content.dataquality.observers.IDataQualityIndicatorChangeObserver;
import com.elverel.domain.observers.AbstractObservationSupport;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DataQualityChangesObservationSupport extends AbstractObservationSupport<IDataQualityIndicatorChangeMetadata, IDataQualityIndicatorChangeObserver>
{
	/**
	 * Injection is optional, so Spring still creates this bean when the context holds no observer
	 * beans.
	 */
	@Autowired
	public DataQualityChangesObservationSupport(@Autowired(required = false) final Collection<IDataQualityIndicatorChangeObserver> dataQualityChangeObservers)
	{
		super(dataQualityChangeObservers);
	}
}
