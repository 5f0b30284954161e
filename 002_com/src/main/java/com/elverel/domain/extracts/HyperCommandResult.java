/*
 * Holds a command's outcome with no behavior of its own; its public fields keep Java defaults
 * (null, 0, false) until assigned.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.extracts.storage.ExtractLocator;

public class HyperCommandResult
{
    public ExtractLocator extractLocator;
    public String oldExtractsDescriptor;
    public long extractsSizeBytes;
    public boolean upgradeDocVersion;
    public String summary;
}
