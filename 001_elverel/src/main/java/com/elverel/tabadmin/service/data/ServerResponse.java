/*
 * Holds the outcome of one command, an exit code plus an optional data string, and turns it into a
 * JSON object string. The no-argument constructor starts at SUCCESS, and the setters let a handler
 * change either part before toJson is called.
 */
package com.elverel.tabadmin.service.data;

import com.elverel.core.tabadmin.ExitCode;

import org.json.simple.JSONObject;

public class ServerResponse
{
    
    private ExitCode m_exitCode;
    private String m_data;
    private static final String FIELD_EXIT_CODE = "exit_code";
    private static final String FIELD_DATA = "data";


    public ServerResponse() {
        this(ExitCode.SUCCESS);
    }

    public ServerResponse(ExitCode exitCode) {
        m_exitCode = exitCode;
    }

    public ExitCode getExitCode() {
        return m_exitCode;
    }

    public void setExitCode(ExitCode exitCode) {
        m_exitCode = exitCode;
    }

    public String getData() {
        return m_data;
    }

    public void setData(String data) {
        m_data = data;
    }
    
    @SuppressWarnings("unchecked")
    public String toJson() {
        JSONObject obj = new JSONObject();
        obj.put(FIELD_EXIT_CODE, m_exitCode.toString());
        // When data was never set, the key is left out entirely instead of being written with a
        // null value.
        if (m_data != null) {
            obj.put(FIELD_DATA, m_data);
        }
        return obj.toString();
    }

}
