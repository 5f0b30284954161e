/*
 * Checked exception that carries, besides a message or a cause, the sites the caller could reach,
 * so a handler can offer them as choices.
 */
package com.elverel.domain.exception;

import com.elverel.domain.site.ISite;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AmbiguousSiteException extends Exception {
    private final List<ISite> m_accessibleSites;

    public AmbiguousSiteException(Throwable cause, Collection<ISite> accessibleSites) {
        super(cause);
        // Copies the collection, so later changes made by the caller do not show here.
        m_accessibleSites = new ArrayList<>(accessibleSites);
    }

    public AmbiguousSiteException(String message, Collection<ISite> accessibleSites) {
        super(message);
        m_accessibleSites = new ArrayList<>(accessibleSites);
    }

    public List<ISite> getAccessibleSites() {
        return m_accessibleSites;
    }
}
