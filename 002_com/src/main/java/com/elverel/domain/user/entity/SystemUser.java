/*
 * Maps one server-wide account row from system_users, read and written through its getters because
 * the @Id sits on a getter. Raw column values such as the admin level, state name, keychain, asset
 * key id and domain are kept as stored. @Transient getters derive typed views from them: the state
 * enum, the encrypted keychain, the admin, local and guest checks, and the qualified name. The
 * domain is joined eagerly, so the checks that read it find it loaded with the user.
 */
package com.elverel.domain.user.entity;

import com.elverel.domain.user.IDomain;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * A server-wide user account (the system_users table). Each site membership of the account is a
 * {@link User}.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "system_users")
public class SystemUser implements ISystemUser, Serializable {

    /**
     * isGuest compares the account name to this constant exactly, so case matters.
     */
    public static final String GUEST_NAME = "guest";

    private int m_id;
    private String m_name;
    private String m_email;
    private String m_friendlyName;
    private Integer m_adminLevel;
    private Domain m_domain;
    private String m_hashedPassword;
    private String m_salt;
    private String m_state;
    private String m_authUserId;
    private String m_keychain;
    private Integer m_assetKeyId;

    @Id
    @SequenceGenerator(name = "SystemUserGen", sequenceName = "system_users_id_seq")
    @GeneratedValue(generator = "SystemUserGen")
    @Column(name = "id")
    public int getId() {
        return m_id;
    }

    public void setId(int id) {
        m_id = id;
    }

    @Override
    @Transient
    public SystemUserId getSystemUserId() {
        return SystemUserId.unsafeFromInt(m_id);
    }

    @Override
    @Column(name = "name")
    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    @Override
    @Column(name = "email")
    public String getEmail() {
        return m_email;
    }

    public void setEmail(String email) {
        m_email = email;
    }

    @Override
    @Column(name = "friendly_name")
    public String getFriendlyName() {
        return m_friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        m_friendlyName = friendlyName;
    }

    @Override
    @Column(name = "admin_level")
    public Integer getAdminLevel() {
        return m_adminLevel;
    }

    public void setAdminLevel(Integer adminLevel) {
        m_adminLevel = adminLevel;
    }

    @Override
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "domain_id")
    public Domain getDomain() {
        return m_domain;
    }

    public void setDomain(Domain domain) {
        m_domain = domain;
    }

    @Override
    @Column(name = "hashed_password")
    public String getHashedPassword() {
        return m_hashedPassword;
    }

    public void setHashedPassword(String hashedPassword) {
        m_hashedPassword = hashedPassword;
    }

    @Override
    @Column(name = "salt")
    public String getSalt() {
        return m_salt;
    }

    public void setSalt(String salt) {
        m_salt = salt;
    }

    /**
     * This is the raw state text that getState parses.
     */
    @Column(name = "state")
    public String getStateName() {
        return m_state;
    }

    public void setStateName(String state) {
        m_state = state;
    }

    @Override
    @Transient
    public State getState() {
        // A null state column gives null. Any other text must equal a State constant name exactly,
        // or valueOf throws IllegalArgumentException.
        return m_state == null ? null : State.valueOf(m_state);
    }

    @Override
    @Column(name = "auth_user_id")
    public String getAuthUserId() {
        return m_authUserId;
    }

    public void setAuthUserId(String authUserId) {
        m_authUserId = authUserId;
    }

    @Column(name = "keychain")
    public String getKeychain() {
        return m_keychain;
    }

    public void setKeychain(String keychain) {
        m_keychain = keychain;
    }

    @Column(name = "asset_key_id")
    public Integer getAssetKeyId() {
        return m_assetKeyId;
    }

    public void setAssetKeyId(Integer assetKeyId) {
        m_assetKeyId = assetKeyId;
    }

    @Override
    @Transient
    public EncryptedAttribute getKeychainAndAssetKey() {
        // Without a keychain there is nothing to decrypt, so the result is null. Otherwise the
        // asset key id, which may itself be null, is paired with the keychain text.
        return m_keychain == null ? null : new EncryptedAttribute(m_assetKeyId, m_keychain);
    }

    @Override
    @Transient
    public boolean isSystemAdmin() {
        // A null admin level counts as not an administrator; otherwise the level must be at least
        // DB_ADMIN_FULL.
        return m_adminLevel != null && m_adminLevel >= DB_ADMIN_FULL;
    }

    @Override
    @Transient
    public boolean isLocalUser() {
        // An account without a domain is never local.
        return m_domain != null && m_domain.getFamily() == IDomain.Family.LOCAL;
    }

    @Override
    @Transient
    public boolean isGuest() {
        return GUEST_NAME.equals(m_name);
    }

    /** The user name qualified by the domain's short name (DOMAIN\name) for non-local users. */
    @Override
    @Transient
    public String getQualifiedName() {
        // For example, domain short name CORP and name jdoe give CORP\jdoe. A local user, a
        // missing domain or a domain without a short name gives plain jdoe.
        if (m_domain == null || isLocalUser() || m_domain.getShortName() == null) {
            return m_name;
        }
        return m_domain.getShortName() + "\\" + m_name;
    }

    @Override
    @Transient
    public Object getStructuralObject() {
        return this;
    }
}
