package com.elverel.service.status.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The body of a service's health or ready answer: its overall status ("ok" or "error") and the
 * status of each dependency it checks.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ServiceStatusResponse {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private String m_status;
    private List<Dependency> m_dependencies = new ArrayList<>();

    /**
     * @throws UncheckedIOException when the text is not such a JSON object
     */
    public static ServiceStatusResponse fromJsonString(String json) {
        try {
            return MAPPER.readValue(json, ServiceStatusResponse.class);
        } catch (IOException e) {
            throw new UncheckedIOException("Not a service status: " + json, e);
        }
    }

    public String getStatus() {
        return m_status;
    }

    public void setStatus(String status) {
        m_status = status;
    }

    public List<Dependency> getDependencies() {
        return m_dependencies;
    }

    public void setDependencies(List<Dependency> dependencies) {
        m_dependencies = dependencies;
    }

    /** One checked dependency: its name, status ("ok", "error" or "unknown"), when and why. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Dependency {
        private String m_name;
        private String m_status;
        private String m_lastChecked;
        private String m_message;

        public String getName() {
            return m_name;
        }

        public void setName(String name) {
            m_name = name;
        }

        public String getStatus() {
            return m_status;
        }

        public void setStatus(String status) {
            m_status = status;
        }

        public String getLastChecked() {
            return m_lastChecked;
        }

        public void setLastChecked(String lastChecked) {
            m_lastChecked = lastChecked;
        }

        public String getMessage() {
            return m_message;
        }

        public void setMessage(String message) {
            m_message = message;
        }
    }
}
