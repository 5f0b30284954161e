/*
 * Spring bean that collects every datasource-specific observer and every type-agnostic content
 * observer from the context and passes both collections to the shared observation-support
 * superclass, which holds them for dispatching datasource change metadata.
 */
package com.elverel.domain.content.datasources.observers;

import com.elverel.domain.content.datasources.metadata.IDatasourceChangeMetadata;
import com.elverel.domain.observers.AbstractContentObservationSupport;
import com.elverel.domain.observers.IContentChangeObserver;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DatasourceChangeObservationSupport extends AbstractContentObservationSupport<IDatasourceChangeMetadata, IDatasourceChangeObserver> {

  /**
   * Both collections are marked not required, so the bean can still be created when no observer of
   * one kind is registered.
   */
  @Autowired
  public DatasourceChangeObservationSupport(@Autowired(required = false) Collection<IDatasourceChangeObserver> typeSpecificObservers,
      @Autowired(required = false) Collection<IContentChangeObserver> typeAgnosticObservers) {
    super(typeSpecificObservers, typeAgnosticObservers);
  }
}
