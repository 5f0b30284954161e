/*
 * Identifies a physical table by qualified name, caption, database name and schema name, as a JSON
 * document that also implements ITablePhysicalSource. It can be filled field by field through
 * setters, starting from all nulls with the no-argument constructor. It can also be filled in one
 * step from TableParams, which copies that object's four physical values. equals and hashCode
 * compare all four strings and treat two nulls as equal.
 */
package com.elverel.domain.content.publishedconnections.entity.doc;

import com.elverel.domain.content.publishedconnections.TableParams;

import java.util.Objects;

public class TablePhysicalIdentifier extends JsonDocument implements ITablePhysicalSource {
    private String m_qualifiedName;
    private String m_caption;
    private String m_databaseName;
    private String m_schemaName;

    public TablePhysicalIdentifier() {
    }

    /**
     * Reads each physical value from tableParams in field order; a null tableParams throws
     * NullPointerException on the first getter call.
     */
    public TablePhysicalIdentifier(TableParams tableParams) {
        m_qualifiedName = tableParams.getPhysicalQualifiedName();
        m_caption = tableParams.getPhysicalCaption();
        m_databaseName = tableParams.getPhysicalDatabaseName();
        m_schemaName = tableParams.getPhysicalSchemaName();
    }

    public String getQualifiedName() {
        return m_qualifiedName;
    }

    public void setQualifiedName(String qualifiedName) {
        m_qualifiedName = qualifiedName;
    }

    public String getCaption() {
        return m_caption;
    }

    public void setCaption(String caption) {
        m_caption = caption;
    }

    public String getDatabaseName() {
        return m_databaseName;
    }

    public void setDatabaseName(String databaseName) {
        m_databaseName = databaseName;
    }

    public String getSchemaName() {
        return m_schemaName;
    }

    public void setSchemaName(String schemaName) {
        m_schemaName = schemaName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Matching on the exact class means a subclass instance never equals an instance of this
        // class, even with identical fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TablePhysicalIdentifier that = (TablePhysicalIdentifier) o;
        // All four fields take part; two identifiers with the same qualified name but different
        // captions are not equal.
        return Objects.equals(m_qualifiedName, that.m_qualifiedName) &&
                Objects.equals(m_caption, that.m_caption) &&
                Objects.equals(m_databaseName, that.m_databaseName) &&
                Objects.equals(m_schemaName, that.m_schemaName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_qualifiedName, m_caption, m_databaseName, m_schemaName);
    }

    @Override
    public String toString() {
        // Each value is quoted, so a null prints as schemaName='null' and looks the same as the
        // literal string "null".
        return "TablePhysicalIdentifier{" +
                "qualifiedName='" + m_qualifiedName + '\'' +
                ", caption='" + m_caption + '\'' +
                ", databaseName='" + m_databaseName + '\'' +
                ", schemaName='" + m_schemaName + '\'' +
                '}';
    }
}
