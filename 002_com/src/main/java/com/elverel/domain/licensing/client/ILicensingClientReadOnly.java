package com.elverel.domain.licensing.client;

import com.elverel.domain.licensing.ILicenseInfo;

import java.util.Map;

/**
 * What a server process may read about the licenses in force.
 */
public interface ILicensingClientReadOnly {

    /** The license in force. */
    ILicenseInfo getLicenseInfo();

    boolean isOemLicense();

    /** Whether the server needs a valid license to run. */
    boolean needValidLicense();

    boolean isTrial();

    /** The licenses known, one per serial. */
    Map<String, ILicenseInfo> lookupCapacitiesAndFilterDuplicates();

    /** The license with this serial. */
    ILicenseInfo lookupByProductKey(String serial);
}
