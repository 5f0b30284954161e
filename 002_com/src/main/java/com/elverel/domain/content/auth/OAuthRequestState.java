package com.elverel.domain.content.auth;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * The state parameter of an OAuth callback: the JSON object written when the request URL was made
 * (data class, subclass, origin host, instance URL, role, CSRF token and PKCE verifier id). The raw
 * string is kept for the comparison with the state stored in the session. A state that is not such
 * a JSON object reads as having no values.
 */
public class OAuthRequestState {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final String m_stateString;
    private final Map<String, String> m_values;

    public OAuthRequestState(String stateString) {
        m_stateString = stateString;
        m_values = parse(stateString);
    }

    private static Map<String, String> parse(String stateString) {
        if (stateString == null || stateString.isEmpty()) {
            return Collections.emptyMap();
        }
        try {
            Map<String, String> values = MAPPER.readValue(stateString, new TypeReference<Map<String, String>>() { });
            return values == null ? Collections.emptyMap() : values;
        } catch (IOException e) {
            return Collections.emptyMap();
        }
    }

    public String getStateString() {
        return m_stateString;
    }

    public String getDataClass() {
        return m_values.get("dataClass");
    }

    public String getDataSubclass() {
        return m_values.get("data-subclass");
    }

    public String getOriginHost() {
        return m_values.get("origin_host");
    }

    public String getInstanceUrl() {
        return m_values.get("instanceurl");
    }

    public String getRole() {
        return m_values.get("role");
    }

    public String getCodeVerifierId() {
        return m_values.get("id");
    }
}
