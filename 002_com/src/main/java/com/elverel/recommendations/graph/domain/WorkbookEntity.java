/*
 * Maps a row of recommendations.WORKBOOKS and holds its datasources and worksheets in memory. The
 * children hold the foreign keys (mappedBy), so the add methods both store the child and set its
 * back-reference, and PERSIST cascades newly added children when the workbook is saved. Getters
 * return read-only views, leaving the add methods as the only way to change the collections.
 * Equality rests on the generated id and remoteId alone.
 */
package com.elverel.recommendations.graph.domain;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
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
@Table(name = "WORKBOOKS", schema = "recommendations")
public class WorkbookEntity {
    @Id
    @SequenceGenerator(name = "WorkbooksSeq", sequenceName = "workbooks_id_seq",
            schema = "recommendations", allocationSize = 1)
    @GeneratedValue(generator = "WorkbooksSeq")
    @Column(name = "ID")
    private int id;

    /**
     * Starts as an empty string, so name is null only after an explicit setName(null).
     */
    @Column(name = "NAME")
    private String name = "";

    @Column(name = "WORKBOOKS_ID")
    private int remoteId;
    @Column(name = "SITE_ID")
    private int siteId;
    @Column(name = "last_published_at")
    @Temporal(TemporalType.TIMESTAMP)
    private Calendar lastPublishedTime;

    /**
     * Membership in this HashSet depends on DatasourceEntity's own equals and hashCode.
     */
    @OneToMany(cascade = CascadeType.PERSIST, mappedBy = "workbook")
    private final Set<DatasourceEntity> datasources = new HashSet<>();

    @OneToMany(cascade = CascadeType.PERSIST, mappedBy = "workbook")
    private final List<WorksheetEntity> worksheets = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns early when the datasource is already present, so setWorkbook is not called a second
     * time for it.
     */
    public void addDatasource(DatasourceEntity datasourceEntity) {
        if (datasources.contains(datasourceEntity)) {
            return;
        }

        datasources.add(datasourceEntity);
        datasourceEntity.setWorkbook(this);
    }

    public Collection<DatasourceEntity> getDatasources() {
        return Collections.unmodifiableSet(datasources);
    }

    /**
     * WorksheetEntity.setWorkbook calls back into this method; the contains check, which compares
     * identity because WorksheetEntity overrides no equals, makes that second call return and ends
     * the recursion.
     */
    public void addWorksheet(WorksheetEntity worksheetEntity) {
        if (worksheets.contains(worksheetEntity)) {
            return;
        }

        worksheets.add(worksheetEntity);
        worksheetEntity.setWorkbook(this);
    }

    public List<WorksheetEntity> getWorksheets() {
        return Collections.unmodifiableList(worksheets);
    }

    /**
     * Integer hashes equal their values, so id 0 and remoteId 7 give 7; id stays 0 until the
     * sequence assigns it.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(id) + Objects.hashCode(remoteId);
    }

    /**
     * Name, site and publish time are ignored; two unsaved workbooks with the same remoteId
     * compare equal because both ids are still 0.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof WorkbookEntity)) {
            return false;
        }

        WorkbookEntity otherWorkbookEntity = (WorkbookEntity) obj;
        return Objects.equals(id, otherWorkbookEntity.id)
                && Objects.equals(remoteId, otherWorkbookEntity.remoteId);
    }

    @Override
    public String toString() {
        return "WorkbookEntity{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", remoteId='" + remoteId + '\'' +
                '}';
    }

    public int getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public Calendar getLastPublishedTime() { return lastPublishedTime; }

    public void setLastPublishedTime(Calendar lastPublishedTime) {
        this.lastPublishedTime = lastPublishedTime;
    }
}
