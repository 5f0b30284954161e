/*
 * Holds one error's code, message and optional metadata map for JSON output. The ErrorInfoFilter
 * id lets the Jackson serializer choose which of these properties to write.
 */
package com.elverel.api.webclient.remoting;

import com.fasterxml.jackson.annotation.JsonFilter;

import java.util.Map;

/**
 * Class used to provide a JSON view for a single error sent to webclient
 */
@JsonFilter("ErrorInfoFilter")
public class Error
{
    int m_code;
    String m_message;
    /**
     * Null when the two-argument constructor is used.
     */
    Map<String, String> m_errorMetaData;

    public Error(int code, String message)
    {
        this(code, message, null);
    }

    public Error(int code, String message, Map<String, String> errorMetaData)
    {
        m_code = code;
        m_message = message;
        m_errorMetaData = errorMetaData;
    }

    public int getCode()
    {
        return m_code;
    }

    public String getMessage()
    {
        return m_message;
    }

    public Map<String, String> getErrorMetaData()
    {
        return m_errorMetaData;
    }
}
