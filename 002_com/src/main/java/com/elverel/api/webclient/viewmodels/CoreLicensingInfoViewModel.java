/*
 * Holds a machine id, its core count and its numbers of licensed cores and licensed prep cores,
 * all as public fields set by the constructor.
 */
package com.elverel.api.webclient.viewmodels;

public class CoreLicensingInfoViewModel
{
    public String machineId;
    public int numMachineCores;
    public int numLicensedCores;
    public int numLicensedPrepCores;

    public CoreLicensingInfoViewModel(String machineId, int numMachineCores, int numLicensedCores, int numLicensedPrepCores )
    {
        this.machineId = machineId;
        this.numMachineCores = numMachineCores;
        this.numLicensedCores = numLicensedCores;
        this.numLicensedPrepCores = numLicensedPrepCores;
    }
}
