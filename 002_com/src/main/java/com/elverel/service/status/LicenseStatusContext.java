package com.elverel.service.status;

/**
 * What a license service probe found: whether the service manager reports the service running,
 * and whether lmstat reports its license server up.
 */
public class LicenseStatusContext
{
    private final boolean m_running;
    private final boolean m_serverUp;
    private final String m_lmstatOutput;

    public LicenseStatusContext(boolean running, boolean serverUp, String lmstatOutput)
    {
        m_running = running;
        m_serverUp = serverUp;
        m_lmstatOutput = lmstatOutput;
    }

    public boolean isRunning()
    {
        return m_running;
    }

    public boolean isServerUp()
    {
        return m_serverUp;
    }

    public String getLmstatOutput()
    {
        return m_lmstatOutput;
    }
}
