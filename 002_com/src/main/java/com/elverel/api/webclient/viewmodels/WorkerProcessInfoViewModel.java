/*
 * Describes a worker process by type, host, port and preferred flag; Jackson builds it from JSON
 * through the annotated constructor.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class WorkerProcessInfoViewModel {
    private String m_type;
    private String m_host;
    private int m_port;
    private boolean m_isPreferred;

    /**
     * The JSON key for the flag is "preferred", matching the name that Jackson gives the
     * isPreferred getter, so the object serializes back under the same keys.
     */
    @JsonCreator
    public WorkerProcessInfoViewModel(@JsonProperty("type") String type, @JsonProperty("host") String host, @JsonProperty("port") int port,
            @JsonProperty("preferred") boolean isPreferred) {
        m_type = type;
        m_host = host;
        m_port = port;
        m_isPreferred = isPreferred;
    }

    public String getType() {
        return m_type;
    }

    public String getHost() {
        return m_host;
    }

    public int getPort() {
        return m_port;
    }

    public boolean isPreferred() {
        return m_isPreferred;
    }

}
