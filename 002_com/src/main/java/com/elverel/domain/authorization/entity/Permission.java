/*
 * Maps a row of next_gen_permissions that ties a grantee, given by type and id, to a capability id
 * on an authorizable object within a site, along with an integer permission value. Ids come from a
 * database sequence when the row is persisted. The dynamic insert and update settings make
 * Hibernate write only non-null columns on insert and only changed columns on update. The shorter
 * constructors leave the other fields null, so those columns are left out of the insert.
 */
package com.elverel.domain.authorization.entity;

import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.content.AuthorizableType;

import java.io.Serializable;
import java.util.Objects;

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

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "next_gen_permissions")
public class Permission implements Serializable {

    protected Integer m_id;
    protected AuthorizableType m_authorizableType;
    protected Integer m_authorizableId;
    protected Integer m_granteeId;
    protected IPermission.GranteeType m_granteeType;
    protected Integer m_capabilityId;
    protected Integer m_permission;
    protected Integer m_siteId;

    public Permission() {
    }

    /**
     * Leaves every field but the capability id null; with dynamic insert those columns are left
     * out of the INSERT, so any database defaults apply.
     */
    public Permission(Integer capabilityId) {
        m_capabilityId = capabilityId;
    }

    public Permission(AuthorizableType authorizableType,
                      Integer capabilityId,
                      Integer permission) {
        m_authorizableType = authorizableType;
        m_capabilityId = capabilityId;
        m_permission = permission;
    }

    /**
     * The arguments put grantee type before grantee id, the reverse of the field order. Every
     * argument is assigned without checks, so nulls pass straight through.
     */
    public Permission(AuthorizableType authorizableType, Integer authorizableId, IPermission.GranteeType granteeType,
            Integer granteeId, Integer capabilityId, Integer permission, Integer siteId) {

        m_authorizableType = authorizableType;
        m_authorizableId = authorizableId;
        m_granteeType = granteeType;
        m_granteeId = granteeId;
        m_capabilityId = capabilityId;
        m_permission = permission;
        m_siteId = siteId;
    }

    /**
     * The id stays null until the entity is persisted and the generator draws a value from
     * next_gen_permissions_id_seq.
     */
    @Id
    @SequenceGenerator(name = "NGPermissionsGen", sequenceName = "next_gen_permissions_id_seq")
    @GeneratedValue(generator = "NGPermissionsGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        m_id = id;
    }

    @Column(name = "authorizable_type")
    @Enumerated(EnumType.STRING)
    public AuthorizableType getAuthorizableType() {
        return m_authorizableType;
    }

    public void setAuthorizableType(AuthorizableType authorizableType) {
        m_authorizableType = authorizableType;
    }

    @Column(name = "authorizable_id")
    public Integer getAuthorizableId() {
        return m_authorizableId;
    }

    public void setAuthorizableId(Integer authorizableId) {
        m_authorizableId = authorizableId;
    }

    @Column(name = "grantee_id")
    public Integer getGranteeId() {
        return m_granteeId;
    }

    public void setGranteeId(Integer granteeId) {
        m_granteeId = granteeId;
    }

    @Column(name = "grantee_type")
    @Enumerated(EnumType.STRING)
    public IPermission.GranteeType getGranteeType() {
        return m_granteeType;
    }

    public void setGranteeType(IPermission.GranteeType granteeType) {
        m_granteeType = granteeType;
    }

    @Column(name = "capability_id")
    public Integer getCapabilityId() {
        return m_capabilityId;
    }

    public void setCapabilityId(Integer capabilityId) {
        m_capabilityId = capabilityId;
    }

    public Integer getPermission() {
        return m_permission;
    }

    public void setPermission(final Integer permission) {
        m_permission = permission;
    }

    @Column(name = "site_id")
    public Integer getSiteId() {
        return m_siteId;
    }

    public void setSiteId(final Integer siteId) {
        m_siteId = siteId;
    }

    /**
     * Compares every field except the id. A new unsaved permission therefore equals a stored one
     * with the same grantee, capability, target, value and site, and its hash does not change when
     * persisting assigns the id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Permission that = (Permission) o;
        return m_authorizableType == that.m_authorizableType &&
                Objects.equals(m_authorizableId, that.m_authorizableId) &&
                Objects.equals(m_granteeId, that.m_granteeId) &&
                m_granteeType == that.m_granteeType &&
                Objects.equals(m_capabilityId, that.m_capabilityId) &&
                Objects.equals(m_permission, that.m_permission) &&
                Objects.equals(m_siteId, that.m_siteId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_authorizableType, m_authorizableId, m_granteeId, m_granteeType,
                m_capabilityId, m_permission, m_siteId);
    }
}
