/*
 * Holds the connection settings for an ElastiCache endpoint. Spring fills them once through
 * constructor injection from the aws.elasticache.* properties, and the rest of the code reads them
 * through getters. No field is changed after the constructor, which logs a summary built by
 * toString.
 */
package com.elverel.allegro.app.config;

import com.elverel.allegro.deprecated.AllegroLogger;

import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ElasticacheSettings {

    protected static final AllegroLogger logger = AllegroLogger.getLogger(ElasticacheSettings.class);

    @NotNull
    private String host;

    private int port;

    private String password;

    private int maxTotalConnections;

    private int maxIdleConnections;

    private int minIdleConnections;

    private boolean tlsEnabled;

    @Autowired
    public ElasticacheSettings(
            @Value("${aws.elasticache.host}") String host,
            @Value("${aws.elasticache.tls:false}") boolean tlsEnabled,
            @Value("${aws.elasticache.port}") int port,
            @Value("${aws.elasticache.password:#{null}}") String password,
            @Value("${aws.elasticache.max-total-connections}") int maxTotalConnections,
            @Value("${aws.elasticache.max-idle-connections}") int maxIdleConnections,
            @Value("${aws.elasticache.min-idle-connections}") int minIdleConnections) {
        this.host = host;
        this.port = port;
        this.password = password;
        this.maxTotalConnections = maxTotalConnections;
        this.maxIdleConnections = maxIdleConnections;
        this.minIdleConnections = minIdleConnections;
        this.tlsEnabled = tlsEnabled;
        // toString leaves out the password and the pool sizes, so this log line shows only tls,
        // host and port.
        logger.info(String.format("elasticcache-config: %s", this.toString()));
    }

    public int getMaxIdleConnections() { return maxIdleConnections; }

    public int getMinIdleConnections() { return minIdleConnections; }

    public int getMaxTotalConnections() { return maxTotalConnections; }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getPassword() { return password; }

    public boolean getTlsEnabled() { return tlsEnabled; }

    @Override
    public String toString() {
        // For example, tls true, host h and port 6379 give "tls: true, host: h, port: 6379".
        return String.format("tls: %s, host: %s, port: %d",
                String.valueOf(tlsEnabled), this.host, this.port);
    }
}
