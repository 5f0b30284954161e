/*
 * Defines the string constants ADD and REMOVE as change type labels.
 */
package com.elverel.domain.online.edgepool;

public final class EdgePoolDomainAgentChangeType {
    public static final String ADD = "ADD";
    public static final String REMOVE = "REMOVE";
}
