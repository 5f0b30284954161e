/*
 * Copies access settings from one database to another database or to a single table.
 * copyDatabasePermissions clears the destination database's permissions, copies the source's, then
 * copies the source's table permission templates. copyDatabaseTableTemplatePermissionsToTable
 * turns the source database's table templates into explicit permissions on one table. Writes run
 * as the service process user for the caller's site, while templates are read with the caller's
 * own user.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.ContainerType;
import com.elverel.domain.authorization.ExplicitPermission;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IPermissionTemplate;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Helper class for copying permissions from a source database to a destination database.
 */
@Component
public class PermissionsCopier {

    private final IAuthorizationService m_authorizationService;

    public PermissionsCopier(IAuthorizationService authorizationService) {
        m_authorizationService = authorizationService;
    }

    public void copyDatabasePermissions(IAuthenticatedUser user, int destinationDatabaseId, int sourceDatabaseId) {

        // Deleting first means the destination ends up with only the copied permissions rather
        // than a mix of old and new.
        final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        m_authorizationService.deletePermissionsForContent(serviceProcessUser, AuthorizableType.DATABASE, destinationDatabaseId);
        m_authorizationService.copyPermissions(serviceProcessUser,
            Arrays.asList(destinationDatabaseId),
            AuthorizableType.DATABASE,
            sourceDatabaseId,
            true
        );
        // Table templates are copied as a separate step from the direct permissions copied above.
        copyDatabaseTablePermissionTemplates(user, destinationDatabaseId, sourceDatabaseId);
    }

    private void copyDatabaseTablePermissionTemplates(IAuthenticatedUser user, int destinationDatabaseId, int sourceDatabaseId) {
        ExplicitPermissions explicitPermissions = explicitPermissionsFromTemplate(user, sourceDatabaseId);
        final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        // A null result means the source has no table templates, and the destination's existing
        // templates are then left as they are.
        if (explicitPermissions == null) {
            // The source database has no table templates, so there is nothing to copy
            return;
        }
        m_authorizationService.setPermissionTemplates(serviceProcessUser,
            IPermissionTemplate.TemplateType.Table,
            Arrays.asList(destinationDatabaseId),
            ContainerType.Database,
            explicitPermissions.getExplicitPermissions(),
            explicitPermissions.getUnspecifiedPermissions()
        );
    }

    /**
     * copies the permissions of the permissions template from a source database to a destination table
     */
    public void copyDatabaseTableTemplatePermissionsToTable(IAuthenticatedUser user, int destinationTableId, int sourceDatabaseId) {
        ExplicitPermissions explicitPermissions = explicitPermissionsFromTemplate(user, sourceDatabaseId);
        final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        // Unlike the database copy, a source with no templates causes the table's existing
        // permissions to be deleted.
        if (explicitPermissions == null) {
            m_authorizationService.deletePermissionsForContent(serviceProcessUser, AuthorizableType.TABLE, destinationTableId);
            return;
        }
        // The template-derived explicit set and the empty unspecified set are passed together to
        // setPermissionsForContent.
        m_authorizationService.setPermissionsForContent(serviceProcessUser, AuthorizableType.TABLE,
            destinationTableId, explicitPermissions.getExplicitPermissions(),
            explicitPermissions.getUnspecifiedPermissions());
    }

    /**
     * Returns null rather than an empty holder when the source has no table templates, and both
     * callers test for that null. The fetch uses the caller's user, not the service user.
     */
    private ExplicitPermissions explicitPermissionsFromTemplate(IAuthenticatedUser user, int sourceDatabaseId) {
        List<IPermissionTemplate> permissionTemplateList = m_authorizationService.fetchPermissionTemplates(user, IPermissionTemplate.TemplateType.Table, sourceDatabaseId, ContainerType.Database);
        if (permissionTemplateList.size() == 0) {
            return null;
        }
        // NB we are not returning any unspecified permissions.
        HashSet<ExplicitPermission> explicitPermissions = new HashSet<>();
        HashSet<ExplicitPermission> unspecifiedPermissions = new HashSet<>();
        // Each template gives one ExplicitPermission built from its grantee id, grantee type,
        // capability and permission; the HashSet drops any that are equal under
        // ExplicitPermission's equals.
        for (IPermissionTemplate ipt : permissionTemplateList) {
            ExplicitPermission ep = new ExplicitPermission(ipt.getGranteeId(), ipt.getGranteeType(), ipt.getCapability(), ipt.getPermission());
            explicitPermissions.add(ep);
        }
        return new ExplicitPermissions(explicitPermissions, unspecifiedPermissions);

    }

    /**
     * Pairs the two permission sets; the getters return the stored sets themselves, so a caller's
     * changes to them show up in the holder.
     */
    private static final class ExplicitPermissions {
        private final HashSet<ExplicitPermission> m_explicitPermissions;
        private final HashSet<ExplicitPermission> m_unspecifiedPermissions;

        private ExplicitPermissions(
            HashSet<ExplicitPermission> explicitPermissions,
            HashSet<ExplicitPermission> unspecifiedPermissions)
        {
            m_explicitPermissions = explicitPermissions;
            m_unspecifiedPermissions = unspecifiedPermissions;
        }

        public HashSet<ExplicitPermission> getExplicitPermissions() {
            return m_explicitPermissions;
        }

        public HashSet<ExplicitPermission> getUnspecifiedPermissions() {
            return m_unspecifiedPermissions;
        }
    }
}
