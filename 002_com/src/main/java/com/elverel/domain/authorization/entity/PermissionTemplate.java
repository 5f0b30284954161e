/*
 * Maps a row of permissions_templates. It holds the same grantee, capability, permission value and
 * site fields as Permission, but is keyed to a container type and id plus a template type instead
 * of an authorizable object. Ids come from permissions_templates_id_seq on persist, and Hibernate
 * writes only non-null columns on insert and only changed columns on update. Unlike Permission and
 * Capability, the class does not override equals or hashCode, so two instances are equal only when
 * they are the same object.
 */
package com.elverel.domain.authorization.entity;

import com.elverel.domain.authorization.ContainerType;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.authorization.IPermissionTemplate;

import java.io.Serializable;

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
@Table(name = "permissions_templates")
public class PermissionTemplate implements Serializable {

    protected Integer m_id;

    protected Integer m_containerId;

    protected ContainerType m_containerType;

    protected IPermissionTemplate.TemplateType m_templateType;

    protected Integer m_granteeId;

    protected IPermission.GranteeType m_granteeType;

    protected Integer m_capabilityId;

    protected Integer m_permission;

    protected Integer m_siteId;

    public PermissionTemplate() {
    }

    /**
     * Five of the eight arguments are Integer (grantee id, capability id, permission, container
     * id, site id), so passing them in the wrong order still compiles. Grantee type comes before
     * grantee id, and container id before container type.
     */
    public PermissionTemplate(IPermissionTemplate.TemplateType templateType, IPermission.GranteeType granteeType,
                              Integer granteeId, Integer capabilityId, Integer permission, Integer containerId,
                              ContainerType containerType, Integer siteId) {

        m_templateType = templateType;
        m_granteeType = granteeType;
        m_granteeId = granteeId;
        m_capabilityId = capabilityId;
        m_permission = permission;
        m_containerType = containerType;
        m_containerId = containerId;
        m_siteId = siteId;
    }

    /**
     * The id is null until persist draws one from the sequence.
     */
    @Id
    @SequenceGenerator(name = "PermissionTemplateGen", sequenceName = "permissions_templates_id_seq")
    @GeneratedValue(generator = "PermissionTemplateGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        m_id = id;
    }

    @Column(name = "container_id")
    public Integer getContainerId() {
        return m_containerId;
    }

    public void setContainerId(Integer containerId) {
        m_containerId = containerId;
    }

    /**
     * Stored as the enum constant's name, so renaming a ContainerType or TemplateType constant
     * would no longer match existing rows.
     */
    @Column(name = "container_type")
    @Enumerated(EnumType.STRING)
    public ContainerType getContainerType() {
        return m_containerType;
    }

    public void setContainerType(ContainerType containerType) {
        m_containerType = containerType;
    }

    @Column(name = "template_type")
    @Enumerated(EnumType.STRING)
    public IPermissionTemplate.TemplateType getTemplateType() {
        return m_templateType;
    }

    public void setTemplateType(IPermissionTemplate.TemplateType templateType) {
        m_templateType = templateType;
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

}
