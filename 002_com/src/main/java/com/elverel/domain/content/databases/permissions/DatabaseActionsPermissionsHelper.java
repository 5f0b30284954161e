package com.elverel.domain.content.databases.permissions;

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

/**
 * This Service determines whether an action may be performed on a database.
 */
@Component
public class DatabaseActionsPermissionsHelper extends BaseActionsPermissionsHelper implements IContentActionsPermissions {
    protected Logger m_logger = LoggerFactory.getLogger(DatabaseActionsPermissionsHelper.class);

    private final IAppConfig m_appConfig;
    private final ISiteService m_siteService;
    private final ISiteSettingsService m_siteSettingsService;
    private final IGlobalSettingService m_globalSettingService;
    private final IDatabaseAssetDao m_databaseDao;

    @Autowired public DatabaseActionsPermissionsHelper(
            IAppConfig appConfig,
            IAuthorizationService authorizationService,
            ISiteService siteService,
            ISiteSettingsService siteSettingsService,
            IGlobalSettingService globalSettingService,
            IDatabaseAssetDao databaseDao,
            IFeatureActivationService featureActivationService,
            @Lazy ILocationService locationService) {
        super(authorizationService, featureActivationService, locationService);
        this.m_appConfig = appConfig;
        this.m_siteService = siteService;
        this.m_siteSettingsService = siteSettingsService;
        this.m_globalSettingService = globalSettingService;
        this.m_databaseDao = databaseDao;
    }

    /**
     * Each checker decides one action for one database. getActionsMap consults isEnabled before
     * isAllowed; canPerformAction calls only isAllowed.
     */
    public interface IDatabaseActionPermissionsCheck {
        /**
         * @return true if this permission check is enabled; false otherwise
         */
        public boolean isEnabled();

        /**
         * @param user - the authenticated user attempting the action
         * @param capabilitiesUserHas - the set of effective capabilities the user has on the given database object
         * @param database - the database which is the subject of the prospective action
         * @param site - the site database belongs to
         * @return true if the user is allowed to perform the action; false otherwise
         */
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, IPermission.EffectivePermissionReason> capabilitiesUserHas,
                                 DatabaseAsset database, ISite site);
    }

    /**
     * Filled once in initializeActionPermissionCheckers and only read afterwards. Callers must
     * pass an action that has an entry here: isActionEnabled and canPerformAction dereference the
     * lookup directly, so an unmapped action throws NullPointerException.
     */
    private Map<ContentAction,IDatabaseActionPermissionsCheck> m_actionPermissionCheckers = Maps.newHashMap();

    // Initialize the list of permissions checks that are used to determine whether to enable/disable or
    // allow/deny actions on databases.
    @PostConstruct public void initializeActionPermissionCheckers() {
        // Change permissions and delete are allowed only if the database is not embedded and
        // the user has the change_permission capability on the database object.
        m_actionPermissionCheckers.put(ContentAction.DELETE,
                new DatabaseNonEmbeddedActionCheck(Collections.singletonList(Cap.change_permissions)));
        m_actionPermissionCheckers.put(ContentAction.CHANGE_PERMISSIONS,
                new DatabaseNonEmbeddedActionCheck(Collections.singletonList(Cap.change_permissions)));

        // Change contact is allowed if the user has write capability on to the database and the
        // database is not embedded
        m_actionPermissionCheckers.put(ContentAction.CHANGE_CONTACT, new DatabaseChangeContactChecks());

        // Changing the description requires the write capability on the database
        m_actionPermissionCheckers.put(ContentAction.CHANGE_DESCRIPTION,
                new DatabaseCapabilityChecks(Collections.singletonList(Cap.write)));

        // Changing certification is allowed if the user has change_permissions capability and the database is not embedded
        m_actionPermissionCheckers.put(ContentAction.CHANGE_CERTIFICATION,
                new DatabaseNonEmbeddedActionCheck(Collections.singletonList(Cap.change_permissions)));

        // Send email is allowed if the user has write capability on the database and the site allows users to
        // always be visible
        m_actionPermissionCheckers.put(ContentAction.SEND_EMAIL, new DatabaseSendEmailChecks());

        // View data quality is allowed if the user has read capability on the database
        m_actionPermissionCheckers.put(ContentAction.VIEW_DATA_QUALITY,
                new DatabaseCapabilityChecks(Collections.singletonList(Cap.read)));

        // Updating or removing data quality warnings requires write capability on the database.
        m_actionPermissionCheckers.put(ContentAction.UPDATE_REMOVE_DATA_QUALITY,
                new DatabaseCapabilityChecks(Collections.singletonList(Cap.write)));

        // Adding or removing tags requires read capability on the database.
        m_actionPermissionCheckers.put(ContentAction.ADD_REMOVE_TAGS,
                new DatabaseCapabilityChecks(Collections.singletonList(Cap.read)));

        // Change project requires the change_hierarchy cap on the database
        m_actionPermissionCheckers.put(ContentAction.CHANGE_PROJECT,
                new DatabaseCapabilityChecks(Collections.singletonList(Cap.change_hierarchy)));
     }

    /**
     * Fetches the capability map and site once and shares them across every checker. The result
     * has exactly the keys of m_actionPermissionCheckers, each set to enabled && allowed. Because
     * && short-circuits, isAllowed is never called for a disabled checker.
     */
    public Map<ContentAction,Boolean> getActionsMap(IAuthenticatedUser user, DatabaseAsset databaseAsset) {
        final Map<Cap,IPermission.EffectivePermissionReason> capabilitiesMap =
                getUserCapabilities(user, databaseAsset.getId(), AuthorizableType.DATABASE);
        Map<ContentAction, Boolean> actions = new HashMap<>();
        // The site is looked up on behalf of the user and handed to each checker unchanged.
        ISite site = m_siteService.getSite(user, databaseAsset.getSiteId());
        for (Map.Entry<ContentAction,IDatabaseActionPermissionsCheck> entry : m_actionPermissionCheckers.entrySet()) {
            actions.put(entry.getKey(),
                    entry.getValue().isEnabled()
                    && entry.getValue().isAllowed(user, capabilitiesMap, databaseAsset, site));
        }

        // Site and system admins may delete embedded databases.
        if (databaseAsset.getIsEmbedded() && (user.isSiteAdmin() || user.isSystemAdmin())) {
            // This must stay after the loop. DatabaseNonEmbeddedActionCheck always yields false
            // for DELETE on an embedded database, so the loop would overwrite an earlier true.
            actions.put(ContentAction.DELETE, true);
        }

        return actions;
    }

    @Override
    public boolean isActionEnabled(ContentAction action) {
        // Reports only whether the checker is switched on, not whether any user may perform the
        // action.
        return m_actionPermissionCheckers.get(action).isEnabled();
    }

    public boolean canPerformAction(ContentAction action, IAuthenticatedUser user, DatabaseAsset database) {

        // Service users can do everything
        if (user.isServiceProcessUser()) return true;

        // Admins can do everything
        if (!user.isSystemAdmin() && !user.isSiteAdmin()) {

            // Site and system admins may delete embedded databases.
            if (database.getIsEmbedded()
                    && (user.isSiteAdmin() || user.isSystemAdmin())
                    && action.equals(ContentAction.DELETE)) {
                return true;
            }

            // Reached only by users who are neither service process users nor admins. Unlike
            // getActionsMap, this path does not consult isEnabled.
            final Map<Cap,IPermission.EffectivePermissionReason> capabilitiesMap =
                    getUserCapabilities(user, database.getId(), AuthorizableType.DATABASE);
            ISite site = m_siteService.getSite(user, database.getSiteId());
            return m_actionPermissionCheckers.get(action).isAllowed(user, capabilitiesMap, database, site);
        }
        // Admins get true for every action, embedded or not, without loading capabilities.
        return true;
    }

    @Override
    public boolean canPerformAction(ContentAction action, IAuthenticatedUser user, int databaseId) {
        // The lookup is scoped to the user's own site, so an id from another site is treated as
        // not found.
        DatabaseAsset database = (DatabaseAsset) m_databaseDao.findBySiteIdAndId(user.getSiteId(), databaseId);
        if (database == null) {
            // A missing database throws instead of returning false, so callers can tell "absent"
            // apart from "denied".
            throw new NotFoundException(CommonErrorCode.DATABASE_NOT_FOUND,
                    "Database with id " + databaseId + " could not be found.");
        }
        return canPerformAction(action, user, database);
    }

    @Override
    public ContentType getContentType() {
        return ContentType.DATABASE;
    }

    /**
     * An inner class, so it reuses the enclosing helper's m_authorizationService. For embedded
     * databases it ignores capabilitiesUserHas, because that map was computed on the database
     * itself.
     */
    public class DatabaseCapabilityChecks extends CapabilityChecks implements IDatabaseActionPermissionsCheck {

        public DatabaseCapabilityChecks(List<Cap> requiredCapabilities) {
            super(requiredCapabilities, m_authorizationService);
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, IPermission.EffectivePermissionReason> capabilitiesUserHas,
                DatabaseAsset database, ISite site) {
            if (database.getIsEmbedded()) {
                // Embedded databases are authorized through the content they are embedded in
                final SourceType sourceType = database.getSourceType();
                final int sourceId = database.getSourceId();
                // Maps the source type to the authorizable type of the content that embeds the
                // database.
                AuthorizableType contentType = SourceType.convertToAuthzType(sourceType);

                // Filters a one-element id list, so a non-empty result means the user holds the
                // checked capabilities on that source content.
                return m_authorizationService.filterResourceIdsByCapsForUser(
                            user, user.getUserId(), contentType, ImmutableList.of(sourceId), m_capabilitiesToCheck).size() > 0;
            }
            // Non-embedded databases are judged only by the capabilities precomputed on the
            // database.
            return isAllowed(capabilitiesUserHas);
        }
    }

    /**
     * Embedded databases always fail this check whatever the user's capabilities. getActionsMap
     * alone re-grants DELETE to admins afterwards.
     */
    class DatabaseNonEmbeddedActionCheck extends CapabilityChecks implements IDatabaseActionPermissionsCheck {
        public DatabaseNonEmbeddedActionCheck(List<Cap> requiredCapabilities) {
            super(requiredCapabilities, m_authorizationService);
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, IPermission.EffectivePermissionReason> capabilitiesUserHas,
                DatabaseAsset database, ISite site) {
            return !database.getIsEmbedded() && isAllowed(capabilitiesUserHas);
        }
    }

    /**
     * Requires write, subject to the user-visibility rules of UserVisibilitySensitiveActionChecks.
     * Whether the database is embedded, and the site argument, play no part.
     */
    class DatabaseSendEmailChecks extends UserVisibilitySensitiveActionChecks implements IDatabaseActionPermissionsCheck {
        public DatabaseSendEmailChecks() {
            super(m_authorizationService, Collections.singletonList(Cap.write));
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, IPermission.EffectivePermissionReason> capabilitiesUserHas,
                DatabaseAsset database, ISite site) {
            return isAllowed(user, capabilitiesUserHas);
        }
    }

    /**
     * Same write and visibility rule as sending email, but it also refuses embedded databases.
     */
    class DatabaseChangeContactChecks extends UserVisibilitySensitiveActionChecks implements IDatabaseActionPermissionsCheck {
        public DatabaseChangeContactChecks() {
            super(m_authorizationService, Collections.singletonList(Cap.write));
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, IPermission.EffectivePermissionReason> capabilitiesUserHas,
                DatabaseAsset database, ISite site) {

            // Can't change the contact if it is an embedded database
            // or the user not allowed to be visible and therefore would not be eligible to be a contact
            return !database.getIsEmbedded() && isAllowed(user, capabilitiesUserHas);
        }
    }

}
