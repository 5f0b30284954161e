package com.elverel.domain.content.flows.drafts.entity;

import com.elverel.core.entity.BaseEntity;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.IAuthorizable;
import com.elverel.domain.content.flows.FlowKind;
import com.elverel.domain.publishing.IEncryptableSiteResourceWithExtracts;
import com.elverel.domain.publishing.IPublishedResource;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Generated;
import org.hibernate.annotations.GenerationTime;
import org.hibernate.annotations.Type;

/**
 * A flow draft.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "flow_drafts")
public class FlowDraftEntity extends BaseEntity
                                  implements IAuthorizable, IEncryptableSiteResourceWithExtracts,
                                             Serializable
{
    private Integer m_id;
    private UUID m_luid;
    private int m_ownerId;
    private Integer m_flowId;
    private int m_siteId;
    private Integer m_projectId;
    private String m_draftName;
    private String m_documentDataId;
    private String m_packagedFilesDataId;
    private int m_contentVersion;
    private Date m_lastForceUpdatedAt;
    private long m_documentFileSize;
    private long m_packagedFilesSize;
    private Integer m_flowContentVersion;
    private boolean m_isVirtualDraft;
    private int m_lockVersion;
    private boolean m_dataEngineExtracts;
    private String m_encryptionKey;
    private Integer m_extractEncryptionState;
    private Date m_publishedAt;

    /**
     * The ID of the last session on this draft.
     */
    private String m_lastSessionId;

    /**
     * Indicates if the Flow is hidden when viewed.
     */
    private boolean m_isHidden;
    private FlowKind m_flowKind = FlowKind.CLASSIC;

    @PrePersist
    protected void onCreateFlowDraftEntity() {
        m_lastForceUpdatedAt = new java.util.Date();
    }


    @Override
    @SequenceGenerator(name="FlowDraftIdGenerator", sequenceName="flow_drafts_id_seq")
    @Id
    @GeneratedValue(generator="FlowDraftIdGenerator")
    @Column(name="id", updatable=false, nullable=false)
    public Integer getId()
    {
        return m_id;
    }

    @Override
    @Transient
    public IPublishedResource.Type getResourceType() {
        return IPublishedResource.Type.FlowDraft;
    }

    public void setId(int id)
    {
        m_id = id;
    }


    /**
     * @see #getLuidUUID()
     */
    @Transient
    public String getLuid() {
        return getLuidUUID().toString();
    }

    /**
     * @see #getLuidUUID()
     */
    @Transient
    public void setLuid(String luid) {
        setLuidUUID(UUID.fromString(luid));
    }

    @Type(type="pg-uuid")
    @Generated(GenerationTime.INSERT)
    @Column(name = "luid")
    private UUID getLuidUUID()
    {
        return m_luid;
    }

    public void setLuidUUID(UUID luid)
    {
        m_luid = luid;
    }

    @Column(name="owner_id")
    public Integer getOwnerId() {
        return m_ownerId;
    }

    public void setOwnerId(int ownerId) {
        m_ownerId = ownerId;
    }

    @Column(name="flow_id")
    public Integer getFlowId() {
        return m_flowId;
    }

    public void setFlowId(Integer flowId) {
        m_flowId = flowId;
    }

    @Override
    @Column(name="site_id")
    public Integer getSiteId() {
        return m_siteId;
    }

    public void setSiteId(int siteId) {
        m_siteId = siteId;
    }

    @Column(name="project_id")
    public Integer getProjectId() {
        return m_projectId;
    }

    public void setProjectId(Integer projectId) {
        m_projectId = projectId;
    }

    @Override
    @Column(name="name")
    public String getName()
    {
        return m_draftName;
    }

    public void setName(String draftName)
    {
        m_draftName = draftName;
    }

    @Column(name="document_data_id")
    public String getDocumentDataId() {
        return m_documentDataId;
    }

    public void setDocumentDataId(String documentDataId) {
        m_documentDataId = documentDataId;
    }

    @Column(name="packaged_files_data_id")
    public String getPackagedFilesDataId() {
        return m_packagedFilesDataId;
    }

    public void setPackagedFilesDataId(String packagedFilesDataId) {
        m_packagedFilesDataId = packagedFilesDataId;
    }

    @Column(name="content_version")
    public int getContentVersion() {
        return m_contentVersion;
    }

    public void setContentVersion(int contentVersion) {
        m_contentVersion = contentVersion;
    }

    @Column(name="last_force_updated_at")
    public Date getLastForceUpdatedAt() {
        return m_lastForceUpdatedAt;
    }

    public void setLastForceUpdatedAt(Date lastForceUpdatedAt) {
        m_lastForceUpdatedAt = lastForceUpdatedAt;
    }

    @Column(name="document_file_size")
    public long getDocumentFileSize() {
        return m_documentFileSize;
    }

    public void setDocumentFileSize(long documentFileSize) {
        m_documentFileSize = documentFileSize;
    }

    @Column(name="packaged_files_size")
    public long getPackagedFilesSize() {
        return m_packagedFilesSize;
    }

    public void setPackagedFilesSize(long packagedFilesSize) {
        m_packagedFilesSize = packagedFilesSize;
    }

    @Column(name="flow_content_version")
    public Integer getFlowContentVersion() {
        return m_flowContentVersion;
    }

    public void setFlowContentVersion(Integer flowContentVersion) {
        m_flowContentVersion = flowContentVersion;
    }

    @Column(name="is_virtual_draft")
    public boolean getIsVirtualDraft() {
        return m_isVirtualDraft;
    }

    public void setIsVirtualDraft(boolean isVirtualDraft) {
        m_isVirtualDraft = isVirtualDraft;
    }

    @Column(name="published_at")
    public Date getPublishedAt() {
        return m_publishedAt;
    }

    public void setPublishedAt(Date publishedAt) {
        m_publishedAt = publishedAt;
    }

    @Column(name = "encryption_key")
    public String getEncryptionKeyId() {
        return m_encryptionKey;
    }

    public void setEncryptionKeyId(String encryptionKey) {
        m_encryptionKey = encryptionKey;
    }

    @Override
    @Column(name = "data_engine_extracts")
    public Boolean getDataEngineExtracts() {
        return m_dataEngineExtracts;
    }

    public void setDataEngineExtracts(Boolean dataEngineExtracts) {
        m_dataEngineExtracts = Boolean.TRUE.equals(dataEngineExtracts);
    }

    @Override
    @Column(name = "extract_encryption_state")
    public Integer getExtractEncryptionState() {
        return m_extractEncryptionState;
    }

    @Override
    public void setExtractEncryptionState(Integer extractEncryptionState) {
        m_extractEncryptionState = extractEncryptionState;
    }


    @Version
    @Column(name="lock_version")
    public int getLockVersion()
    {
        return m_lockVersion;
    }

    @SuppressWarnings("unused")
    protected void setLockVersion(int lockVersion)
    {
        m_lockVersion = lockVersion;
    }

    @Column(name = "last_session_id")
    public String getLastSessionId()
    {
        return m_lastSessionId;
    }

    /**
     * Sets the session id for this flow draft.
     *
     * @param sessionId The ID of the session.
     */
    public void setLastSessionId(String sessionId)
    {
        m_lastSessionId = sessionId;
    }

    /**
     * @return if this flow draft has a recorded session.
     */
    @Transient
    public boolean hasOpenSessions()
    {
        return m_lastSessionId != null;
    }

    @Transient
    public AuthorizableType getAuthorizableType() {
        return AuthorizableType.FlowDraft;
    }

    @Transient
    public String getAuthorizableLuid() {
        return getLuid();
    }

    @Column(name = "hidden")
    public boolean getHidden() { return m_isHidden; }

    @Column(name = "hidden")
    public void setHidden(boolean hidden) { m_isHidden = hidden; }
    
    @Enumerated(EnumType.STRING)
    @Column(name="kind")
    public FlowKind getKind() { return m_flowKind; }

    public void setKind(FlowKind kind) { m_flowKind = kind; }
}
