/*
 * Keeps at most one licensing cache per ManagedCache name. On any ModifyLicenseEvent it logs the
 * event and calls invalidateAll on every registered cache. Both methods synchronize on the broker,
 * so no registration lands midway through a notification.
 */
package com.elverel.licensingasaservice.grpcclients.cachemanagement;

import java.util.EnumMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Clears every registered licensing cache on any change of the licensing.
 */
@Component
public class LicensingModifyEventsBroker implements ILicensingModifyEventsBroker {
    private static final Logger s_logger = LoggerFactory.getLogger(LicensingModifyEventsBroker.class);

    private final Map<ILicensingManagedCache.ManagedCache, ILicensingManagedCache> m_caches =
        new EnumMap<>(ILicensingManagedCache.ManagedCache.class);

    @Override
    public synchronized void registerCache(ILicensingManagedCache.ManagedCache name, ILicensingManagedCache cache) {
        // A second registration under the same name replaces the first cache, which is then no
        // longer cleared.
        m_caches.put(name, cache);
    }

    @Override
    public synchronized void notify(ModifyLicenseEvent event) {
        s_logger.info("Licensing changed ({}); clearing the licensing caches.", event);
        m_caches.values().forEach(ILicensingManagedCache::invalidateAll);
    }
}
