/*
 * Maps one row of extract_operations as a Hibernate entity, with the mapping read from the
 * getters. Most columns are plain getter/setter pairs. The embedded text and its asset key id have
 * private accessors and are reachable from outside only as one EncryptedAttribute, through a
 * paired setter and a transient getter. The id is drawn from a sequence, and lock_version gives
 * optimistic locking. DynamicInsert and DynamicUpdate let Hibernate build each insert or update
 * from only the columns it needs, rather than every column.
 */
package com.elverel.domain.extracts.entity;

import com.elverel.core.entity.BaseEntity;
import com.elverel.domain.extracts.util.StringJsonUserType;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.io.Serializable;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;
import org.hibernate.annotations.TypeDef;
import org.hibernate.annotations.TypeDefs;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "extract_operations")
@TypeDefs({ @TypeDef(name = "json", typeClass = StringJsonUserType.class) })
public class ExtractOperationEntity extends BaseEntity implements Serializable {
    private Integer m_id;
    private Integer m_jobId;
    private String m_sessionId;
    private Integer m_workbookId;
    private String m_operationData;
    private String m_documentDataId;
    private Integer m_ownerId;
    private Integer m_siteId;
    private String m_embedded;
    private Integer m_assetKeyId;
    private Integer m_extractId;
    private Integer m_status;
    private String m_errorMessage;
    private Integer m_lockVersion;
    private UUID m_luid;

    public ExtractOperationEntity() {
        super();
    }

    // Placing @Id on a getter makes Hibernate use property access, so the getters define the
    // mapping, including the private ones below, and the fields are not read directly.
    @Id
    @SequenceGenerator(name="ExtractOperationGen", sequenceName="extract_operations_id_seq")
    @GeneratedValue(generator="ExtractOperationGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        this.m_id = id;
    }

    @Column(name = "job_id")
    public Integer getJobId() {
        return m_jobId;
    }

    public void setJobId(Integer jobId) {
        m_jobId = jobId;
    }

    @Column(name = "session_id")
    public String getSessionId() {
        return m_sessionId;
    }

    public void setSessionId(String sessionId) {
        m_sessionId = sessionId;
    }

    @Column(name = "owner_id")
    public Integer getOwnerId() {
        return m_ownerId;
    }

    public void setOwnerId(Integer ownerId) {
        m_ownerId = ownerId;
    }

    @Column(name = "workbook_id")
    public Integer getWorkbookId() {
        return m_workbookId;
    }

    public void setWorkbookId(Integer workbookId) {
        m_workbookId = workbookId;
    }

    @Column(name = "operation_data")
    @Type(type="json")
    public String getOperationData() {
        return m_operationData;
    }

    public void setOperationData(String operationData) {
        m_operationData = operationData;
    }

    @Column(name = "site_id")
    public Integer getSiteId() {
        return m_siteId;
    }

    public void setSiteId(Integer siteId) {
        m_siteId = siteId;
    }

    @Column(name = "document_data_id")
    public String getDocumentDataId() {
        return m_documentDataId;
    }

    public void setDocumentDataId(String documentDataId) {
        m_documentDataId = documentDataId;
    }

    // Private so outside code cannot change the encrypted text apart from its key id; Hibernate
    // still reads and writes it through property access, and having no @Column it takes a default
    // column name.
    private String getEmbedded() {
        return m_embedded;
    }

    private void setEmbedded(String secrets) {
        this.m_embedded = secrets;
    }

    // A null argument clears both values together; otherwise both are copied from attr, so through
    // this method the text and its key id change only as a pair.
    public void setEmbeddedAndAssetKey(EncryptedAttribute attr) {
        if (attr == null) {
            m_embedded = null;
            m_assetKeyId = null;
        } else {
            setEmbedded(attr.getEncryptedText());
            setAssetKeyId(attr.getAssetKeyId());
        }
    }

    // Kept out of the mapping because its two parts are already mapped by the private getters. It
    // returns null only when both are null, so key id 7 with null text still yields an
    // EncryptedAttribute holding 7 and null.
    @Transient
    public EncryptedAttribute getEmbeddedAndAssetKey() {
        return getAssetKeyId() == null && getEmbedded() == null ? null :
                new EncryptedAttribute(getAssetKeyId(), getEmbedded());
    }

    @Column(name = "asset_key_id")
    private Integer getAssetKeyId() {
        return m_assetKeyId;
    }

    private void setAssetKeyId(Integer assetKeyId) {
        this.m_assetKeyId = assetKeyId;
    }

    @Column(name = "extract_id")
    public Integer getExtractId() {
        return m_extractId;
    }

    public void setExtractId(Integer extractId) {
        m_extractId = extractId;
    }

    @Column(name = "status")
    public Integer getStatus() {
        return m_status;
    }

    public void setStatus(Integer status) {
        m_status = status;
    }

    @Column(name = "error_message")
    public String getErrorMessage() {
        return m_errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        m_errorMessage = errorMessage;
    }

    // Hibernate bumps this on each update and checks the old value in the update's condition, so
    // saving a stale copy fails instead of overwriting a newer row.
    @Version
    @Column(name = "lock_version")
    public Integer getLockVersion() {
        return m_lockVersion;
    }

    public void setLockVersion(Integer lockVersion) {
        m_lockVersion = lockVersion;
    }

    // The "pg-uuid" type binds the value as a PostgreSQL uuid rather than as text or bytes.
    @Type(type = "pg-uuid")
    @Column(name = "luid")
    public UUID getLuid() {
        return m_luid;
    }

    public void setLuid(UUID luid) {
        this.m_luid = luid;
    }

}
