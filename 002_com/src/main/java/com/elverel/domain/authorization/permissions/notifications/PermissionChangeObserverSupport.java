/*
 * Spring component that passes permission-change metadata to the registered
 * IPermissionChangeObserver beans, gated by the server-level feature flag
 * PermissionChangeNotification. publish checks the flag on every call. When the flag is on, it
 * logs the resource type, resource LUID and site LUID, then hands the metadata to the base class
 * for delivery after the surrounding transaction commits. When the flag is off, nothing is logged
 * or delivered.
 */
package com.elverel.domain.authorization.permissions.notifications;

import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.domain.authorization.permissions.IPermissionChangeObserver;
import com.elverel.domain.authorization.permissions.metadata.IPermissionChangeMetadata;
import com.elverel.domain.observers.AbstractObservationSupport;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.stereotype.Component;

@Component
@ComponentScan(basePackages = { "com.elverel.messagebus.observer", "com.vallalor.siteisolation"})
public class PermissionChangeObserverSupport extends AbstractObservationSupport<IPermissionChangeMetadata, IPermissionChangeObserver>
{
    private final Logger m_logger = LoggerFactory.getLogger(PermissionChangeObserverSupport.class);
    private final IFeatureFlagService m_featureFlagService;

    // The observer collection is marked optional, so the component can still be built when no
    // IPermissionChangeObserver bean exists.
    @Autowired
    public PermissionChangeObserverSupport(
        @Autowired(required = false) Collection<IPermissionChangeObserver> observers,
        IFeatureFlagService featureFlagService
        )
    {
        super(observers);
        m_featureFlagService = featureFlagService;
    }

    public void publish(IPermissionChangeMetadata metadata)
    {
        if (isPermissionChangeNotificationFeatureEnabled())
        {
            // metadata and its resource type must be non-null here, because name() is called on
            // the type before anything is sent.
            m_logger.info("Sending permission set change notification for resourceType = {}, authorizableId = {}, siteId = {}",
                    metadata.getPermissionChangeEnabledResourceType().name(), metadata.getResourceLuid(), metadata.getSiteLuid());
            notifyObserversAfterTransactionCommit(metadata);
        }
    }
    
    private boolean isPermissionChangeNotificationFeatureEnabled()
    {
        return m_featureFlagService.isEnabledForServer("PermissionChangeNotification");
    }
}
