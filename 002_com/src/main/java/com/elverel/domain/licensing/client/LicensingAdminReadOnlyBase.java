package com.elverel.domain.licensing.client;

import com.elverel.domain.licensing.IEntitlementLicenseInfo;
import com.elverel.domain.licensing.ILicenseInfo;

import java.util.Map;

/**
 * What an administrator may read about the server's licenses: besides what every server process
 * reads, the product keys and license servers known, and the cores of this machine.
 */
public abstract class LicensingAdminReadOnlyBase implements ILicensingClientReadOnly {

    /** The serials of the product keys known, by fulfillment id. */
    public abstract Map<String, String> getProductKeySerials();

    /** The license servers known, one per serial. */
    public abstract Map<String, ILicenseInfo> lookupServersAndFilterDuplicates();

    /** What the license with this serial entitles the server to. */
    public abstract IEntitlementLicenseInfo getEntitlementLicenseInfo(String serial, ILicenseInfo licenseInfo);

    /** The licensing library of this machine. */
    protected abstract ILicensingClientLocalMachine getLicensingClientLocalMachine();

    public int machineCores() {
        return getLicensingClientLocalMachine().machineCores();
    }

    public boolean machineCoresConsistent() {
        return getLicensingClientLocalMachine().machineCoresConsistent();
    }
}
