/*
 * Reads license capacities from the server license service, which has already filtered out
 * duplicates, and keeps only the valid ones. One method returns their fulfillment ids as a flat
 * list. The other groups them by license type, putting ATR licenses under their chain id and all
 * other licenses under their fulfillment id.
 */
package com.elverel.api.webclient.util;

import com.elverel.domain.licensing.ILicenseInfo;
import com.elverel.domain.licensing.IServerLicenseService;
import com.elverel.endeavour.client.LicenseResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EndeavourUtils {
    public static List<String> getActiveFulfillmentIds(IServerLicenseService serverLicenseService) {
        List<String> fullfilmentIDs = new ArrayList<>();
        // A null service gives an empty list, not an exception.
        if(serverLicenseService != null) {
            Map<String, ILicenseInfo> licenseInfoMap = serverLicenseService.lookupCapacitiesAndFilterDuplicates();
            // The order of the ids follows the iteration order of the returned map's values.
            for(ILicenseInfo licenseInfo : licenseInfoMap.values()) {
                if(licenseInfo.isValid()) {
                    fullfilmentIDs.add(licenseInfo.getFulfillmentID());
                }
            }
        }

        return fullfilmentIDs;
    }

    public static Map<LicenseResource.LicenseType, List<String>> getActiveLicenseInfo(IServerLicenseService serverLicenseService) {
        // A type key appears only when at least one valid license of that type exists. With a null
        // service or no valid licenses, the map is empty.
        Map<LicenseResource.LicenseType, List<String>> licenseInformation = new HashMap<>();

        if(serverLicenseService != null) {
            Map<String, ILicenseInfo> licenseInfoMap = serverLicenseService.lookupCapacitiesAndFilterDuplicates();
            for(ILicenseInfo licenseInfo : licenseInfoMap.values()) {
                if (licenseInfo.isValid()) {
                    if (licenseInfo.isATR()) {
                        // ATR licenses are collected by chain id in their own list
                        List<String> atrChainIds = licenseInformation.get(LicenseResource.LicenseType.ATR_CHAIN);
                        // The list is created on the first ATR license and reused for every later
                        // one.
                        if (atrChainIds == null) {
                            atrChainIds = new ArrayList<>();
                            licenseInformation.put(LicenseResource.LicenseType.ATR_CHAIN, atrChainIds);
                        }
                        atrChainIds.add(licenseInfo.getATRChainId());
                    } else {
                        List<String> fulfillmentIds = licenseInformation.get(LicenseResource.LicenseType.FULFILLMENT);
                        if (fulfillmentIds == null) {
                            fulfillmentIds = new ArrayList<>();
                            licenseInformation.put(LicenseResource.LicenseType.FULFILLMENT, fulfillmentIds);
                        }
                        // Every valid non-ATR license goes under FULFILLMENT. For example, two
                        // valid non-ATR licenses and one valid ATR license give FULFILLMENT with
                        // two ids and ATR_CHAIN with one.
                        fulfillmentIds.add(licenseInfo.getFulfillmentID());
                    }
                }
            }
        }

        return licenseInformation;
    }
}
