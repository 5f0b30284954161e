/*
 * Unchecked exception for a failed external command that keeps the command's exit code and output
 * alongside the message for callers to read.
 */
package com.elverel.service;

/**
 * Exception for executing an external command
 */
public final class ExecException extends RuntimeException
{
    private final String m_output;
    private final int m_exitCode;

    public ExecException(String message, int exitcode, String output)
    {
        super(message);
        m_exitCode = exitcode;
        m_output = output;
    }

    public String getOutput()
    {
        return m_output;
    }

    public int getExitCode()
    {
        return m_exitCode;
    }
}
