package com.elverel.recommendations.graph.service;

/**
 * Must return null for null input: GraphService passes null to leave the server filter off.
 */
public interface IHostnameCanonicalizer {
    /**
     * Returns the best-effort canonicalization of the given {@code hostname}, if {@code hostname} is non-empty;
     * otherwise returns {@code hostname}.
     * <p>
     * This is necessary to canonicalize different hostname strings which resolve to the same connection destination,
     * so that we only look for datasources matching a single hostname reference.
     */
    String canonicalize(String hostname);
}
