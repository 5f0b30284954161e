/*
 * Immutable record of one mark, holding its own primary key, the key of the view it belongs to,
 * its dimensions and measure name, and an optional row id in the view data. Equality and hashing
 * use only the view foreign key, dimensions and measure name. Two marks that differ only in
 * primary key or row id are therefore the same element in a HashSet or HashMap.
 */
package com.elverel.recommendations.datamonitoring.entities;

import java.util.Objects;
import java.util.UUID;

/**
 * Mark representation for datamonitoring site.
 */
@SuppressWarnings("checkstyle:HiddenField")
public class Mark {
    // This UUID value is typically provided by the ViewsSerializer.
    private final UUID m_viewForeignKey;
    private final UUID m_primaryKey;

    private final String m_dimensions;

    private final String m_measureName;

    /**
     * Row id of the metric value in the view data; may be null.
     */
    private final Integer m_viewDataRowId;

    public Mark(UUID primaryKey,
                UUID viewForeignKey,
                String dimensions,
                String measureName,
                Integer viewDataRowId) {
        this.m_primaryKey = primaryKey;
        this.m_viewForeignKey = viewForeignKey;
        this.m_dimensions = dimensions;
        this.m_measureName = measureName;
        this.m_viewDataRowId = viewDataRowId;
    }

    public UUID getPrimaryKey() {
        return m_primaryKey;
    }

    public UUID getViewForeignKey() {
        return m_viewForeignKey;
    }

    public String getDimensions() {
        return m_dimensions;
    }

    public String getMeasureName() {
        return m_measureName;
    }

    public Integer getViewDataRowId() {
        return m_viewDataRowId;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Mark)) {
            return false;
        }
        Mark other = (Mark) o;
        // The primary key and view data row id take no part here; a null view key, dimensions or
        // measure name on this mark throws NullPointerException.
        return this.m_viewForeignKey.equals(other.m_viewForeignKey)
               && this.m_dimensions.equals(other.m_dimensions)
               && this.m_measureName.equals(other.m_measureName);
    }

    @Override
    public final int hashCode() {
        // Hashes exactly the three fields that equals compares, and final keeps subclasses from
        // breaking that match.
        return Objects.hash(this.m_viewForeignKey, this.m_dimensions, this.m_measureName);
    }

}
