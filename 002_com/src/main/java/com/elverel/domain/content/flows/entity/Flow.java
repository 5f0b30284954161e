/*
 * Hibernate entity for a row of the flows table, exposing a published flow through the
 * site-resource, publishing, encryption and authorization interfaces it implements. The column
 * mappings sit on the getters, so Hibernate reads and writes every column through these accessors,
 * including the private ones. Fields that are primitives but are returned through wrapper-typed
 * getters (id, site, content version, size) never yield null, while the wrapper-typed fields can.
 * The luid is held as a UUID behind a private getter and reaches callers only as a string. The
 * embedded text and its asset key are read and written together as one EncryptedAttribute.
 */
package com.elverel.domain.content.flows.entity;

import com.elverel.core.entity.BaseEntity;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.IAuthorizable;
import com.elverel.domain.content.flows.FlowKind;
import com.elverel.domain.publishing.IEncryptableSiteResourceWithExtracts;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name="flows")
public class Flow extends BaseEntity
        implements IEncryptableSiteResourceWithExtracts, IPublishedResource, Serializable, IAuthorizable
{
    /**
     * Primitive, so getId autoboxes it and a Flow that has not been assigned an id reports 0
     * rather than null.
     */
    private int m_id;
    private String m_name;
    private String m_description;
    private UUID m_luid;
    private Integer m_ownerId;
    private Integer m_projectId;
    private int m_siteId;
    private String m_dataId;
    private String m_reducedDataId;
    private String m_embedded;
    private Integer m_assetKeyId;
    private long m_size;
    private int m_contentVersion;
    private String m_documentVersion;
    private String m_fileType;
    private Date m_lastPublishedAt;
    private String m_graphImageId;
    private String m_thumbnailId;
    private String m_encryptionKeyId;
    private Integer m_extractEncryptionState;
    /**
     * A Boolean rather than a primitive flag, so the setter stores null as given and the getter
     * can return it.
     */
    private Boolean m_dataEngineExtracts;
    private boolean m_isHidden;
    /**
     * New instances start as CLASSIC. When a row is loaded, Hibernate overwrites this through
     * setKind.
     */
    private FlowKind m_flowKind = FlowKind.CLASSIC;

    @SequenceGenerator(name="FlowIdGenerator", sequenceName="flows_id_seq")
    @Id
    @GeneratedValue(generator="FlowIdGenerator")
    @Override
    public Integer getId()
    {
        return m_id;
    }

    public void setId(int id)
    {
        m_id = id;
    }

    @Override
    @Column(name="name")
    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    @Override
    @Transient
    public String getRepositoryUrl() {
        // The repository URL is the luid string, so it fails in the same way as getLuid when no
        // luid is set.
        return getLuid();
    }

    @Column(name="description")
    public String getDescription()
    {
        return m_description;
    }

    public void setDescription(String description)
    {
        m_description = description;
    }

    @Override
    @Column(name="owner_id")
    public Integer getOwnerId() {
        return m_ownerId;
    }

    public void setOwnerId(Integer ownerId) {
        m_ownerId = ownerId;
    }

    @Override
    @Column(name="project_id")
    @Deprecated
    public Integer getProjectId() {
        return m_projectId;
    }

    public void setProjectId(Integer projectId) {
        m_projectId = projectId;
    }

    @Override
    @Column(name = "data_id")
    public String getDataId()
    {
        return m_dataId;
    }

    @Override
    public void setDataId(final String dataId)
    {
        m_dataId = dataId;
    }

    /**
     * Repository-backed extract ids are not supported: null is accepted and ignored, while any
     * non-null id throws UnsupportedOperationException.
     */
    @Override
    public void setRepositoryExtractDataId(final Long repositoryId) {
        if (repositoryId != null) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Always null, since the matching setter never stores a value.
     */
    @Override
    @Transient
    public Long getRepositoryExtractDataId() {
        return null;
    }

    @Override
    public void setReducedDataId(String reducedDataId)
    {
        m_reducedDataId = reducedDataId;
    }

    @Override
    @Column(name="reduced_data_id")
    public String getReducedDataId()
    {
        return m_reducedDataId;
    }

    @Override
    @Column(name="site_id")
    public Integer getSiteId()
    {
        return m_siteId;
    }

    public void setSiteId(int siteId)
    {
        m_siteId = siteId;
    }

    /**
     * Throws NullPointerException when no luid has been set, because toString is called on the
     * null UUID.
     */
    @Transient
    public String getAuthorizableLuid() {
        return getLuidUUID().toString();
    }

    /**
     * @see #getLuidUUID()
     */
    @Transient
    public String getLuid()
    {
        return getLuidUUID().toString();
    }

    /**
     * @see #getLuidUUID()
     */
    @Transient
    public void setLuid(String luid)
    {
        // UUID.fromString throws IllegalArgumentException on text that is not a UUID, so a
        // malformed luid never reaches the field.
        setLuidUUID(UUID.fromString(luid));
    }

    /**
     * Private, so the raw UUID stays internal while Hibernate still maps it to the luid column
     * with the pg-uuid type. Callers go through getLuid and setLuid instead.
     */
    @org.hibernate.annotations.Type(type="pg-uuid")
    @Column(name = "luid")
    private UUID getLuidUUID()
    {
        return m_luid;
    }

    public void setLuidUUID(UUID luid)
    {
        m_luid = luid;
    }

    @Override
    @Transient
    public IPublishedResource.Type getResourceType()
    {
        return IPublishedResource.Type.Flow;
    }

    @Override
    @Transient
    public String getSosType()
    {
        return "flow";
    }

    @Override
    @Transient
    public String getReducedSosType()
    {
        return "flow_data";
    }

    /**
     * Same rule as the extract id: null is a no-op, and any non-null repository id throws
     * UnsupportedOperationException. The getter below therefore always returns null.
     */
    @Override
    public void setRepositoryDataId(final Long repositoryDataId)
    {
        if (repositoryDataId != null) {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    @Transient
    public Long getRepositoryDataId()
    {
        return null;
    }

    /**
     * Builds a new EncryptedAttribute from the two stored columns on each call. Changing the
     * returned object leaves this entity unchanged; write through setEmbeddedAndAssetKey instead.
     */
    @Override
    @Transient
    public EncryptedAttribute getEmbeddedAndAssetKey() {
        return new EncryptedAttribute(getAssetKeyId(), getEmbedded());
    }

    /**
     * Null clears both the embedded text and its asset key. Otherwise both are taken from the
     * attribute, so the two columns are always updated as a pair.
     */
    @Override
    public void setEmbeddedAndAssetKey(EncryptedAttribute encryptedAttribute) {
        if (encryptedAttribute == null) {
            setEmbedded(null);
            setAssetKeyId(null);
        } else {
            setEmbedded(encryptedAttribute.getEncryptedText());
            setAssetKeyId(encryptedAttribute.getAssetKeyId());
        }
    }

    /**
     * Private, together with setAssetKeyId, so callers can change the pair only through
     * setEmbeddedAndAssetKey. Hibernate still uses it when loading a row.
     */
    private void setEmbedded(String embedded) {
        m_embedded = embedded;
    }

    @Column(name = "embedded")
    public String getEmbedded() {
        return m_embedded;
    }

    private void setAssetKeyId(Integer assetKeyId) {
        m_assetKeyId = assetKeyId;
    }

    @Column(name = "asset_key_id")
    public Integer getAssetKeyId() {
        return m_assetKeyId;
    }

    /**
     * Boxes the primitive field, so the result is never null and defaults to 0. getRevision relies
     * on this when it calls toString.
     */
    @Override
    @Column(name="content_version")
    public Integer getContentVersion()
    {
        return m_contentVersion;
    }

    public void setContentVersion(int contentVersion)
    {
        m_contentVersion = contentVersion;
    }

    @Column(name="document_version")
    public String getDocumentVersion()
    {
        return m_documentVersion;
    }

    public void setDocumentVersion(String documentVersion)
    {
        m_documentVersion = documentVersion;
    }

    /**
     * Never null: the primitive size is boxed and reads 0 until it is set.
     */
    @Override
    @Column(name="size")
    public Long getSize()
    {
        return m_size;
    }

    public void setSize (long size)
    {
        m_size = size;
    }

    @Override
    @Column(name="last_published_at")
    public Date getLastPublishedAt()
    {
        return m_lastPublishedAt;
    }

    public void setLastPublishedAt(Date lastPublishedAt)
    {
        m_lastPublishedAt = lastPublishedAt;
    }

    /**
     * The revision is the content version as text; for example, a content version of 3 gives the
     * revision "3".
     */
    @Transient
    public String getRevision()
    {
        return getContentVersion().toString();
    }

    public void setFileType(String fileType)
    {
        m_fileType = fileType;
    }

    @Column(name="file_type")
    public String getFileType()
    {
        return m_fileType;
    }

    @Transient
    public AuthorizableType getAuthorizableType() {
        return AuthorizableType.Flow;
    }

    public void setGraphImageId(String graphImageId)
    {
        m_graphImageId = graphImageId;
    }

    @Column(name = "graph_image_id")
    public String getGraphImageId()
    {
        return m_graphImageId;
    }

    public void setThumbnailId(String thumbnailId)
    {
        m_thumbnailId = thumbnailId;
    }

    @Column(name = "thumbnail_id")
    public String getThumbnailId()
    {
        return m_thumbnailId;
    }

    public void setEncryptionKeyId(String isEncrypted)
    {
        m_encryptionKeyId = isEncrypted;
    }

    @Column(name = "encryption_key_id")
    public String getEncryptionKeyId()
    {
        return m_encryptionKeyId;
    }

    @Override
    @Column(name="data_engine_extracts")
    public Boolean getDataEngineExtracts() {
        return m_dataEngineExtracts;
    }

    public void setDataEngineExtracts(Boolean hasExtracts) {
        m_dataEngineExtracts = hasExtracts;
    }

    @Override
    @Column(name="extract_encryption_state")
    public Integer getExtractEncryptionState() {
        return m_extractEncryptionState;
    }


    @Override
    public void setExtractEncryptionState(Integer newFlowEncryptionState) {
        m_extractEncryptionState = newFlowEncryptionState;
    }

    @Column(name = "hidden")
    public boolean getHidden() {
        return m_isHidden;
    }

    @Column(name = "hidden")
    public void setHidden(boolean hidden) {
        m_isHidden = hidden;
    }
    
    /**
     * Stored as the constant's name, so renaming a FlowKind constant would stop existing rows from
     * loading.
     */
    @Enumerated(EnumType.STRING)
    @Column(name="kind")
    public FlowKind getKind() { return m_flowKind; }

    public void setKind(FlowKind kind) { m_flowKind = kind; }
}
