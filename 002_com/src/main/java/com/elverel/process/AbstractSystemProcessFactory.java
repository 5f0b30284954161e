package com.elverel.process;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Creates the child processes of a service for the platform it runs on.
 */
public abstract class AbstractSystemProcessFactory
{
    /**
     * A process (not yet started) that runs the command line in the working directory, writing its
     * output and error output to the log file.
     *
     * @param delegationEnabled whether the process may act with the credentials of the service's user
     *        towards other machines
     * @throws FileNotFoundException when the working directory does not exist
     */
    public abstract ISystemProcess newInstance(String name, String commandLine, String workingDirectory, String logFile,
            ISystemProcessCallback exitCallback, ProcessEnvironmentBuilder environment, boolean delegationEnabled)
            throws FileNotFoundException;

    public ISystemProcess newInstance(String name, String commandLine, String workingDirectory, String logFile)
            throws FileNotFoundException
    {
        return newInstance(name, commandLine, workingDirectory, logFile, new ISystemProcessCallback.NoopCallback(),
                new ProcessEnvironmentBuilder().withParentEnvironment(), false);
    }

    public ISystemProcess newInstance(String name, String commandLine, String workingDirectory, String logFile,
            ISystemProcessCallback exitCallback) throws FileNotFoundException
    {
        return newInstance(name, commandLine, workingDirectory, logFile, exitCallback,
                new ProcessEnvironmentBuilder().withParentEnvironment(), false);
    }

    public ISystemProcess newInstance(String name, String commandLine, String workingDirectory, String logFile,
            ProcessEnvironmentBuilder environment) throws FileNotFoundException
    {
        return newInstance(name, commandLine, workingDirectory, logFile, new ISystemProcessCallback.NoopCallback(),
                environment, false);
    }

    /** The ids of the running processes whose executable has the name. */
    public abstract List<Integer> retrieveProcessIdsByName(String imageName) throws IOException;
}
