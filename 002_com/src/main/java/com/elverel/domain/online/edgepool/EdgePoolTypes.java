/*
 * String constants for three special pool labels: unassigned, blocked and default.
 */
package com.elverel.domain.online.edgepool;

public final class EdgePoolTypes {
    public static final String UNASSIGNED = "UNASSIGNED";
    public static final String BLOCKED = "BLOCKED";
    public static final String DEFAULT = "DEFAULT";
}
