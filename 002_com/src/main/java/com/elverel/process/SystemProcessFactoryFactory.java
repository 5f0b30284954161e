package com.elverel.process;

import com.elverel.process.linux.LinuxSystemProcessFactory;

/** The process factory of the platform this runs on. */
public final class SystemProcessFactoryFactory
{
    private SystemProcessFactoryFactory()
    {
    }

    public static AbstractSystemProcessFactory newInstance()
    {
        return new LinuxSystemProcessFactory();
    }
}
