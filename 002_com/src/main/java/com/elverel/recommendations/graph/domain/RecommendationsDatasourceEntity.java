/*
 * JPA entity for a row of recommendations.DATASOURCES. It holds the remote id, names, site,
 * last-published time and certification flag, and owns sets of connections and fields. The
 * connection and workbook links are kept on both sides: addConnection and setWorkbook also update
 * the other entity. The connection set loads eagerly. getConnections and getFields return
 * read-only views.
 */
package com.elverel.recommendations.graph.domain;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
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

@Entity
@Table(name = "DATASOURCES", schema = "recommendations")
public class RecommendationsDatasourceEntity implements Serializable {

    /**
     * Connections for this datasource.
     */
    @OneToMany(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER, mappedBy = "datasourceEntity")
    private final Set<RecommendationsConnectionEntity> connections = new HashSet<>();

    /**
     * Fields for this datasource.
     */
    @OneToMany(cascade = CascadeType.PERSIST, mappedBy = "datasourceEntity")
    private final Set<RecommendationsFieldEntity> fields = new HashSet<>();

    /**
     * Local key drawn one value at a time from the sequence; it stays 0 until persisted.
     */
    @Id
    @SequenceGenerator(name = "DatasourcesSeq", sequenceName = "recommendations.datasources_id_seq", allocationSize = 1)
    @GeneratedValue(generator = "DatasourcesSeq")
    @Column(name = "ID")
    private int id;

    /**
     * Remote datasource id, kept apart from the local id above.
     */
    @Column(name = "DATASOURCES_ID")
    private int remoteId;

    @Column(name = "REPOSITORY_URL")
    private String repositoryUrl;

    @Column(name = "NAME")
    private String name;

    @Column(name = "NAME_IN_TWB")
    private String nameInTwb;

    /**
     * Owning side of the workbook link, stored in REC_WORKBOOKS_ID.
     */
    @ManyToOne
    @JoinColumn(name = "REC_WORKBOOKS_ID")
    private RecommendationsWorkbookEntity workbook;

    @Column(name = "SITE_ID")
    private Integer siteId;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "last_published_at")
    private Date lastPublishedTime;

    @Column(name = "is_certified")
    private Boolean certified;

    /**
     * Adds a field to this datasource's fields.
     * @param fieldEntity the field to add to the collection
     */
    public void addField(RecommendationsFieldEntity fieldEntity) { fields.add(fieldEntity); }

    public Set<RecommendationsFieldEntity> getFields() { return Collections.unmodifiableSet(fields); }

    /**
     * To the other side (Connection Entity), this will set the connection's datasource to be this datasource entity.
     * @param connectionEntity Connection to add.
     */
    public void addConnection(RecommendationsConnectionEntity connectionEntity) {
        // This guard ends the mutual calls. addConnection(c) adds c and calls
        // c.setDatasource(this), which calls addConnection(c) again, which returns here. The
        // connection class does not override equals, so the check is by identity.
        if (connections.contains(connectionEntity)) {
            return;
        }

        connections.add(connectionEntity);
        connectionEntity.setDatasource(this);
    }

    @Override
    public int hashCode() {
        // Sums the two int hashes, for example id 3 and remoteId 7 give 10. name is left out,
        // which still keeps equal objects on equal hashes.
        return Objects.hashCode(id) + Objects.hashCode(remoteId);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RecommendationsDatasourceEntity)){
            return false;
        }

        RecommendationsDatasourceEntity otherDatasourceEntity = (RecommendationsDatasourceEntity)obj;
        // All three must match, so two unsaved entities (id 0) with the same remoteId and name are
        // equal.
        return Objects.equals(id, otherDatasourceEntity.id) &&
                Objects.equals(remoteId, otherDatasourceEntity.remoteId) &&
                Objects.equals(name, otherDatasourceEntity.name);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Appends each connection's own toString with no separator.
        connections.forEach(sb::append);
        return String.format("[DatasourceEntity id=%1$s name=%2$s connections=%3$s]", id, name, sb.toString()
        );
    }

    public int getRemoteId() {
        return remoteId;
    }

    /**
     * Returns the datasource id as an string
     *
     */
    public String getRemoteIdString() {
        // Decimal form of the remote id, for example 42 becomes "42".
        return Integer.toString(getRemoteId());
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameInTwb(){
        return nameInTwb;
    }

    public void setNameInTwb(String name) {
        this.nameInTwb = name;
    }

    public Set<RecommendationsConnectionEntity> getConnections() {
        return Collections.unmodifiableSet(connections);
    }

    public RecommendationsWorkbookEntity getWorkbook() {
        return workbook;
    }

    public void setWorkbook(RecommendationsWorkbookEntity workbookEntity) {
        // Sets this side and then registers with the workbook, so workbookEntity must be non-null.
        this.workbook = workbookEntity;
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

    public Date getLastPublishedTime() {
        return lastPublishedTime;
    }

    public void setLastPublishedTime(Date lastPublishedTime) {
        this.lastPublishedTime = lastPublishedTime;
    }

    /**
     * Returns a Boolean, which is null when the flag was never set.
     */
    public Boolean isCertified() {
        return certified;
    }

    public void setCertified(Boolean isCertified) {
        this.certified = isCertified;
    }
}
