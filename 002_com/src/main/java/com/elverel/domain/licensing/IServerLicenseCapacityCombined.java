package com.elverel.domain.licensing;

/**
 * The capacity of all the server's licenses together.
 */
public interface IServerLicenseCapacityCombined {

    long getCoreCapacity();

    long getPrepCoreCapacity();

    /** Interactor (explorer) seats, counting those that come with creator seats. */
    long getInteractorCapacityCombined();

    long getAuthorCapacity();

    long getBasicCapacity();
}
