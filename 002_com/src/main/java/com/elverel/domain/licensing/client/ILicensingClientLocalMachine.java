package com.elverel.domain.licensing.client;

/**
 * What the licensing library finds out about the machine the server runs on.
 */
public interface ILicensingClientLocalMachine {

    /** The cores of this machine, as the licensing library counts them. */
    int machineCores();

    /** Whether repeated counts of this machine's cores agree. */
    boolean machineCoresConsistent();
}
