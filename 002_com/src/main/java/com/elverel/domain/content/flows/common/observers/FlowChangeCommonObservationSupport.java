/*
 * Spring component that passes every IFlowChangeObserver bean in the context to
 * AbstractObservationSupport, so that they handle IFlowChangeMetadata notifications.
 */
package com.elverel.domain.content.flows.common.observers;

import com.elverel.domain.content.flows.metadata.IFlowChangeMetadata;
import com.elverel.domain.content.flows.observers.IFlowChangeObserver;
import com.elverel.domain.observers.AbstractObservationSupport;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FlowChangeCommonObservationSupport extends AbstractObservationSupport<IFlowChangeMetadata,IFlowChangeObserver> {

  @Autowired
  public FlowChangeCommonObservationSupport(@Autowired(required = false) Collection<IFlowChangeObserver> inObservers) {
    super(inObservers);
  }
}
