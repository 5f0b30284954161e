/*
 * Decides which content actions a user may perform on a table asset by mapping each registered
 * ContentAction to a check object built once after injection. Each check receives the user's
 * effective capabilities on the table, the table and its site, and most checks load the table's
 * database to treat tables of embedded databases differently. getActionsMap runs every registered
 * check to build an action-to-boolean map. canPerformAction runs a single check, after letting
 * service process users and site or system admins through directly. The integer overload first
 * resolves the table within the user's site.
 */
package com.elverel.domain.content.tables.permissions;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.content.BaseActionsPermissionsHelper;
import com.elverel.domain.content.CapabilityChecks;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.UserVisibilitySensitiveActionChecks;
import com.elverel.domain.content.databases.SourceType;
import com.elverel.domain.content.databases.dao.IDatabaseAssetDao;
import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.content.permissions.IContentActionsPermissions;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.tables.dao.ITableAssetDao;
import com.elverel.domain.content.tables.entity.TableAsset;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class TableActionsPermissionsHelper extends BaseActionsPermissionsHelper implements IContentActionsPermissions {

    protected Logger m_logger = LoggerFactory.getLogger(TableActionsPermissionsHelper.class);

    private final IAppConfig m_appConfig;
    private final ISiteService m_siteService;
    private final ISiteSettingsService m_siteSettingsService;
    private final IGlobalSettingService m_globalSettingService;
    private final IDatabaseAssetDao m_databaseAssetDao;
    private final ITableAssetDao m_tableAssetDao;

    @Autowired
    public TableActionsPermissionsHelper(final IAppConfig appConfig, final IAuthorizationService authService,
                                         final ISiteService siteService, final ISiteSettingsService siteSettingsService,
                                         final IGlobalSettingService globalSettingService,
                                         final IDatabaseAssetDao databaseAssetDao, final ITableAssetDao tableAssetDao,
                                         final IFeatureActivationService featureActivationService,
                                         @Lazy final ILocationService locationService) {
        super(authService, featureActivationService, locationService);
        m_appConfig = appConfig;
        m_siteService = siteService;
        m_siteSettingsService = siteSettingsService;
        m_globalSettingService = globalSettingService;
        m_databaseAssetDao = databaseAssetDao;
        m_tableAssetDao = tableAssetDao;
    }

    /**
     * isEnabled gates an action as a whole, and isAllowed decides it for one user, table and site.
     * The capability map holds the user's effective capabilities on the table itself, not on its
     * database, and every implementation here returns true from isEnabled.
     */
    public interface ITableActionPermissionsCheck {
        boolean isEnabled();

        boolean isAllowed(final IAuthenticatedUser user, final Map<Cap, IPermission.EffectivePermissionReason> capMap,
                          final TableAsset tableAsset, final ISite site);
    }

    /**
     * Only actions registered in initializeActionPermissionCheckers have an entry, so a lookup for
     * any other action returns null; the map is filled once and only read afterwards.
     */
    private Map<ContentAction, ITableActionPermissionsCheck> m_actionPermissionCheckers = Maps.newHashMap();

    /**
     * The checks are inner classes, so each one reads this instance's authorization service and
     * DAOs when it runs. DELETE and CHANGE_PERMISSIONS both need change_permissions on the table
     * and refuse embedded databases. Description, data quality, tag and project changes go through
     * TableCapabilityChecks, which redirects embedded tables to their source content.
     */
    @PostConstruct
    public void initializeActionPermissionCheckers() {
        m_actionPermissionCheckers.put(ContentAction.DELETE,
                new TableNonEmbeddedActionCheck(Collections.singletonList(Cap.change_permissions)));
        m_actionPermissionCheckers.put(ContentAction.CHANGE_PERMISSIONS,
                new TableNonEmbeddedActionCheck(Collections.singletonList(Cap.change_permissions)));
        m_actionPermissionCheckers.put(ContentAction.CHANGE_CONTACT, new TableChangeContactChecks());
        m_actionPermissionCheckers.put(ContentAction.CHANGE_DESCRIPTION,
                new TableCapabilityChecks(Collections.singletonList(Cap.write)));
        m_actionPermissionCheckers.put(ContentAction.CHANGE_CERTIFICATION, new TableChangeCertificationCheck());
        m_actionPermissionCheckers.put(ContentAction.SEND_EMAIL, new TableSendEmailChecks());
        m_actionPermissionCheckers.put(ContentAction.VIEW_DATA_QUALITY,
                new TableCapabilityChecks(Collections.singletonList(Cap.read)));
        m_actionPermissionCheckers.put(ContentAction.UPDATE_REMOVE_DATA_QUALITY,
                new TableCapabilityChecks(Collections.singletonList(Cap.write)));
        m_actionPermissionCheckers.put(ContentAction.ADD_REMOVE_TAGS,
                new TableCapabilityChecks(Collections.singletonList(Cap.read)));
        m_actionPermissionCheckers.put(ContentAction.CHANGE_PROJECT,
                new TableCapabilityChecks(Collections.singletonList(Cap.change_hierarchy)));
    }

    /**
     * Grants an action when the inherited capability check passes on the table's capabilities. For
     * a table of an embedded database, the same required capabilities are instead tested against
     * the content that embeds it.
     */
    public class TableCapabilityChecks extends CapabilityChecks implements ITableActionPermissionsCheck {

        public TableCapabilityChecks(final List<Cap> requiredCapabilities) {
            super(requiredCapabilities, m_authorizationService);
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isAllowed(final IAuthenticatedUser user,
                                 final Map<Cap, IPermission.EffectivePermissionReason> capabilitiesUserHas,
                                 final TableAsset table, final ISite site) {

            // The database is looked up by the table's database id within the passed site's id.
            final DatabaseAsset database = m_databaseAssetDao.findById(table.getDatabaseId(), site.getId());
            if (database.getIsEmbedded()) {
                // embedded tables are checked against the content that embeds them
                SourceType sourceType = database.getSourceType();
                int sourceId = database.getSourceId();
                // For example, for an embedded database whose source id is 42, only the user's
                // capabilities on content 42 of the converted authorizable type decide; the
                // table's own capability map is ignored.
                AuthorizableType contentType = SourceType.convertToAuthzType(sourceType);
                // The resource list has a single id, so any non-empty filtered result means the
                // user holds the capabilities on the embedding content.
                return m_authorizationService.filterResourceIdsByCapsForUser(
                        user, user.getUserId(), contentType, ImmutableList.of(sourceId), m_capabilitiesToCheck)
                        .size() > 0;
            } else {
                // Non-embedded tables use the table-level capabilities that the caller already
                // computed.
                return isAllowed(capabilitiesUserHas);
            }
        }
    }

    /**
     * Checks if the user can change certification for a table.
     * This is true only for non embedded tables, where the user has change_permissions on the database.
     */
    class TableChangeCertificationCheck implements ITableActionPermissionsCheck {

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isAllowed(final IAuthenticatedUser user,
                                 final Map<Cap, IPermission.EffectivePermissionReason> capMap, final TableAsset table,
                                 final ISite site) {
            // Unlike TableCapabilityChecks, this lookup uses the table's own site id and ignores
            // the passed capability map. The capability is checked on the database, so
            // change_permissions on the table alone does not grant certification changes.
            final DatabaseAsset database =
                    m_databaseAssetDao.findById(table.getDatabaseId(), table.getSiteId());
            return !database.getIsEmbedded() && m_authorizationService.userHasCapabilityForContent(
                    user.getUserId(), AuthorizableType.DATABASE, database.getId(), Cap.change_permissions);
        }
    }

    /**
     * Checks if the user can perform an action on a table. This is true only for non embedded tables
     * where the user has the required capabilities.
     */
    class TableNonEmbeddedActionCheck extends CapabilityChecks implements ITableActionPermissionsCheck {

        public TableNonEmbeddedActionCheck(final List<Cap> requiredCapabilities) {
            super(requiredCapabilities, m_authorizationService);
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isAllowed(final IAuthenticatedUser user,
                                 final Map<Cap, IPermission.EffectivePermissionReason> capabilitiesUserHas,
                                 final TableAsset table, final ISite site) {
            // Embedded databases are refused here whatever the capabilities; getActionsMap may
            // still grant DELETE to admins afterwards.
            final DatabaseAsset database =
                    m_databaseAssetDao.findById(table.getDatabaseId(), table.getSiteId());
            return !database.getIsEmbedded() && isAllowed(capabilitiesUserHas);
        }
    }

    /**
     * Decides sending email from the user and the write capability through
     * UserVisibilitySensitiveActionChecks; the table, its database and the site play no part.
     */
    class TableSendEmailChecks extends UserVisibilitySensitiveActionChecks implements ITableActionPermissionsCheck {

        public TableSendEmailChecks() {
            super(m_authorizationService, Collections.singletonList(Cap.write));
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isAllowed(final IAuthenticatedUser user,
                                 final Map<Cap, IPermission.EffectivePermissionReason> capabilitiesUserHas,
                                 final TableAsset table, final ISite site) {
            // Calls the inherited two-argument isAllowed, not this method, since the parameter
            // lists differ.
            return isAllowed(user, capabilitiesUserHas);
        }
    }

    class TableChangeContactChecks extends UserVisibilitySensitiveActionChecks
            implements ITableActionPermissionsCheck {

        public TableChangeContactChecks() {
            super(m_authorizationService, Collections.singletonList(Cap.write));
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isAllowed(final IAuthenticatedUser user,
                                 final Map<Cap, IPermission.EffectivePermissionReason> capabilitiesUserHas,
                                 final TableAsset table, final ISite site) {
            // This lookup takes only the database id, with no site id, and casts the result to
            // DatabaseAsset.
            final DatabaseAsset database = (DatabaseAsset) m_databaseAssetDao.findById(table.getDatabaseId());
            // Short-circuits, so the visibility-sensitive check runs only for tables whose
            // database is not embedded.
            return !database.getIsEmbedded() && isAllowed(user, capabilitiesUserHas);
        }
    }

    /**
     * Returns a map of the table actions to whether the given user may perform them on the table.
     */
    public Map<ContentAction, Boolean> getActionsMap(final IAuthenticatedUser user, final TableAsset tableAsset) {
        // Capabilities are computed once per call and shared by every check, so the checks never
        // query the table's capabilities themselves.
        Map<Cap, IPermission.EffectivePermissionReason> capabilitiesMap =
                getUserCapabilities(user, tableAsset.getId(), AuthorizableType.TABLE);
        Map<ContentAction, Boolean> actions = new HashMap<>();

        // The site is resolved on behalf of the user and passed to every check;
        // TableCapabilityChecks uses its id for the database lookup.
        final ISite site = m_siteService.getSite(user, tableAsset.getSiteId());

        for (Map.Entry<ContentAction, ITableActionPermissionsCheck> entry:
                m_actionPermissionCheckers.entrySet()) {

            // A disabled check maps to false without calling isAllowed, and every registered
            // action gets an entry in the result.
            actions.put(entry.getKey(), entry.getValue().isEnabled() &&
                    entry.getValue().isAllowed(user, capabilitiesMap, tableAsset, site));
        }
        // Runs only when DELETE was refused and the user is a site or system admin. Example: for
        // an admin and a table of an embedded database, TableNonEmbeddedActionCheck gave false and
        // this branch sets DELETE to true. For a non-embedded database, DELETE is written as false
        // again, so the value does not change.
        if (!actions.getOrDefault(ContentAction.DELETE, false) &&
                (user.isSiteAdmin() || user.isSystemAdmin())) {

            // allow admins to delete tables of embedded databases
            final DatabaseAsset databaseAsset =
                    m_databaseAssetDao.findById(tableAsset.getDatabaseId(), site.getId());

            actions.put(ContentAction.DELETE, databaseAsset.getIsEmbedded());
        }

        return actions;
    }

    /**
     * Returns whether the action is enabled or not.
     */
    public boolean isActionEnabled(final ContentAction action) {

        // An action with no registered check has no entry, so get returns null and this call
        // throws NullPointerException.
        return m_actionPermissionCheckers.get(action).isEnabled();
    }

    /**
     * Returns true if the given user can perform the specified action on the table.
     */
    public boolean canPerformAction(final ContentAction action, final IAuthenticatedUser user,
                                    final TableAsset table) {

        // Service process users and admins can perform every action.
        if (user.isServiceProcessUser() || user.isSystemAdmin() || user.isSiteAdmin()) {
            return true;
        }

        // Unlike getActionsMap, isEnabled is not consulted here, and only the requested action's
        // check runs, so no other checks load the database.
        Map<Cap, IPermission.EffectivePermissionReason> capabilitiesMap =
                getUserCapabilities(user, table.getId(), AuthorizableType.TABLE);
        final ISite site = m_siteService.getSite(user, table.getSiteId());

        boolean canPerformAction = m_actionPermissionCheckers.get(action).isAllowed(
                user, capabilitiesMap, table, site);

        if (!canPerformAction && action.equals(ContentAction.DELETE) &&
                (user.isSiteAdmin() || user.isSystemAdmin())) {

            // allow admins to delete tables of embedded databases
            final DatabaseAsset databaseAsset =
                    m_databaseAssetDao.findById(table.getDatabaseId(), site.getId());

            canPerformAction = databaseAsset.getIsEmbedded();
        }

        return canPerformAction;
    }

    /**
     * Returns true if the given user can perform the specified action on the table.
     */
    public boolean canPerformAction(final ContentAction action, final IAuthenticatedUser user,
                                    final int tableId) {

        // The table is searched only within the user's own site, so an id from another site is
        // reported as not found.
        final TableAsset table = (TableAsset) m_tableAssetDao.findBySiteIdAndId(user.getSiteId(), tableId);
        // A missing table raises NotFoundException with TABLE_NOT_FOUND instead of returning
        // false.
        if (table == null) {
            throw new NotFoundException(CommonErrorCode.TABLE_NOT_FOUND,
                    "Table with id " + tableId + " could not be found.");
        }
        // Delegates to the TableAsset overload, which applies the service process user and admin
        // shortcut before any check.
        return canPerformAction(action, user, table);
    }

    /**
     * Reports TABLE as the content type whose actions this helper decides.
     */
    public ContentType getContentType() {
        return ContentType.TABLE;
    }

}
