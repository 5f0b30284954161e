package com.elverel.domain.authorization;

/**
 * This class represents a permission template entity that is paired with a capability. A
 * template has a permission mode which indicates whether the representation is
 * allow, deny or unspecified.
 */
final public class PermissionTemplate implements IPermissionTemplate {

    private final com.elverel.domain.authorization.entity.PermissionTemplate m_entity;
    private final ICapability m_capability;

    /**
     * Both arguments are required; null for either throws NullPointerException, so the getters
     * never see a null entity or capability.
     */
    public PermissionTemplate(final com.elverel.domain.authorization.entity.PermissionTemplate permissionTemplate, final ICapability capability) {
        if (permissionTemplate == null || capability == null) {
            throw new NullPointerException("permissionTemplate and capability cannot be null");
        } else {
            m_entity = permissionTemplate;
            m_capability = capability;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ICapability getCapability() {
        return m_capability;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IPermission.ExplicitPermissionMode getPermission() {
        // Decodes the stored int through Permission's shared map, so templates and permissions
        // agree on modes; an unmapped int yields null.
        return Permission.INT_TO_ENUM.get(m_entity.getPermission());
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public IPermission.GranteeType getGranteeType() {
        return m_entity.getGranteeType();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Integer getGranteeId() {
        return m_entity.getGranteeId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TemplateType getTemplateType() {
        return m_entity.getTemplateType();
    }

    /**
     * Container type and id come straight from the entity, with no translation to a domain enum as
     * Permission does.
     */
    public ContainerType getContainerType() {
        return m_entity.getContainerType();
    }

    public Integer getContainerId() {
        return m_entity.getContainerId();
    }

}
