/*
 * Pairs a message with detail lines, which are joined on each request into one newline-separated
 * string.
 */
package com.elverel.api.clientxml.util;

import com.google.common.base.Joiner;

import java.util.List;

public class MessageWithDetails
{
    private final String m_message;
    private final List<String> m_details;

    public MessageWithDetails(String message, List<String> details)
    {
        m_message = message;
        m_details = details;
    }

    public String getMessage()
    {
        return m_message;
    }

    public String getDetails()
    {
        // An empty list yields an empty string; Guava's Joiner throws NullPointerException on null
        // entries.
        return Joiner.on("\n").join(m_details);
    }
}
