package com.elverel.licensingasaservice.grpcclients.cachemanagement;

/**
 * Tells the licensing caches when the licensing changed, so they read it again.
 */
public interface ILicensingModifyEventsBroker {
    /** A change of the licensing. */
    enum ModifyLicenseEvent {
        ACTIVATE_LICENSE,
        RETURN_LICENSE,
        ACTIVATE_TRIAL
    }

    void registerCache(ILicensingManagedCache.ManagedCache name, ILicensingManagedCache cache);

    void notify(ModifyLicenseEvent event);
}
