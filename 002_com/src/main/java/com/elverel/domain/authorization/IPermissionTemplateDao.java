package com.elverel.domain.authorization;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.authorization.entity.PermissionTemplate;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Interface for methods that set and retrieve permission templates.
 */
public interface IPermissionTemplateDao extends IBaseDao<PermissionTemplate>
{
	/**
	 * Fetches all permission templates matching the criteria.
	 *
	 * @param templateType
	 *            the type of templates to fetch
	 * @param containerType
	 *            the type of the container object whose templates we're fetching - Site or Project
	 * @param containerIds
	 *            the IDs of the containers for the templates
	 * @param granteeIds
	 *            the users or groups for which templates are being fetched
	 * @return a list of distinct {@link PermissionTemplate} which match the criteria. Does not contain duplicates.
	 */
	List<PermissionTemplate> fetchPermissionTemplates(
			IPermissionTemplate.TemplateType templateType,
			ContainerType containerType,
			Collection<Integer> containerIds,
			Collection<Integer> granteeIds);

	/**
	 * Fetches all permission templates matching the criteria.
	 *
	 * @param templateType
	 *            the type of templates to fetch
	 * @param granteeType
	 *            USERS or GROUPS - type of entity you're querying for
	 * @param containerType
	 *            the type of the container object whose templates we're fetching - Site or Project
	 * @param containerIds
	 *            the IDs of the containers for the templates
	 * @param granteeIds
	 *            the users or groups for which templates are being fetched
	 * @param capIds
	 *            The permission capabilities for which permissions are being fetched.
	 * @return a list of distinct {@link PermissionTemplate} which match the criteria. Does not contain duplicates.
	 */
	List<PermissionTemplate> fetchPermissionTemplates(
		 	IPermissionTemplate.TemplateType templateType,
			IPermission.GranteeType granteeType,
			ContainerType containerType,
			Collection<Integer> containerIds,
			Collection<Integer> granteeIds,
			Collection<Integer> capIds);

    /**
     * This method deletes all of the templates that match the input permission.
     *
     * @param templateType     the type of templates to delete
     * @param containerType    the type of the container object whose templates we're deleting - Site or Project
     * @param containerId      the ID of the container for the templates
     * @param existingPermissions
     *                                         This list of permissions already on the granteeId
     */
    void deletePermissionTemplates(
            final IPermissionTemplate.TemplateType templateType,
            final ContainerType containerType,
            final int containerId,
            final Set<ExplicitPermission> existingPermissions);

    /**
     * Deletes the templates that match the input permissions for the given list of containers
     * @param templateType     the type of templates to delete
     * @param containerType    the type of the containers
     * @param containerIds     the IDs of the containers for the templates
     * @param existingPermissions the permissions to delete
     */
    void deletePermissionTemplates(
            final IPermissionTemplate.TemplateType templateType,
            final ContainerType containerType,
            final List<Integer> containerIds,
            final Set<ExplicitPermission> existingPermissions);

    /**
     * Takes no template type and no permission set, so every template of the container is removed,
     * not only matching ones. Use deletePermissionTemplates to remove selected permissions. This
     * interface pairs single and bulk methods: an int containerId picks the single variant and a
     * List<Integer> picks the bulk one, for deletes and inserts alike. A template insert, like a
     * permission insert, takes the siteId of the site where it happens.
     */
    void deleteAllPermissionTemplatesForContainer(
            final ContainerType containerType,
            final int containerId);

    /**
     * List counterpart of deleteAllPermissionTemplatesForContainer; every ID listed loses all of
     * its templates, whatever their type.
     */
    void deleteAllPermissionTemplatesForContainers(
            final ContainerType containerType,
            final List<Integer> containerIds);

    /**
     * This method inserts all of the new permission templates.
     * @param templateType     the type of templates to insert
     * @param containerType    the type of container object whose templates we're inserting - Site or Project
     * @param containerId      the ID of the container for the templates
     * @param newPermissions
     *                                         the permissions which will be inserted
     * @param siteId    The site that the insert occurs in.
     */
    void insertPermissionTemplates(
            final IPermissionTemplate.TemplateType templateType,
            final ContainerType containerType,
            final int containerId,
            final Set<ExplicitPermission> newPermissions,
            final int siteId);

    /**
     * Bulk insert the provided permissions for the provided templates
     * @param templateType the types of templates to insert
     * @param containerType the type of containers to insert
     * @param containerIds the ids of containers to be inserted
     * @param newPermissions the permissions which will be inserted
     * @param siteId for authorizables
     */
    void insertPermissionTemplates(
            final IPermissionTemplate.TemplateType templateType,
            final ContainerType containerType,
            final List<Integer> containerIds,
            final Set<ExplicitPermission> newPermissions,
            final int siteId);

    /**
     * Adds a new permission or updates an existing permission for the provided project template
     * @param templateType  the type of templates to add to
     * @param containerType the type of container object whose templates we're updating - Site or Project
     * @param containerId   the ID of the container for the templates
     * @param newPermission The new permission to add
     * @param siteId The site that the insert occurs in. If a capability requires that the permission be
     * specific to the site the insert happens, then this site ID needs to match that.
     */
    void addOrUpdatePermissionTemplate(IPermissionTemplate.TemplateType templateType, ContainerType containerType, int containerId, ExplicitPermission newPermission, int siteId);

    /**
     * Deletes all permissions for one granteeType/granteeId.
     *
     * @param granteeType      The {@link IPermission.GranteeType} of the permissions.
     * @param granteeId        The ID of the grantee whose permissions we wish to delete.
     */
    void deletePermissions(IPermission.GranteeType granteeType, int granteeId);

}
