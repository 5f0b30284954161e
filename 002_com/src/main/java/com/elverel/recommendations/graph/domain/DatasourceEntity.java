/*
 * Maps one datasource row with its fields, connections, owning workbook and publishing details.
 * Connections are fetched eagerly and linked both ways through addConnection. addField only
 * records the field on this side and relies on the field's own setter for the owning link.
 * Equality and hashing use only the generated id and the remote id.
 */
package com.elverel.recommendations.graph.domain;

import com.elverel.recommendations.graph.GraphParameters;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Represents a datasource together with its connections and fields.
 */
@Entity
@Table(name = "DATASOURCES", schema = GraphParameters.SCHEMA_NAME)
public class DatasourceEntity {

    // Foreign Keys.
    @OneToMany(cascade = CascadeType.PERSIST, mappedBy = "datasourceEntity")
    private final Set<FieldEntity> fields = new HashSet<>();

    /**
     * Fetched eagerly, so the connections load with the datasource and toString can list them
     * after the session closes.
     */
    @OneToMany(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER, mappedBy = "datasourceEntity")
    private final Set<ConnectionEntity> connections = new HashSet<>();

    // Primary Key.
    @Id
    @SequenceGenerator(name = "DatasourcesSeq",
                       sequenceName = "datasources_id_seq",
                       schema = GraphParameters.SCHEMA_NAME,
                       allocationSize = 1)
    @GeneratedValue(generator = "DatasourcesSeq")
    @Column(name = "ID")
    private int id;

    // Columns.

    @Column(name = "DATASOURCES_ID")
    private int remoteId;

    @Column(name = "REPOSITORY_URL")
    private String repositoryUrl;

    @Column(name = "NAME")
    private String name;

    @Column(name = "NAME_IN_TWB")
    private String nameInTwb;

    // The workbook that contains this datasource.
    @ManyToOne
    @JoinColumn(name = "REC_WORKBOOKS_ID")
    private WorkbookEntity workbook;

    /**
     * Nullable Integer; ConnectionEntity.getSiteId returns null when this field is null.
     */
    @Column(name = "SITE_ID")
    private Integer siteId;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "last_published_at")
    private Calendar lastPublishedTime;

    /**
     * Boxed, so isCertified can return null when the column holds no value.
     */
    @Column(name = "is_certified")
    private Boolean certified;

    public DatasourceEntity() {}

    /**
     * Adds to this side only; the field's setDatasourceEntity sets the owning reference and then
     * calls here. A field that is already present is ignored by the set under its identity
     * equality.
     */
    public void addField(FieldEntity fieldEntity) {
        this.fields.add(fieldEntity);
    }

    public Set<FieldEntity> getFields() {
        return Collections.unmodifiableSet(this.fields);
    }

    public void addConnection(ConnectionEntity connectionEntity) {
        // Returns early for a connection already held; this check ends the cycle with
        // ConnectionEntity.setDatasource, which calls back here after setting its reference.
        if (connections.contains(connectionEntity)) return;
        connections.add(connectionEntity);
        connectionEntity.setDatasource(this);
    }

    // Return a hash of the important identifying parts of the object.
    @Override
    public int hashCode() {
        // Both ints box to Integer, whose hash is the value itself, so id 4 and remote id 10 hash
        // to 14.
        return Objects.hashCode(this.id) + Objects.hashCode(this.remoteId);
    }

    @Override
    public boolean equals(final Object obj) {
        // This also rejects null, since instanceof is false for null.
        if (!(obj instanceof DatasourceEntity)) {
            return false;
        }

        final DatasourceEntity otherDatasourceEntity = (DatasourceEntity)obj;
        // Only id and remoteId count, so two unsaved instances, which both have id 0, are equal
        // whenever their remote ids match.
        return Objects.equals(this.id, otherDatasourceEntity.id) &&
               Objects.equals(this.remoteId, otherDatasourceEntity.remoteId);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Appends each connection's toString with no separator, as in "[id=1, server=a, port=0,
        // db=b][id=2, ...]"; the set's order is not fixed.
        connections.forEach(sb::append);
        return String.format("[DatasourceEntity id=%1$s name=%2$s connections=%3$s]", id, name, sb.toString());
    }

    public int getRemoteId() {
        return this.remoteId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public String getRemoteIdString() {
        // Remote id as decimal text, so 42 gives "42".
        return Integer.toString(this.getRemoteId());
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameInTwb() {
        return this.nameInTwb;
    }

    public void setNameInTwb(String name) {
        this.nameInTwb = name;
    }

    public Set<ConnectionEntity> getConnections() {
        // Wrap a collection with unmodifiableSet, so the underlying data structure can't be messed with.
        return Collections.unmodifiableSet(this.connections);
    }

    public WorkbookEntity getWorkbook() {
        return workbook;
    }

    // Set the WorkbookEntity and call the workbook's addDatasource method to expose the relationship
    public void setWorkbook(WorkbookEntity workbookEntity) {
        // Requires a non-null workbook, because it is dereferenced next; the workbook's
        // addDatasource is then told about this datasource.
        workbook = workbookEntity;
        workbookEntity.addDatasource(this);
    }

    public String getRepositoryUrl() {
        return repositoryUrl;
    }

    public void setRepositoryUrl(String repositoryUrl) {
        this.repositoryUrl = repositoryUrl;
    }

    public Integer getSiteId() {
        return siteId;
    }

    public void setSiteId(Integer siteId) {
        this.siteId = siteId;
    }

    public Calendar getLastPublishedTime() {
        return lastPublishedTime;
    }

    public void setLastPublishedTime(Calendar lastPublishedTime) {
        this.lastPublishedTime = lastPublishedTime;
    }

    public Boolean isCertified() {
        return certified;
    }

    public void setCertified(Boolean isCertified) {
        this.certified = isCertified;
    }

}
