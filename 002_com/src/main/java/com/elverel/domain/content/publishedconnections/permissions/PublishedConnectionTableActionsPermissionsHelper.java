/*
 * Decides which actions a user may take on a table that belongs to a published connection.
 * Capabilities are never read for the table itself: each lookup uses the parent connection's id
 * under the VIRTUALCONNECTION type, so the rights on a table follow those on its connection. After
 * construction, a map is filled with one check per action. getActionsMap and canPerformAction
 * compute the capabilities and the site once and pass them to those checks. The MANAGE_EXTRACT
 * check hands the question to PublishedConnectionActionsPermissionsHelper for the parent
 * connection.
 */
package com.elverel.domain.content.publishedconnections.permissions;

import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IPermission.EffectivePermissionReason;
import com.elverel.domain.content.BaseActionsPermissionsHelper;
import com.elverel.domain.content.CapabilityChecks;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.UserVisibilitySensitiveActionChecks;
import com.elverel.domain.content.permissions.IContentActionsPermissions;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.publishedconnections.dao.IPublishedConnectionTableDao;
import com.elverel.domain.content.publishedconnections.entity.Table;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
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
public class PublishedConnectionTableActionsPermissionsHelper extends BaseActionsPermissionsHelper implements IContentActionsPermissions {
    private final ISiteService m_siteService;
    private final IPublishedConnectionTableDao m_publishedConnectionTableDao;
    /**
     * Connection-level helper, used only by the extract check to decide for the table's parent
     * connection.
     */
    private final PublishedConnectionActionsPermissionsHelper m_publishedConnectionActionsPermissionsHelper;

    protected Logger m_logger = LoggerFactory.getLogger(PublishedConnectionTableActionsPermissionsHelper.class);

    /**
     * Links each action to its table check. A repeated put for the same action replaces the
     * earlier checker.
     */
    private final Map<ContentAction, ITableActionPermissionsCheck> m_actionPermissionCheckers = new HashMap<>();

    @Autowired
    public PublishedConnectionTableActionsPermissionsHelper(final IAuthorizationService authorizationService,
                                                            final ISiteService siteService,
                                                            final IPublishedConnectionTableDao publishedConnectionTableDao,
                                                            final PublishedConnectionActionsPermissionsHelper publishedConnectionActionsPermissionsHelper,
                                                            final IFeatureActivationService featureActivationService,
                                                            final @Lazy ILocationService locationService) {
        super(authorizationService, featureActivationService, locationService);
        this.m_siteService = siteService;
        this.m_publishedConnectionTableDao = publishedConnectionTableDao;
        this.m_publishedConnectionActionsPermissionsHelper = publishedConnectionActionsPermissionsHelper;
    }

    /**
     * Runs after injection, so the inner checks can read the inherited m_authorizationService.
     * VIEW_DATA_QUALITY and UPDATE_REMOVE_DATA_QUALITY are each put twice with the same
     * capabilities, and the last put wins, which leaves eight actions in the map.
     */
    @PostConstruct
    public void initializeActionPermissionCheckers() {

        m_actionPermissionCheckers.put(ContentAction.CHANGE_CONTACT, new TableChangeContactChecks());
        m_actionPermissionCheckers.put(ContentAction.CHANGE_DESCRIPTION,
                new TableCapabilityChecks(Collections.singletonList(Cap.edit_published_connection)));
        m_actionPermissionCheckers.put(ContentAction.SEND_EMAIL, new TableSendEmailChecks());
        m_actionPermissionCheckers.put(ContentAction.VIEW_DATA_QUALITY,
                new TableCapabilityChecks(Collections.singletonList(Cap.read)));
        m_actionPermissionCheckers.put(ContentAction.UPDATE_REMOVE_DATA_QUALITY,
                new TableCapabilityChecks(Collections.singletonList(Cap.edit_published_connection)));
        m_actionPermissionCheckers.put(ContentAction.ADD_REMOVE_TAGS,
                new TableCapabilityChecks(Collections.singletonList(Cap.read)));
        m_actionPermissionCheckers.put(ContentAction.VIEW_DATA_QUALITY,
                new TableCapabilityChecks(Collections.singletonList(Cap.read)));
        m_actionPermissionCheckers.put(ContentAction.UPDATE_REMOVE_DATA_QUALITY,
                new TableCapabilityChecks(Collections.singletonList(Cap.edit_published_connection)));
        m_actionPermissionCheckers.put(ContentAction.CHANGE_CERTIFICATION,
                new TableCapabilityChecks(Collections.singletonList(Cap.edit_published_connection)));
        m_actionPermissionCheckers.put(ContentAction.MANAGE_EXTRACT,
                new PublishedConnectionTableManageExtractCheck());
    }

    /**
     * Takes capabilities from the parent connection and the site from the connection's site id.
     * Each check runs only if it is enabled. No SHARE entry is added, unlike in the connection
     * helper.
     */
    public Map<ContentAction, Boolean> getActionsMap(IAuthenticatedUser user, Table table) {

        final Map<Cap, EffectivePermissionReason> capabilitiesMap = getUserCapabilities(user, table.getPublishedConnection().getId(), AuthorizableType.VIRTUALCONNECTION);
        final Map<ContentAction, Boolean> actions = new HashMap<>();
        final ISite site = m_siteService.getSite(user, table.getPublishedConnection().getSiteId());
        for (Map.Entry<ContentAction, ITableActionPermissionsCheck> entry : m_actionPermissionCheckers.entrySet()) {
            actions.put(entry.getKey(), entry.getValue().isEnabled() && entry.getValue().isAllowed(user, capabilitiesMap, table, site));
        }

        return actions;
    }

    /**
     * The action must be registered above; for any other action get returns null and the call
     * throws NullPointerException.
     */
    public boolean isActionEnabled(ContentAction action) {
        return m_actionPermissionCheckers.get(action).isEnabled();
    }

    /**
     * Service process users are allowed every action. For other users, capabilities come from the
     * parent connection while the site comes from the table's own site id, and isEnabled is not
     * consulted.
     */
    public boolean canPerformAction(final ContentAction action, final IAuthenticatedUser user, final Table table) {
        if (user.isServiceProcessUser()) {
            return true;
        }

        final Map<Cap, EffectivePermissionReason> capabilitiesMap = getUserCapabilities(user, table.getPublishedConnection().getId(), AuthorizableType.VIRTUALCONNECTION);
        final ISite site = m_siteService.getSite(user, table.getSiteId());
        return m_actionPermissionCheckers.get(action).isAllowed(user, capabilitiesMap, table, site);
    }

    /**
     * A table that is missing from the user's site raises NotFoundException before any permission
     * check. For example, id 42 gives "Table with id 42 could not be found."
     */
    public boolean canPerformAction(ContentAction action, IAuthenticatedUser user, int tableId) {
        final Table table = m_publishedConnectionTableDao.findBySiteIdAndId(user.getSiteId(), tableId);
        if (table == null) {
            throw new NotFoundException(CommonErrorCode.PUBLISHED_CONNECTION_TABLE_NOT_FOUND, "Table with id " + tableId + " could not be found.");
        }
        return canPerformAction(action, user, table);
    }

    public ContentType getContentType() {
        return ContentType.VIRTUALCONNECTIONTABLE;
    }

    /**
     * Same contract as the connection checks, except that isAllowed receives the table instead of
     * the connection.
     */
    public interface ITableActionPermissionsCheck {
        boolean isEnabled();
        boolean isAllowed(final IAuthenticatedUser user, final Map<Cap, EffectivePermissionReason> capabilitiesUserHas, final Table table, final ISite site);
    }

    /**
     * Decides from the capability map alone through the inherited CapabilityChecks logic; the
     * user, table and site are not used.
     */
    public class TableCapabilityChecks extends CapabilityChecks implements ITableActionPermissionsCheck {

        public TableCapabilityChecks(List<Cap> requiredCapabilities) {
            super(requiredCapabilities, m_authorizationService);
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, EffectivePermissionReason> capabilitiesUserHas, Table table, ISite site) {
            return super.isAllowed(capabilitiesUserHas);
        }
    }

    /**
     * Requires edit_published_connection and uses the inherited overload that takes the user
     * together with the capabilities; the table and site are not passed on.
     */
    class TableSendEmailChecks extends UserVisibilitySensitiveActionChecks implements ITableActionPermissionsCheck {
        public TableSendEmailChecks() {
            super(m_authorizationService, Collections.singletonList(Cap.edit_published_connection));
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isAllowed(final IAuthenticatedUser user, final Map<Cap, EffectivePermissionReason> capabilitiesUserHas, final Table table, final ISite site) {
            return isAllowed(user, capabilitiesUserHas);
        }
    }

    /**
     * Built exactly like the send-email check: edit_published_connection, decided by the same
     * inherited overload.
     */
    class TableChangeContactChecks extends UserVisibilitySensitiveActionChecks implements ITableActionPermissionsCheck {
        public TableChangeContactChecks() {
            super(m_authorizationService, Collections.singletonList(Cap.edit_published_connection));
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isAllowed(final IAuthenticatedUser user, final Map<Cap, EffectivePermissionReason> capabilitiesUserHas, final Table table, final ISite site) {
            return isAllowed(user, capabilitiesUserHas);
        }
    }

    /**
     * Does not use the capability map or site passed in. It asks the connection helper about the
     * table's parent connection; that helper repeats the service-user shortcut, reloads
     * capabilities and site, and applies its project and active-revision rules.
     */
    class PublishedConnectionTableManageExtractCheck implements ITableActionPermissionsCheck {
        @Override
        public boolean isAllowed(final IAuthenticatedUser user, final Map<Cap, EffectivePermissionReason> capMap, final Table table, final ISite site) {
            return m_publishedConnectionActionsPermissionsHelper.canPerformAction(ContentAction.MANAGE_EXTRACT, user, table.getPublishedConnection());
        }

        @Override
        public boolean isEnabled() {
            // Always on here; whether extract management is possible is decided only through the
            // connection helper's check.
            return true;
        }
    }
}
