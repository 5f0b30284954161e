/*
 * Placeholder operation whose perform has no effect; the constructor only hands the configuration
 * to the Operation base class.
 */
package com.elverel.installer.operations;

import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;

/**
 * An operation that does nothing.
 */
public class NoOperation extends Operation<Void>
{
    public NoOperation(InstallerConfiguration configuration)
    {
        super(configuration);
    }

    @Override
    public void perform()
    {
    }
}
