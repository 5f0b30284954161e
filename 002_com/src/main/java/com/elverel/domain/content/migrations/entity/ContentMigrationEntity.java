/*
 * Maps one row of the content_migrations table for Hibernate. @DynamicInsert and @DynamicUpdate
 * make Hibernate write only non-null columns on insert and only changed columns on update. The
 * private key is stored as text next to an asset_key_id, and getEncryptedPrivateKey and
 * setEncryptedPrivateKey move both values together as one EncryptedAttribute.
 */
package com.elverel.domain.content.migrations.entity;

import com.elverel.domain.user.auth.EncryptedAttribute;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * DB entity corresponding to ContentMigrations table.
 */
@Table(name = "content_migrations")
@Entity
@DynamicInsert
@DynamicUpdate
public class ContentMigrationEntity implements Serializable {


    /**
     * Builds a new, unsaved migration. The id stays 0 and the asset key id keeps its initial 0, so
     * the private key given here is paired with key id 0 unless setEncryptedPrivateKey is called
     * afterwards.
     */
    public ContentMigrationEntity(
        int siteId,
        UUID siteLuid,
        boolean isDestination,
        String publicKey,
        String privateKey,
        Date migrationExpiration,
        String destinationSiteName,
        String destinationServerUrl,
        UUID authorizedMigrationRunnerLuid){
        m_siteId = siteId;
        m_siteLuid = siteLuid;
        m_isDestination = isDestination;
        m_publicKey = publicKey;
        m_privateKey = privateKey;
        m_migrationExpiration = migrationExpiration;
        m_destinationSiteName = destinationSiteName;
        m_destinationServerUrl = destinationServerUrl;
        m_authorizedMigrationRunnerLuid = authorizedMigrationRunnerLuid;
    }

    /**
     * No-argument constructor that JPA needs to create instances when loading rows.
     */
    public ContentMigrationEntity() {
    }

    @Id
    public int getId() {
        return m_id;
    }

    public void setId(int m_id) {
        this.m_id = m_id;
    }

    @Column(name = "site_id")
    public int getSiteId(){
        return m_siteId;
    }
    public void setSiteId(int siteId){
        m_siteId = siteId;
    }

    @Column(name = "site_luid")
    public UUID getSiteLuid() {
        return m_siteLuid;
    }
    public void setSiteLuid(UUID siteLuid) {
        m_siteLuid = siteLuid;
    }

    @Column(name = "is_destination")
    public boolean getIsDestination(){
        return m_isDestination;
    }
    public void setIsDestination(boolean isDestination){
        m_isDestination = isDestination;
    }

    @Column(name = "public_key")
    public String getPublicKey() {
        return m_publicKey;
    }
    public void setPublicKey(String publicKey) {
        m_publicKey = publicKey;
    }

    @Column(name = "private_key")
    public String getPrivateKey() {
        return m_privateKey;
    }
    /**
     * Private, yet still reachable by Hibernate under property access. Outside code changes the
     * key only through setEncryptedPrivateKey, which also updates the key id.
     */
    private void setPrivateKey(String privateKey) {
        m_privateKey = privateKey;
    }

    @Column(name = "migration_expiration")
    public Date getMigrationExpiration(){
        return m_migrationExpiration;
    }
    public void setMigrationExpiration(Date migrationExpiration){
        m_migrationExpiration = migrationExpiration;
    }

    @Column(name = "destination_site_name")
    public String getDestinationSiteName(){
        return m_destinationSiteName;
    }
    public void setDestinationSiteName(String destinationSiteName){
        m_destinationSiteName = destinationSiteName;
    }

    @Column(name = "destination_server_url")
    public String getDestinationServerUrl(){
        return m_destinationServerUrl;
    }
    public void setDestinationServerUrl(String destinationServerUrl){
        m_destinationServerUrl = destinationServerUrl;
    }

    @Column(name = "authorized_migration_runner_luid")
    public UUID getAuthorizedMigrationRunnerLuid() {
        return m_authorizedMigrationRunnerLuid;
    }
    public void setAuthorizedMigrationRunnerLuid(UUID authorizedMigrationRunnerLuid) {
        m_authorizedMigrationRunnerLuid = authorizedMigrationRunnerLuid;
    }

    @Column(name = "asset_key_id")
    public Integer getAssetKeyId() {
        return m_assetKeyId;
    }

    private void setAssetKeyId(Integer assetKeyId) {
        m_assetKeyId = assetKeyId;
    }

    @Transient
    public EncryptedAttribute getEncryptedPrivateKey() {
        return new EncryptedAttribute(m_assetKeyId, m_privateKey);
    }

    /**
     * Overwrites the key text and the key id together, so the pair stays consistent. A null
     * argument throws NullPointerException.
     */
    public void setEncryptedPrivateKey(final EncryptedAttribute privateKeyAttribute) {
        m_privateKey = privateKeyAttribute.getEncryptedText();
        m_assetKeyId = privateKeyAttribute.getAssetKeyId();
    }

    private int m_id;
    private int m_siteId;
    private UUID m_siteLuid;
    private boolean m_isDestination;
    private String m_publicKey;
    private String m_privateKey;
    /**
     * Starts at 0 rather than null, so a fresh entity inserts key id 0 unless it is set otherwise.
     */
    private Integer m_assetKeyId = 0;
    private Date m_migrationExpiration;
    private String m_destinationSiteName;
    private String m_destinationServerUrl;
    private UUID m_authorizedMigrationRunnerLuid;
}
