/*
 * Spring component that collects the IExtractUserNotificationObserver beans and passes them to the
 * AbstractObservationSupport base, typed for IExtractUserNotificationData. It also implements
 * IExtractUserNotificationObservationSupport, so callers can depend on that interface.
 */
package com.elverel.domain.extracts.observers;

import com.elverel.domain.extracts.notifications.IExtractUserNotificationData;
import com.elverel.domain.extracts.notifications.IExtractUserNotificationObservationSupport;
import com.elverel.domain.extracts.notifications.IExtractUserNotificationObserver;
import com.elverel.domain.observers.AbstractObservationSupport;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExtractUserNotificationObservationSupport extends
        AbstractObservationSupport<IExtractUserNotificationData, IExtractUserNotificationObserver>
        implements IExtractUserNotificationObservationSupport {

    /**
     * With required = false the context still starts when no user notification observer beans are
     * defined.
     */
    @Autowired
    public ExtractUserNotificationObservationSupport(
            @Autowired(required = false) Collection<IExtractUserNotificationObserver> observers) {
        super(observers);
    }

}
