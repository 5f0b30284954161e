/*
 * Maps one row of flow_versions, a numbered, published snapshot of a Flow stored under a content
 * key, together with its size, publisher, site and extract encryption details. The four-argument
 * constructor fills most fields from the parent Flow at publish time. Hibernate uses the
 * no-argument constructor and then fills the fields through the annotated getters and setters. The
 * class also serves the resource-version and encryptable-resource interfaces, reporting
 * FlowVersion as its type and the parent flow's id and name as its content id and name.
 */
package com.elverel.domain.content.flows.entity;

import com.elverel.domain.content.IResourceVersion;
import com.elverel.domain.publishing.IEncryptableSiteResourceWithExtracts;
import com.elverel.domain.publishing.IPublishedResource;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "flow_versions")
public class FlowVersion implements Serializable, IResourceVersion, IEncryptableSiteResourceWithExtracts {

    /**
     * Several fields are primitives behind wrapper-typed accessors. The getters box them, and the
     * Integer and Long setters unbox, so passing null to setId, setPublisherId, setVersionNumber
     * or setSize throws NullPointerException.
     */
    int m_id;
    int m_siteId;
    Flow m_flow;
    int m_publisherId;
    int m_versionNumber;
    Date m_publishedAt;
    long m_size;
    String m_contentKey;
    String m_sosType;
    private String m_encryptionKeyId;
    private Integer m_extractEncryptionState;
    private Boolean m_dataEngineExtracts;

    public FlowVersion() {
    }

    /**
     * The flow must be non-null and already carry its site id, owner id and updated time, because
     * these become the site, publisher and publish time. The sosType, encryption key id and
     * extract fields stay null.
     */
    public FlowVersion(Flow flow, int versionNumber, String contentKey, long size) {
        m_siteId = flow.getSiteId();
        m_flow = flow;
        m_publisherId = flow.getOwnerId();
        m_versionNumber = versionNumber;
        m_publishedAt = flow.getUpdatedAt();
        m_size = size;
        m_contentKey = contentKey;
    }

    @Override
    @Id
    @SequenceGenerator(name = "FlowVersionGenerator", sequenceName = "flow_versions_id_seq")
    @GeneratedValue(generator = "FlowVersionGenerator")
    public Integer getId() {
        return m_id;
    }

    @Override
    @Transient
    public String getName() {
        // Returns null when no flow is set, unlike getContentId, which dereferences getFlow() and
        // throws NullPointerException in that case.
        return m_flow == null ? null : m_flow.getName();
    }

    @Override
    @Transient
    public IPublishedResource.Type getResourceType() {
        return IPublishedResource.Type.FlowVersion;
    }

    public void setId(Integer id) {
        m_id = id;
    }

    @Override
    @Column(name = "site_id")
    public Integer getSiteId() {
        return m_siteId;
    }

    @Override
    @Transient
    public Integer getContentId() {
        return getFlow().getId();
    }

    public void setSiteId(int siteId) {
        m_siteId = siteId;
    }

    /**
     * Setting optional = false together with nullable = false means a version cannot be saved
     * without its parent flow.
     */
    @ManyToOne(optional = false)
    @JoinColumn(name = "flow_id", nullable = false)
    public Flow getFlow() {
        return m_flow;
    }

    public void setFlow(Flow flow) {
        m_flow = flow;
    }

    @Column(name = "publisher_id")
    public Integer getPublisherId() {
        return m_publisherId;
    }

    public void setPublisherId(Integer publisherId) {
        m_publisherId = publisherId;
    }

    @Override
    @Column(name = "version_number")
    public Integer getVersionNumber() {
        return m_versionNumber;
    }

    public void setVersionNumber(Integer versionNumber) {
        m_versionNumber = versionNumber;
    }

    @Column(name = "published_at")
    public Date getPublishedAt() {
        return m_publishedAt;
    }

    public void setPublishedAt(Date publishedAt) {
        m_publishedAt = publishedAt;
    }

    @Column(name = "size")
    public Long getSize() {
        return m_size;
    }

    public void setSize(Long size) {
        m_size = size;
    }

    @Override
    @Column(name = "content_key")
    public String getContentKey() {
        return m_contentKey;
    }

    @Override
    @Column(name = "sos_type")
    public String getSosType() {
        return m_sosType;
    }

    public void setSosType(String sosType) {
        m_sosType = sosType;
    }

    @Transient
    public boolean isContentDeleted() {
        return m_contentKey == null;
    }

    @Transient
    public boolean isCurrentVersion() {
      return false;
    }

    public void setContentKey(String contentKey) {
        m_contentKey = contentKey;
    }

    public void setEncryptionKeyId(String keyId) {
        m_encryptionKeyId = keyId;
    }

    @Column(name = "encryption_key_id")
    public String getEncryptionKeyId() {
        return m_encryptionKeyId;
    }

    @Override
    @Column(name = "data_engine_extracts")
    public Boolean getDataEngineExtracts() {
        return m_dataEngineExtracts;
    }

    public void setDataEngineExtracts(Boolean hasExtracts) {
        m_dataEngineExtracts = hasExtracts;
    }

    @Override
    @Column(name = "extract_encryption_state")
    public Integer getExtractEncryptionState() {
        return m_extractEncryptionState;
    }

    @Override
    public void setExtractEncryptionState(Integer newFlowEncryptionState) {
        m_extractEncryptionState = newFlowEncryptionState;
    }
}
