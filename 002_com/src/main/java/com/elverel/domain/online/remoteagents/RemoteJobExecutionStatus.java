/*
 * Lists the execution states of a remote job with the exact text the service uses for each, and
 * turns that text back into a constant.
 */
package com.elverel.domain.online.remoteagents;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

public enum RemoteJobExecutionStatus
{
    IN_PROGRESS("In Progress"),
    SUCCESS("Success"),
    FAILED("Failed"),
    CANCELLED("Cancelled"),
    NO_OP("NoOp");

    private String m_str;
    private static final Map<String, RemoteJobExecutionStatus> MAP_BY_STR = Arrays.stream(RemoteJobExecutionStatus.values())
            .collect(Collectors.toMap(v -> v.m_str, v -> v));

    RemoteJobExecutionStatus(String str)
    {
        m_str = str;
    }

    @Override
    public String toString()
    {
        return m_str;
    }

    /**
     * Exact, case-sensitive match on the display text: "Success" gives SUCCESS, while "SUCCESS" or
     * any unknown text gives null.
     */
    public static RemoteJobExecutionStatus fromString(String str)
    {
        if (MAP_BY_STR.containsKey(str))
        {
            return MAP_BY_STR.get(str);
        }

        return null;
    }
}
