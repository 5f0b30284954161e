/*
 * Maps a row of materialize_views_job_sos_directory, which records a directory id string with a
 * save time for a workbook id and revision, plus an optional site. The id comes from
 * materialize_views_job_sos_directory_id_seq and is boxed, so it stays null until Hibernate
 * assigns it on persist. The mapping annotations are on the getters, so Hibernate goes through the
 * accessors.
 */
package com.elverel.domain.materializedviews.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "materialize_views_job_sos_directory")
public class MaterializeViewJobSosDirectoryEntity implements Serializable {

    private Integer m_id;
    private int m_workbookId;
    private String m_materializedQueryDirectorySosId;
    private String m_workbookRevision;
    /**
     * This field is boxed, unlike the workbook id. Left null, it is dropped from the INSERT under
     * dynamic insert, while the int workbook id is always written, as 0 if never set.
     */
    private Integer m_siteId;
    private Date   m_savedAt;

    @Id
    @SequenceGenerator(
        name = "materializeViewJobSosDirectoryIDGen",
        sequenceName = "materialize_views_job_sos_directory_id_seq")
    @GeneratedValue(generator = "materializeViewJobSosDirectoryIDGen")
    public Integer getId() {
        return m_id;
    }

    /**
     * This setter is package-private, so code outside this package cannot assign the id. Hibernate
     * still reaches it by reflection when it fills in the generated value.
     */
    void setId(Integer id) {
        m_id = id;
    }

    @Column(name = "workbook_id")
    public int getWorkbookId() {
        return m_workbookId;
    }

    public void setWorkbookId(int wId) {
        m_workbookId = wId;
    }

    @Column(name = "materialized_query_directory_sos_id")
    public String getMaterializedQueryDirectorySosId() {
        return m_materializedQueryDirectorySosId;
    }

    public void setMaterializedQueryDirectorySosId(String materializedQueryDirectorySosId) {
        m_materializedQueryDirectorySosId = materializedQueryDirectorySosId;
    }

    @Column(name = "workbook_revision")
    public String getWorkbookRevision() {
        return m_workbookRevision;
    }

    public void setWorkbookRevision(String revision) {
        m_workbookRevision = revision;
    }

    @Column(name = "site_id")
    public Integer getSiteId() {
        return m_siteId;
    }

    public void setSiteId(Integer siteId) {
        m_siteId = siteId;
    }

    @Column(name = "saved_at")
    public Date getSavedAt() {
        return m_savedAt;
    }

    public void setSavedAt(Date savedAt) {
        m_savedAt = savedAt;
    }
}
