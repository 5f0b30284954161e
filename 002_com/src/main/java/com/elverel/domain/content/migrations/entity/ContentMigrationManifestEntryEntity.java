/*
 * Maps one row of content_migration_manifest, a single content payload belonging to a migration,
 * for Hibernate, with property access through the annotated getters. New entries start
 * unprocessed, and the payload type is saved as its enum name. The payload text is stored with an
 * asset_key_id, which getEncryptedContentPayload and setEncryptedContentPayload read and write as
 * a pair. @DynamicInsert and @DynamicUpdate limit the SQL to non-null and changed columns.
 */
package com.elverel.domain.content.migrations.entity;

import com.elverel.domain.content.migrations.IContentMigrationManifestEntry;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * DB entity corresponding to ContentMigrationManifest table.
 */
@Table(name = "content_migration_manifest")
@Entity
@DynamicInsert
@DynamicUpdate
public class ContentMigrationManifestEntryEntity implements Serializable {
    /**
     * Creates a new, unprocessed manifest entry.
     * @param contentMigrationId Id of the migration which this entry belongs.
     * @param siteId Id of the site.
     * @param contentMigrationContentToken Content token of the entry.
     * @param contentMigrationPayloadType Payload type.
     * @param entryExpiration Date/time at which the entry expires.
     * @param contentPayload Content payload of the entry.
     */
    public ContentMigrationManifestEntryEntity(
        int contentMigrationId,
        int siteId,
        UUID contentMigrationContentToken,
        IContentMigrationManifestEntry.ContentPayloadType contentMigrationPayloadType,
        Date entryExpiration,
        String contentPayload) {
        m_contentMigrationId = contentMigrationId;
        m_siteId = siteId;
        m_contentMigrationContentToken = contentMigrationContentToken;
        m_contentMigrationPayloadType = contentMigrationPayloadType;
        m_entryExpiration = entryExpiration;
        m_contentPayload = contentPayload;
        // Set explicitly even though false is already the field default, marking a newly built
        // entry as not yet processed.
        m_isProcessed = false;
    }

    /**
     * Needed by JPA to create instances when loading rows. It leaves every field at its default,
     * including a null asset key id.
     */
    public ContentMigrationManifestEntryEntity() {
    }

    @Id
    public int getId() {
        return m_id;
    }

    public void setId(int m_id) {
        this.m_id = m_id;
    }

    @Column(name = "content_migration_id")
    public int getContentMigrationId(){
        return m_contentMigrationId;
    }
    public void setContentMigrationId(int contentMigrationId){
        m_contentMigrationId = contentMigrationId;
    }

    @Column(name = "site_id")
    public int getSiteId(){
        return m_siteId;
    }
    public void setSiteId(int siteId){
        m_siteId = siteId;
    }

    @Column(name = "content_migration_content_token")
    public UUID getContentMigrationContentToken(){
        return m_contentMigrationContentToken;
    }
    public void setContentMigrationContentToken(UUID contentMigrationContentToken){
        m_contentMigrationContentToken = contentMigrationContentToken;
    }

    /**
     * EnumType.STRING stores the constant's name, so renaming a ContentPayloadType constant breaks
     * reading existing rows, while reordering the constants does not.
     */
    @Column(name = "content_migration_content_payload_type")
    @Enumerated(value = EnumType.STRING)
    public IContentMigrationManifestEntry.ContentPayloadType getContentMigrationPayloadType(){
        return m_contentMigrationPayloadType;
    }
    public void setContentMigrationPayloadType(IContentMigrationManifestEntry.ContentPayloadType contentMigrationPayloadType){
        m_contentMigrationPayloadType = contentMigrationPayloadType;
    }

    @Column(name = "entry_expiration")
    public Date getEntryExpiration(){
        return m_entryExpiration;
    }
    public void setEntryExpiration(Date entryExpiration){
        m_entryExpiration = entryExpiration;
    }

    @Column(name = "content_payload")
    public String getContentPayload(){
        return m_contentPayload;
    }
    public void setContentPayload(String contentPayload){
        m_contentPayload = contentPayload;
    }

    @Column(name = "is_processed")
    public boolean getIsProcessed(){
        return m_isProcessed;
    }
    public void setIsProcessed(boolean isProcessed){
        m_isProcessed = isProcessed;
    }

    @Column(name = "asset_key_id")
    public Integer getAssetKeyId() {
        return m_assetKeyId;
    }

    /**
     * Private, so outside code changes the key id only through setEncryptedContentPayload, which
     * also replaces the payload text.
     */
    private void setAssetKeyId(Integer assetKeyId) {
        m_assetKeyId = assetKeyId;
    }

    /**
     * Built fresh on each call from the current key id and payload. The key id may be null here,
     * because this field has no initial value, unlike in ContentMigrationEntity.
     */
    @Transient
    public EncryptedAttribute getEncryptedContentPayload() {
        return new EncryptedAttribute(m_assetKeyId, m_contentPayload);
    }

    /**
     * Replaces the payload text and the key id together from one attribute, so they do not drift
     * apart. A null argument throws NullPointerException.
     */
    public void setEncryptedContentPayload(final EncryptedAttribute contentPayloadAttribute) {
        m_contentPayload = contentPayloadAttribute.getEncryptedText();
        m_assetKeyId = contentPayloadAttribute.getAssetKeyId();
    }

    private int m_id;
    private int m_contentMigrationId;
    private int m_siteId;
    private UUID m_contentMigrationContentToken;
    private IContentMigrationManifestEntry.ContentPayloadType m_contentMigrationPayloadType;
    private Date m_entryExpiration;
    private String m_contentPayload;
    private boolean m_isProcessed;
    private Integer m_assetKeyId;
}
