/*
 * Immutable record of one timestamped change to a view, tagged with the kind of change; equality
 * and hashing cover identifier, timestamp and type together so instances can be kept in sets.
 */
package com.elverel.recommendations.datamonitoring;

import com.elverel.recommendations.datamonitoring.interfaces.IViewChange;

import java.time.Instant;
import java.util.Objects;

public class ViewChange implements IViewChange {

    private final ViewIdentifier m_viewIdentifier;
    private final Instant m_timestamp;
    private final ChangeType m_changeType;

    public ViewChange(ViewIdentifier viewIdentifier, Instant timestamp, ChangeType changeType) {
        m_viewIdentifier = viewIdentifier;
        m_timestamp = timestamp;
        m_changeType = changeType;
    }

    public ViewIdentifier getViewIdentifier() {
        return m_viewIdentifier;
    }

    public Instant getTimestamp() {
        return m_timestamp;
    }

    public ChangeType getChangeType() {
        return m_changeType;
    }

    @Override
    public String toString() {
        return "ViewChange(viewId: " + m_viewIdentifier.toString() +
            ", timestamp: " + m_timestamp.toString() +
            ", type: " + m_changeType.toString() +
            ")";
    }

    /**
     * Two changes are equal only when identifier, timestamp and change type all match, so a set
     * keeps one entry per distinct triple; hashCode hashes the same three fields to stay
     * consistent with this.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ViewChange)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        return getViewIdentifier().equals(((ViewChange) obj).getViewIdentifier())
                && getTimestamp().equals(((ViewChange) obj).getTimestamp())
                && getChangeType().equals(((ViewChange) obj).getChangeType());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getViewIdentifier(), getTimestamp(), getChangeType());
    }
}
