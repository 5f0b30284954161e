/*
 * Loads external repository settings from an administrator's JSON file, plus a certificate file
 * when TLS is required. The field names are lowercased into one map, then each field is checked.
 * Every invalid field name is collected before a single InvalidFieldException is thrown, so the
 * caller learns every problem at once. A file that cannot be read or parsed fails with
 * UncheckedIOException instead.
 */
package com.elverel.tabadmin.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.tabadmin.webapp.viewmodels.ExternalRepositorySettingsType;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

/**
 * Reads the settings of an external repository from the JSON file the administrator gives
 * ("flavor", "host", "port", "username", "password", optional "requiressl"; names compare without
 * case) and, when TLS is required, the certificate file (PEM), kept Base64 encoded.
 */
public class ExternalRepositoryConfigOptionLoader {

    /** Some fields are missing or invalid; their lowercase names say which. */
    public static class InvalidFieldException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        private final List<String> m_invalidFields;

        public InvalidFieldException(List<String> invalidFields) {
            super("Missing or invalid external repository settings: " + invalidFields);
            // The list is copied into an unmodifiable view, so later changes to the caller's list
            // do not alter the exception.
            m_invalidFields = Collections.unmodifiableList(new ArrayList<>(invalidFields));
        }

        public List<String> getInvalidFields() {
            return m_invalidFields;
        }
    }

    private final ObjectMapper m_mapper = new ObjectMapper();

    /**
     * @param sslEnabled whether TLS is required; where not given, the file's "requiressl" decides
     *                   (required when it says nothing)
     */
    public ExternalRepositorySettingsType loadSettings(String configFile, Optional<String> certFile,
                                                      Optional<Boolean> sslEnabled) {
        // When two keys differ only in case, such as "Host" and "HOST", the one appearing later in
        // the file wins.
        Map<String, JsonNode> fields = new TreeMap<>();
        try {
            JsonNode root = m_mapper.readTree(Files.readAllBytes(Paths.get(configFile)));
            for (Iterator<Map.Entry<String, JsonNode>> it = root.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> field = it.next();
                fields.put(field.getKey().toLowerCase(Locale.ROOT), field.getValue());
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + configFile, e);
        }
        List<String> invalid = new ArrayList<>();
        // Invalid names are collected in this order: flavor, host, username, password, then port,
        // then sslcertificates.
        String flavor = text(fields, "flavor", invalid);
        String host = text(fields, "host", invalid);
        String username = text(fields, "username", invalid);
        String password = text(fields, "password", invalid);
        Integer port = null;
        JsonNode portNode = fields.get("port");
        // After trimming, only 1 to 5 digits pass, so "5432" and the JSON number 5432 are accepted
        // while "-1", "5432.0" and "abc" are not. The 5-digit cap also keeps Integer.valueOf from
        // overflowing.
        if (portNode != null && portNode.asText().trim().matches("\\d{1,5}")) {
            port = Integer.valueOf(portNode.asText().trim());
        }
        // This catches what the regex lets through but TCP cannot use, such as 0 or 70000.
        if (port == null || port < 1 || port > 65535) {
            invalid.add("port");
        }
        // An explicit sslEnabled wins. Otherwise a missing requiressl means TLS is required, the
        // JSON value false turns it off, and text other than true or false falls back to required.
        boolean requireSsl = sslEnabled.orElseGet(() -> !fields.containsKey("requiressl") || fields.get("requiressl").asBoolean(true));
        String certificates = null;
        if (requireSsl) {
            // A missing path, a blank path and an unreadable file are all reported under the same
            // name, sslcertificates.
            if (!certFile.isPresent() || certFile.get().trim().isEmpty()) {
                invalid.add("sslcertificates");
            } else {
                try {
                    // The file's raw bytes are Base64-encoded without any check that they are PEM.
                    certificates = Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(certFile.get())));
                } catch (IOException e) {
                    invalid.add("sslcertificates");
                }
            }
        }
        if (!invalid.isEmpty()) {
            throw new InvalidFieldException(invalid);
        }
        return new ExternalRepositorySettingsType()
            .setFlavor(flavor)
            .setHost(host)
            .setPort(port)
            .setMasterUsername(username)
            .setMasterPassword(password)
            .setRequireSsl(requireSsl)
            .setSslCertificates(certificates);
    }

    private static String text(Map<String, JsonNode> fields, String name, List<String> invalid) {
        JsonNode node = fields.get(name);
        // A missing key, JSON null or blank text counts as invalid. A JSON number is accepted as
        // its text, and an object or array reads as empty text and so is invalid.
        if (node == null || node.isNull() || node.asText().trim().isEmpty()) {
            invalid.add(name);
            return null;
        }
        return node.asText().trim();
    }
}
