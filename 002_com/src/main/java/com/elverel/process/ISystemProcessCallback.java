package com.elverel.process;

/** Called once when a process has exited. */
public interface ISystemProcessCallback
{
    void callback(ISystemProcess process);

    /** Does nothing when the process exits. */
    class NoopCallback implements ISystemProcessCallback
    {
        @Override
        public void callback(ISystemProcess process)
        {
        }
    }
}
