// Stands in for com.elverel.pfc.shared.Check of the preflight-check library (preflight-check-*.jar),
// which no served package provides: the checks the library can run, named as callers ask for them.
package com.elverel.pfc.shared;

/**
 * A preflight check. A failed blocking check must stop the operation it guards; both checks are
 * blocking, since an upgrade cannot finish on a port that two services claim or in a folder the
 * services cannot use.
 */
public enum Check {
    ports(true),
    permissions(true);

    private final boolean m_blocking;

    Check(boolean blocking) {
        m_blocking = blocking;
    }

    public boolean isBlocking() {
        return m_blocking;
    }

    /**
     * The check of the given name (case is ignored).
     *
     * @throws IllegalArgumentException when no check has that name
     */
    public static Check getCheck(String name) {
        for (Check check : values()) {
            if (check.name().equalsIgnoreCase(name)) {
                return check;
            }
        }
        throw new IllegalArgumentException("Unknown preflight check: " + name);
    }
}
