/*
 * Spring component that passes every IDatabaseChangeObserver bean in the context to the generic
 * observation support base, typed on database change metadata.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.content.databases.observers.IDatabaseChangeMetadata;
import com.elverel.domain.content.databases.observers.IDatabaseChangeObserver;
import com.elverel.domain.observers.AbstractObservationSupport;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DatabaseChangeObserverSupport extends AbstractObservationSupport<IDatabaseChangeMetadata, IDatabaseChangeObserver> {
    @Autowired
    public DatabaseChangeObserverSupport(@Autowired(required = false) List<IDatabaseChangeObserver> observers) {
        super(observers);
    }
}
