package com.elverel.service.deploy;

/**
 * A service's control app command that failed, with what the command printed.
 */
public class ControlAppCommandException extends Exception
{
    private final String m_cmdOutput;

    public ControlAppCommandException(String message, String cmdOutput)
    {
        super(message);
        m_cmdOutput = cmdOutput;
    }

    public String getCmdOutput()
    {
        return m_cmdOutput;
    }
}
