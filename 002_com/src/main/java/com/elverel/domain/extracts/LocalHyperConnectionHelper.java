/*
 * Opens Hyper API connections to a Hyper server on the loopback address, taking the port, process
 * type, user and password from app config. One overload sends only the credentials. The other also
 * attaches a database: it encodes one object, holding the path, a random UUID alias and an access
 * mode, as a JSON list under the dbname parameter. Each call builds a new endpoint and a new
 * parameter map, so connections share nothing but the injected config.
 */
package com.elverel.domain.extracts;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.hyperapi.Connection;
import com.vallalor.hyperapi.Endpoint;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LocalHyperConnectionHelper {
    /**
     * This field is injected by Spring, so the methods work only on a bean that Spring has wired.
     */
    @Autowired
    private IAppConfig m_appConfig;
    private static final String PARAM_USER = "user";
    private static final String PARAM_PASSWORD = "password";
    private static final String PARAM_DBNAME = "dbname";

    /**
     * Per the JsonProperty annotations, Jackson writes these constants as readwrite and readonly
     * rather than as their Java names.
     */
    public enum AccessMode {
        @JsonProperty("readwrite")
        ReadWrite,
        @JsonProperty("readonly")
        ReadOnly,
    }

    /**
     * Jackson serializes this from its public fields, so the JSON keys are path, alias and
     * access_mode.
     */
    private static class DbName {
        public final String path;
        public final String alias;
        @JsonProperty("access_mode")
        public final AccessMode accessMode;

        public DbName(String path, String alias, AccessMode accessMode) {
            this.path = path;
            this.alias = alias;
            this.accessMode = accessMode;
        }

        public void addToConnectionParameters(Map<String, String> parameters) {
            try {
                // The object is wrapped in a one-element list, so the dbname value is a JSON array
                // holding a single object; a new ObjectMapper is created on each call.
                parameters.put(PARAM_DBNAME, new ObjectMapper().writeValueAsString(Collections.singletonList(this)));
            } catch (JsonProcessingException ex) {
                // A serialization failure is rethrown unchecked, so it reaches callers of
                // openHyperConnection as a RuntimeException.
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Each call returns a new mutable map, so the dbname overload can add its entry without
     * affecting other connections.
     */
    private Map<String, String> getParams() {
        Map<String, String> arguments = new HashMap<>();
        arguments.put(PARAM_USER, m_appConfig.getString("hyper.connection.init_user"));
        arguments.put(PARAM_PASSWORD, m_appConfig.getString("hyper.connection.init_password"));

        return arguments;
    }

    private Map<String, String> getParams(String dbname, AccessMode accessMode) {
        // The alias is random per call, so two connections to the same path get different aliases.
        String alias = UUID.randomUUID().toString();
        DbName dbNameObj = new DbName(
                dbname, alias, accessMode
        );
        Map<String, String> arguments = getParams();
        dbNameObj.addToConnectionParameters(arguments);
        return arguments;
    }

    private Endpoint getEndpoint() {
        return new Endpoint(
                String.format("tab.tcp://127.0.0.1:%s", m_appConfig.getInt("hyper.port")),
                m_appConfig.getString("process_type"));
    }

    public Connection openHyperConnection() {
        return new Connection(getEndpoint(), getParams());
    }

    public Connection openHyperConnection(String dbName, AccessMode accessMode) {
        // A null path fails with IllegalArgumentException before any config is read; accessMode is
        // not checked and may be null.
        Preconditions.checkArgument(dbName != null);
        return new Connection(getEndpoint(), getParams(dbName, accessMode));
    }
}
