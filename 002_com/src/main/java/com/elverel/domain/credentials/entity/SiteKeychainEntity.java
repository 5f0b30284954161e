/*
 * Maps one row of site_keychains: a keychain entry owned by a site, described by its target
 * (class, auth, endpoint, port, user name, database, role, extra info), tagged with a credential
 * type and an asset key ID, and carrying the entry itself as an XML string. As in
 * InternalCredentialEntity, the annotations sit on the getters, so Hibernate uses property access
 * and each column needs a matching getter and setter pair. The LUID, site ID, credential type,
 * asset key ID and entry XML are required, and the target fields may be null.
 */
package com.elverel.domain.credentials.entity;

import com.elverel.core.entity.BaseEntity;
import com.elverel.domain.credentials.ICredentialsService;

import java.io.Serializable;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * No schema is given here, unlike internal_credentials, so the table resolves against the
 * configured default schema.
 */
@Table(name = "site_keychains")
@Entity
@DynamicInsert
@DynamicUpdate
public class SiteKeychainEntity extends BaseEntity implements Serializable
{
    private Integer          m_id;
    private UUID             m_luid;
    private Integer          m_siteId;
    private String           m_targetClass;
    private String           m_targetAuth;
    private String           m_targetEndpoint;
    /**
     * The port is an Integer, so an unset port stays null rather than becoming zero.
     */
    private Integer          m_targetPort;
    private String           m_targetUserName;
    private String           m_targetDb;
    private String           m_targetUserRole;
    private String           m_targetExtraInfo;
    private ICredentialsService.CredentialType m_credentialType;
    private Integer          m_assetKeyId;
    private String           m_entryXml;
    
    /**
     * The id is filled from keychain_entries_id_seq when the row is persisted.
     */
    @Id
    @SequenceGenerator(name="keychainEntryEntityGen", sequenceName="keychain_entries_id_seq")
    @GeneratedValue(generator="keychainEntryEntityGen")
    public Integer getId()
    {
        return m_id;
    }

    public void setId(Integer id)
    {
        this.m_id = id;
    }

    /**
     * The LUID is unique and required, so each new row needs a fresh UUID set before it is
     * persisted, or the insert fails.
     */
    @Column(name="luid", nullable=false, unique=true)
    public UUID getLuid()
    {
        return m_luid;
    }

    public void setLuid(UUID luid)
    {
        this.m_luid = luid;
    }

    @Column(name = "site_id", nullable = false)
    public Integer getSiteId()
    {
        return m_siteId;
    }

    public void setSiteId(Integer siteId)
    {
        m_siteId = siteId;
    }

    @Column(name = "target_class")
    public String getTargetClass()
    {
        return m_targetClass;
    }

    public void setTargetClass(String targetClass)
    {
        m_targetClass = targetClass;
    }

    @Column(name = "target_auth")
    public String getTargetAuth()
    {
        return m_targetAuth;
    }

    public void setTargetAuth(String targetAuth)
    {
        m_targetAuth = targetAuth;
    }

    @Column(name = "target_endpoint")
    public String getTargetEndpoint()
    {
        return m_targetEndpoint;
    }

    public void setTargetEndpoint(String targetEndpoint)
    {
        m_targetEndpoint = targetEndpoint;
    }

    @Column(name = "target_port")
    public Integer getTargetPort()
    {
        return m_targetPort;
    }

    public void setTargetPort(Integer targetPort)
    {
        m_targetPort= targetPort;
    }

    @Column(name = "target_user_name")
    public String getTargetUserName()
    {
        return m_targetUserName;
    }

    public void setTargetUserName(String targetUserName)
    {
        m_targetUserName = targetUserName;
    }

    @Column(name = "target_db")
    public String getTargetDb()
    {
        return m_targetDb;
    }

    public void setTargetDb(String targetDb)
    {
        m_targetDb = targetDb;
    }

    @Column(name = "target_user_role")
    public String getTargetUserRole()
    {
        return m_targetUserRole;
    }

    public void setTargetUserRole(String targetUserRole)
    {
        m_targetUserRole = targetUserRole;
    }

    @Column(name = "target_extra_info")
    public String getTargetExtraInfo()
    {
        return m_targetExtraInfo;
    }

    public void setTargetExtraInfo(String targetExtraInfo)
    {
        m_targetExtraInfo = targetExtraInfo;
    }

    /**
     * ORDINAL stores the constant's position in CredentialType, not its name, so inserting or
     * reordering constants changes how existing rows read back.
     */
    @Column(name = "credential_type", nullable = false)
    @Enumerated(EnumType.ORDINAL)
    public ICredentialsService.CredentialType getCredentialType()
    {
        return m_credentialType;
    }

    public void setCredentialType(ICredentialsService.CredentialType credType)
    {
        m_credentialType = credType;
    }

    /**
     * Unlike the internal credential, asset_key_id is required here.
     */
    @Column(name = "asset_key_id", nullable = false)
    public Integer getAssetKeyId()
    {
        return m_assetKeyId;
    }

    public void setAssetKeyId(Integer assetKeyId)
    {
        m_assetKeyId = assetKeyId;
    }

    /**
     * The XML entry is required, so a row cannot be saved without it.
     */
    @Column(name = "entry_xml", nullable = false)
    public String getEntryXml() {
        return m_entryXml;
    }

    public void setEntryXml(String entryXml) {
        m_entryXml = entryXml;
    }
}
