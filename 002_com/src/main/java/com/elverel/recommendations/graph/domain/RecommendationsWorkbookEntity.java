/*
 * JPA entity for a row of WORKBOOKS, the root that holds datasources and worksheets. Both child
 * collections are saved by cascade when the workbook is persisted. The add methods and each
 * child's setWorkbook call each other; adding to the collection before the call back lets the
 * contains check end the loop. Equality and hash use the generated id together with remoteId, and
 * the entity also keeps a site id and a last-published timestamp.
 */
package com.elverel.recommendations.graph.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "WORKBOOKS", schema = RecommendationsSchema.NAME)
public class RecommendationsWorkbookEntity implements Serializable {

    /**
     * The datasource's workbook field owns the foreign key, so a datasource is linked in the
     * database only through that field.
     */
    @OneToMany(cascade = CascadeType.PERSIST, mappedBy = "workbook")
    private final Set<RecommendationsDatasourceEntity> datasources = new HashSet<>();

    /**
     * A List keeps worksheets in insertion order; duplicates are kept out only by the contains
     * check in addWorksheet, which compares by identity because the worksheet does not override
     * equals.
     */
    @OneToMany(cascade = CascadeType.PERSIST, mappedBy = "workbook")
    private final List<RecommendationsWorksheetEntity> worksheets = new ArrayList<>();

    @Id
    @SequenceGenerator(name = "WorkbooksSeq", sequenceName = RecommendationsSchema.NAME + ".workbooks_id_seq", allocationSize = 1)
    @GeneratedValue(generator = "WorkbooksSeq")
    @Column(name = "ID")
    private int id;

    /**
     * Starts non-null, so getName and toString give a name even for a new entity.
     */
    @Column(name = "NAME")
    private String name = "";

    /**
     * remoteId is stored in WORKBOOKS_ID and is separate from the generated primary key; it is 0
     * until set.
     */
    @Column(name = "WORKBOOKS_ID")
    private int remoteId;

    @Column(name = "SITE_ID")
    private int siteId;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "last_published_at")
    private Date lastPublishedTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The datasource is added before setWorkbook is called, so a call back from that setter finds
     * it already present and returns.
     */
    public void addDatasource(RecommendationsDatasourceEntity datasourceEntity) {
        if (datasources.contains(datasourceEntity)) {
            return;
        }
        datasources.add(datasourceEntity);
        datasourceEntity.setWorkbook(this);
    }

    public Collection<RecommendationsDatasourceEntity> getDatasources() {
        return Collections.unmodifiableSet(datasources);
    }

    /**
     * Trace for a new worksheet w: w is added, then w.setWorkbook(this) calls back here, and
     * contains returns true.
     */
    public void addWorksheet(RecommendationsWorksheetEntity worksheetEntity) {
        if (worksheets.contains(worksheetEntity)) {
            return;
        }
        worksheets.add(worksheetEntity);
        worksheetEntity.setWorkbook(this);
    }

    public List<RecommendationsWorksheetEntity> getWorksheets() {
        return Collections.unmodifiableList(worksheets);
    }

    /**
     * Boxed Integer hashes equal their values, so the result is id + remoteId; for example, id 0
     * and remoteId 42 give 42. id changes from 0 when the workbook is persisted, and the hash
     * changes with it.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(this.id) + Objects.hashCode(this.remoteId);
    }

    /**
     * Null fails instanceof and gives false. Two unsaved workbooks (id 0) with the same remoteId
     * compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RecommendationsWorkbookEntity)) {
            return false;
        }

        RecommendationsWorkbookEntity otherWorkbookEntity = (RecommendationsWorkbookEntity) obj;

        return Objects.equals(this.id, otherWorkbookEntity.id) &&
                Objects.equals(this.remoteId, otherWorkbookEntity.remoteId);
    }

    /**
     * Leaves out both collections, so printing does not walk the related entities.
     */
    @Override
    public String toString() {
        return "WorkbookEntity{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", remoteId='" + remoteId + '\'' +
                '}';
    }

    public int getRemoteId() {
        return this.remoteId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public int getSiteId() {
        return this.siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    /**
     * Returns the stored Date object itself, so changing it changes this entity.
     */
    public Date getLastPublishedTime() {
        return this.lastPublishedTime;
    }

    public void setLastPublishedTime(Date lastPublishedTime) {
        this.lastPublishedTime = lastPublishedTime;
    }
}
