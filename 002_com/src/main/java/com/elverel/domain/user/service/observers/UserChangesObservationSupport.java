package com.elverel.domain.user.service.observers;

import com.elverel.domain.observers.AbstractObservationSupport;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Implements the observable pattern on behalf of site user changes.
 */
@Component
public class UserChangesObservationSupport extends AbstractObservationSupport<IUserChangeMetadata, IUserChangesObserver> {

    /**
     * required = false lets the context start even when no IUserChangesObserver beans exist.
     */
    @Autowired
    public UserChangesObservationSupport(@Autowired(required = false) Collection<IUserChangesObserver> observers) {
        super(observers);
    }
}
