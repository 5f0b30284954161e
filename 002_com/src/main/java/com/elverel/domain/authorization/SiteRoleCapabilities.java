package com.elverel.domain.authorization;

import com.google.common.collect.Sets;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.SiteRole;

import java.util.EnumSet;
import java.util.Set;

/**
 * The capabilities each site role allows, and the complement that it denies (reported as
 * USER_LICENSING). The sets are nested: every role allows what the role below it allows.
 * BASIC_USER is the Viewer role, INTERACTOR the Explorer role and PUBLISHER the Explorer (can
 * publish) role, after the legacy labels of RestApiSiteRole.
 * <p>
 * What the code around it shows:
 * <ul>
 * <li>publish, and with it project ownership, starts at EXPLORER_CAN_PUBLISH
 * (SiteRole.allowsProjectOwnership, the publish checks of the content services);</li>
 * <li>Explorer has personal_space but not publish (SetupForViewResponseFactory); write and
 * delete come with publishing, which is why the owner of personal space content is given write from
 * Explorer up and delete from Viewer up on that content alone (EffectivePermissionCalculationHelper);</li>
 * <li>a Viewer does not hold can_query_other_users unless the site setting grants it
 * (UserCapabilityService);</li>
 * <li>unlicensed users, who hold no licence, get nothing.</li>
 * </ul>
 * Where the code is silent the narrowest split that fits the role names is used:
 * <ul>
 * <li>Guest: looking at views (read, connect, the view interactions, view_comments,
 * export_image) and nothing that needs an identity (comments, favorites, sharing);</li>
 * <li>Viewer: the guest set plus comments, favorites, sharing, drawing and stateful urls; no data
 * access (vud, export_data, export_xml, explain_data), no tags, no authoring, no write, create or
 * publish;</li>
 * <li>Explorer: adds data access, tags, data alerts, ask/explain data, web authoring of existing
 * workbooks and the personal space;</li>
 * <li>Explorer (can publish): adds publish, write, delete, rename, moving, permissions, ownership
 * transfer, project leadership, metrics and can_query_other_users;</li>
 * <li>Creator: adds the data creation capabilities: new data sources, flow authoring and runs,
 * creating and editing published connections, save-as of data sources and flows;</li>
 * <li>Site administrator (explorer): every capability except those Creator adds over Explorer
 * (can publish); Site administrator (creator): every capability.</li>
 * </ul>
 */
public final class SiteRoleCapabilities {

    private SiteRoleCapabilities() {
    }

    static final Set<Cap> UNLICENSED_CAPABILITIES = Sets.immutableEnumSet(EnumSet.noneOf(Cap.class));

    static final Set<Cap> GUEST_CAPABILITIES = Sets.immutableEnumSet(EnumSet.of(
            Cap.read, Cap.connect,
            Cap.filter, Cap.exclude, Cap.keep_only,
            Cap.select, Cap.tooltip, Cap.highlight, Cap.url_link,
            Cap.view_comments, Cap.export_image));

    static final Set<Cap> BASIC_USER_CAPABILITIES = union(GUEST_CAPABILITIES, EnumSet.of(
            Cap.add_comment, Cap.add_favorite, Cap.share_view, Cap.draw, Cap.stateful_url));

    static final Set<Cap> INTERACTOR_CAPABILITIES = union(BASIC_USER_CAPABILITIES, EnumSet.of(
            Cap.add_tag,
            Cap.vud, Cap.export_data, Cap.export_xml, Cap.explain_data, Cap.ask_data,
            Cap.create_data_alert, Cap.web_authoring,
            Cap.personal_space, Cap.write_personal_space));

    static final Set<Cap> PUBLISHER_CAPABILITIES = union(INTERACTOR_CAPABILITIES, EnumSet.of(
            Cap.publish, Cap.write, Cap.delete, Cap.rename, Cap.change_hierarchy, Cap.change_permissions,
            Cap.transfer_ownership, Cap.project_leader, Cap.inherited_project_leader,
            Cap.create_refresh_metrics, Cap.can_query_other_users));

    /** What Creator allows over Explorer (can publish). */
    private static final Set<Cap> DATA_CREATION_CAPABILITIES = Sets.immutableEnumSet(EnumSet.of(
            Cap.add_new_datasource, Cap.web_authoring_for_flows, Cap.execute, Cap.create,
            Cap.edit_published_connection, Cap.xml_save_as));

    static final Set<Cap> CREATOR_CAPABILITIES = union(PUBLISHER_CAPABILITIES, DATA_CREATION_CAPABILITIES);

    static final Set<Cap> SITE_ADMIN_CREATOR_CAPABILITIES = Sets.immutableEnumSet(EnumSet.allOf(Cap.class));

    static final Set<Cap> SITE_ADMIN_EXPLORER_CAPABILITIES = Sets.immutableEnumSet(
            EnumSet.complementOf(EnumSet.copyOf(DATA_CREATION_CAPABILITIES)));

    static final Set<Cap> UNLICENSED_DENIED_CAPABILITIES = denied(UNLICENSED_CAPABILITIES);
    static final Set<Cap> GUEST_DENIED_CAPABILITIES = denied(GUEST_CAPABILITIES);
    static final Set<Cap> BASIC_USER_DENIED_CAPABILITIES = denied(BASIC_USER_CAPABILITIES);
    static final Set<Cap> INTERACTOR_DENIED_CAPABILITIES = denied(INTERACTOR_CAPABILITIES);
    static final Set<Cap> PUBLISHER_DENIED_CAPABILITIES = denied(PUBLISHER_CAPABILITIES);
    static final Set<Cap> CREATOR_DENIED_CAPABILITIES = denied(CREATOR_CAPABILITIES);
    static final Set<Cap> SITE_ADMIN_EXPLORER_DENIED_CAPABILITIES = denied(SITE_ADMIN_EXPLORER_CAPABILITIES);
    static final Set<Cap> SITE_ADMIN_CREATOR_DENIED_CAPABILITIES = denied(SITE_ADMIN_CREATOR_CAPABILITIES);

    /**
     * What the generated admin views and metrics workbooks may be given: looking at them and
     * interacting with them, never changing them.
     */
    private static final Set<Cap> METRICS_AND_ADMIN_WORKBOOK_CAPABILITIES = Sets.immutableEnumSet(EnumSet.of(
            Cap.read, Cap.filter, Cap.exclude, Cap.keep_only,
            Cap.select, Cap.tooltip, Cap.highlight, Cap.url_link,
            Cap.export_image, Cap.export_data, Cap.vud));

    /**
     * The capabilities the user's site role allows, as a new mutable set. A system admin counts
     * as site administrator (creator when its role is a creator role or it is the service process
     * user, explorer otherwise); the support role has the site administrator (explorer) set; a
     * user without a site role gets none.
     */
    public static Set<Cap> fetchStaticCapsForUser(IUser user) {
        SiteRole siteRole = user.getSiteRole();
        if (user.isSystemAdmin()) {
            siteRole = (user.isServiceProcessUser() || (siteRole != null && siteRole.isCreator()))
                    ? SiteRole.SITE_ADMIN_CREATOR : SiteRole.SITE_ADMIN_EXPLORER;
        }
        if (siteRole == null) {
            return EnumSet.noneOf(Cap.class);
        }
        return copy(capabilitiesOf(siteRole));
    }

    /**
     * The capabilities of the generated admin views and metrics workbooks that the user's site role
     * allows, as a new mutable set.
     */
    public static Set<Cap> fetchCapsForMetricsAndAdminWorkbooks(IUser user) {
        Set<Cap> caps = fetchStaticCapsForUser(user);
        caps.retainAll(METRICS_AND_ADMIN_WORKBOOK_CAPABILITIES);
        return caps;
    }

    private static Set<Cap> capabilitiesOf(SiteRole siteRole) {
        switch (siteRole) {
            case SITE_ADMIN_CREATOR:
                return SITE_ADMIN_CREATOR_CAPABILITIES;
            case CREATOR:
                return CREATOR_CAPABILITIES;
            case SITE_ADMIN_EXPLORER:
            case SUPPORT_USER:
                return SITE_ADMIN_EXPLORER_CAPABILITIES;
            case EXPLORER_CAN_PUBLISH:
                return PUBLISHER_CAPABILITIES;
            case EXPLORER:
                return INTERACTOR_CAPABILITIES;
            case VIEWER:
                return BASIC_USER_CAPABILITIES;
            case GUEST:
                return GUEST_CAPABILITIES;
            case UNLICENSED:
            default:
                return UNLICENSED_CAPABILITIES;
        }
    }

    private static Set<Cap> copy(Set<Cap> caps) {
        return caps.isEmpty() ? EnumSet.noneOf(Cap.class) : EnumSet.copyOf(caps);
    }

    private static Set<Cap> union(Set<Cap> base, Set<Cap> more) {
        EnumSet<Cap> all = EnumSet.copyOf(base);
        all.addAll(more);
        return Sets.immutableEnumSet(all);
    }

    private static Set<Cap> denied(Set<Cap> allowed) {
        EnumSet<Cap> all = EnumSet.allOf(Cap.class);
        all.removeAll(allowed);
        return Sets.immutableEnumSet(all);
    }
}
