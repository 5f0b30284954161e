/*
 * Maps a row of hist_datasources to an entity that snapshots a datasource: its id, name,
 * repository URL, size, revision, remote query agent settings and certification state. JPA uses
 * property access because the Id annotation is on a getter, so columns come from the Column
 * annotations on getters, or from default names where a getter has none. DynamicInsert and
 * DynamicUpdate have Hibernate omit null columns from inserts and unchanged columns from updates.
 */
package com.elverel.model.auditing.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * Datasource snapshot saved as part of "historical events".
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "hist_datasources")
public class HistDatasource implements Serializable {

    // -- Fields ---------------------------------------------------------------------------------

    protected Integer m_id;
    /**
     * Plain integer column, not an association, so loading the snapshot loads no datasource
     * entity.
     */
    protected Integer m_datasourceId;
    protected String m_name;
    protected String m_repositoryUrl;
    protected Long m_size;
    protected String m_revision;
    protected Boolean m_usingRemoteQueryAgent;
    protected String m_remoteQueryAgentName;
    /**
     * These two fields are private while the rest are protected, so subclasses reach them only
     * through getIsCertified, getCertificationNote and their setters.
     */
    private Boolean m_isCertified;
    private String m_certificationNote;

    // -- Constructors ---------------------------------------------------------------------------

    public HistDatasource() {
    }

    // -- Accessors ------------------------------------------------------------------------------

    @Id
    @SequenceGenerator(name = "histDatasourceGen", sequenceName = "hist_datasources_id_seq")
    @GeneratedValue(generator = "histDatasourceGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        this.m_id = id;
    }

    @Column(name = "datasource_id")
    public Integer getDatasourceId() {
        return m_datasourceId;
    }

    public void setDatasourceId(Integer datasourceId) {
        this.m_datasourceId = datasourceId;
    }

    /**
     * No Column annotation, so this property gets the default column name; the same applies to
     * getSize and getRevision.
     */
    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        this.m_name = name;
    }

    @Column(name = "repository_url")
    public String getRepositoryUrl() {
        return m_repositoryUrl;
    }

    @Column(name = "remote_query_agent_name")
    public String getRemoteQueryAgentName() { return m_remoteQueryAgentName; }

    public void setRemoteQueryAgentName(String remoteQueryAgentName) { m_remoteQueryAgentName = remoteQueryAgentName; }

    @Column(name = "using_remote_query_agent")
    public Boolean isUsingRemoteQueryAgent() {
        return m_usingRemoteQueryAgent;
    }

    /**
     * Boxed Boolean, so a snapshot may hold no certification value at all. A null value leaves
     * is_certified out of the insert under DynamicInsert.
     */
    @Column(name = "is_certified")
    public Boolean getIsCertified() {
        return m_isCertified;
    }

    public void setIsCertified(Boolean isCertified) {
        this.m_isCertified = isCertified;
    }

    @Column(name = "certification_note")
    public String getCertificationNote() {
        return m_certificationNote;
    }

    public void setCertificationNote(String certificationNote) {
        this.m_certificationNote = certificationNote;
    }

    public void setUsingRemoteQueryAgent(Boolean usingRemoteQueryAgent) {
        this.m_usingRemoteQueryAgent = usingRemoteQueryAgent;
    }

    public void setRepositoryUrl(String repositoryUrl) {
        this.m_repositoryUrl = repositoryUrl;
    }

    /**
     * Long rather than Integer, so sizes above 2147483647 still fit.
     */
    public Long getSize() {
        return m_size;
    }

    public void setSize(Long size) {
        this.m_size = size;
    }

    public String getRevision() {
        return m_revision;
    }

    public void setRevision(String revision) {
        this.m_revision = revision;
    }
}
