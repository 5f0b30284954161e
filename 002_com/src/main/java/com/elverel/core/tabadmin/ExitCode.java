package com.elverel.core.tabadmin;

/** Outcome of an administration command, with the process exit code it stands for. */
public enum ExitCode
{
    SUCCESS(0),
    FAILURE(1),
    OPERATION_IN_PROGRESS(2);

    private final int m_code;

    ExitCode(int code)
    {
        m_code = code;
    }

    public int getCode()
    {
        return m_code;
    }
}
