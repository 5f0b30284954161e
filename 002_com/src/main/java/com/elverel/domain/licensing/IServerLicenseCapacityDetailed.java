package com.elverel.domain.licensing;

import java.util.List;

/**
 * The server's licenses key by key, with the cores they grant in total.
 */
public interface IServerLicenseCapacityDetailed {

    List<IEntitlementLicenseInfo> getProductKeys();

    long getTotalCores();

    long getTotalPrepCores();
}
