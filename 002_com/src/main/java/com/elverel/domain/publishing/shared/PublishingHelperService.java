/*
 * Spring component for the server-side steps of publishing. It resolves the target project, throws
 * PublishingPermissionDeniedException with a localized message when a write, publish or
 * personal-space capability is missing, applies explicit or inherited permissions to new content,
 * rewrites legacy OAuth keychain entries and runs datasource connection checks. Most methods are
 * independent calls; datasourceCheckConnection chains the publish check, keychain population,
 * connection filtering, getContextForUser and ConnectionHandler. Keychains arrive as strings, are
 * parsed into Keychain, edited and serialized back with getString. The only instance state is the
 * injected services and the logger.
 */
package com.elverel.domain.publishing.shared;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.microservices.context.v1.IActor;
import com.vallalor.publishing.metrics.EmptyMetric;
import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.metrics.contracts.IStoppable;
import com.vallalor.publishing.monitoring.api.PublishingInstrumented;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerConnection;
import com.elverel.connectors.WebDataConnectorHelper;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.ExplicitPermission;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IContainerItem;
import com.elverel.domain.authorization.exceptions.PermissionModificationException;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.containerservice.IPersonalSpaceService;
import com.elverel.domain.content.ConnectionTypesService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IAuthorizable;
import com.elverel.domain.content.IWebDataConnectorService;
import com.elverel.domain.content.connections.ConnectionHandler;
import com.elverel.domain.content.datasources.DatasourcePublishCheckResultData;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.publishing.DatasourcePublishCheckService;
import com.elverel.domain.content.publishing.KeychainData;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.exception.PublishingException;
import com.elverel.domain.exception.PublishingPermissionDeniedException;
import com.elverel.domain.exceptions.ConnectionException;
import com.elverel.domain.exceptions.InternalServerErrorException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.keychain.IManagedKeychainService;
import com.elverel.domain.keychain.exceptions.KeychainServiceException;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.IAuthenticationConfigurationService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.keychain.Keychain;
import com.elverel.model.workgroup.service.VqlServerService;
import com.elverel.nativeapi.connections.ConnectionInfo;
import com.elverel.nativeapi.connections.DatasourceInfo;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class PublishingHelperService {

    private final IAuthorizationService m_authorizationService;
    private final IGroupService m_groupService;
    private final IUserService m_userService;
    private final ISiteService m_siteService;
    private final IAuthenticationConfigurationService m_authConfigurationService;
    private final ILocalizedStrings m_localizedStrings;
    private final VqlServerService m_vqlServerService;
    private final WebDataConnectorHelper m_webDataConnectorHelper;
    private final IWebDataConnectorService m_webDataConnectorService;
    private final DatasourcePublishCheckService m_datasourcePublishCheckService;
    private final ConnectionTypesService m_connectionTypesService;
    private final IManagedKeychainService m_managedKeychainService;
    private final IPersonalSpaceService m_personalSpaceService;
    private final ISiteSettingsService m_siteSettingsService;
    private final IFeatureActivationService m_featureActivationService;
    private final LocationSpecificPublishingExceptions m_locationSpecificPublishingExceptions;

    /**
     * m_projectService, m_connectionHandler and m_keychainService are field-injected, so unlike
     * the final constructor-injected services they are still null while the constructor runs. They
     * become usable only once Spring has finished wiring the bean.
     */
    @Autowired
    private IProjectService m_projectService;

    @Autowired
    private ConnectionHandler m_connectionHandler;

    @Autowired
    private IKeychainService m_keychainService;

    private Logger m_logger = LoggerFactory.getLogger(PublishingHelperService.class);

    /**
     * Package-private constructor used by Spring; it only stores the sixteen collaborators and
     * does no lookups, so it never touches the field-injected services.
     */
    @Autowired
    PublishingHelperService(
            IAuthorizationService authorizationService,
            IGroupService groupService,
            IUserService userService,
            IAuthenticationConfigurationService authConfigurationService,
            IManagedKeychainService managedKeychainService,
            ILocalizedStrings localizedStrings,
            VqlServerService vqlServerService,
            WebDataConnectorHelper webDataConnectorHelper,
            IWebDataConnectorService webDataConnectorService,
            DatasourcePublishCheckService datasourcePublishCheckService,
            ConnectionTypesService connectionTypesService,
            ISiteService siteService,
            IPersonalSpaceService personalSpaceService,
            ISiteSettingsService siteSettingsService,
            IFeatureActivationService featureActivationService,
            LocationSpecificPublishingExceptions locationSpecificPublishingExceptions
    ) {
        this.m_authorizationService = authorizationService;
        this.m_groupService = groupService;
        this.m_userService = userService;
        this.m_authConfigurationService =authConfigurationService;
        this.m_managedKeychainService = managedKeychainService;
        this.m_localizedStrings = localizedStrings;
        this.m_vqlServerService = vqlServerService;
        this.m_webDataConnectorHelper = webDataConnectorHelper;
        this.m_webDataConnectorService = webDataConnectorService;
        this.m_datasourcePublishCheckService = datasourcePublishCheckService;
        this.m_connectionTypesService = connectionTypesService;
        this.m_siteService = siteService;
        this.m_personalSpaceService = personalSpaceService;
        this.m_siteSettingsService = siteSettingsService;
        this.m_featureActivationService = featureActivationService;
        this.m_locationSpecificPublishingExceptions = locationSpecificPublishingExceptions;
    }

    /**
     * Resolves the publish target in a fixed order: a non-null projectId wins, else a non-null
     * projectName is looked up among top-level projects only, else the site's default project is
     * used. For example, projectId null and projectName "Sales" finds only a root project called
     * Sales. Every lookup runs as the site's service process user, so the caller's own rights are
     * not consulted here.
     */
    public IProject getProject(Integer siteId, Integer projectId, String projectName, LanguageCode languageCode) {
        try {
            // If there is a projectId, use it. Otherwise, use the project name and search in top level projects
            if (projectId != null) {
                return m_projectService.getProject(this.m_authorizationService.getAuthenticatedServiceProcessUser(siteId), projectId);
            } else if (projectName != null) {
                return m_projectService.getTopLevelProjectByName(this.m_authorizationService.getAuthenticatedServiceProcessUser(siteId), projectName);
            }
        }
        catch (NotFoundException notFound) {
            // A missing project is reported as permission denied with the missing-or-unauthorized
            // message, so the response does not tell a missing project from a forbidden one.
            throw new PublishingPermissionDeniedException(
                m_localizedStrings.get("errors.html_404.missing_or_unauthorized_resource.project", languageCode),
                "",
                new ServerStatusInfo(
                    new TableauErrorCode(1860479839),
                    TableauErrorSource.Client,
                    TableauStatusCode.PERMISSION_DENIED)
            );
        }
        // Reached only when projectId and projectName are both null, since the branches above
        // either return or throw; a null from either lookup is returned as is.
        try {
            // The default project was requested otherwise
            return m_projectService.getDefaultProject(this.m_authorizationService.getAuthenticatedServiceProcessUser(siteId), siteId);
        }
        catch (InternalServerErrorException noDefaultProject) {
            // Only InternalServerErrorException from the default-project lookup is translated
            // here; a NotFoundException from this lookup is not caught and propagates.
            throw new PublishingPermissionDeniedException(
                m_localizedStrings.get("errors.html_404.missing_or_unauthorized_resource.project", languageCode),
                "",
                new ServerStatusInfo(
                    new TableauErrorCode(1176127471),
                    TableauErrorSource.Client,
                    TableauStatusCode.PERMISSION_DENIED)
            );
        }
    }

    /**
     * Returns normally when the user holds Cap.write on the project with this numeric id.
     * Otherwise it throws PublishingPermissionDeniedException with the same project message that
     * getProject uses, so a read-only project and a missing one look alike.
     */
    public void verifyProjectPublishPermissions(int projectId, IAuthenticatedUser user, LanguageCode languageCode) {
        if(!m_authorizationService.userHasCapabilityForContent(user.getUserId(), 
                AuthorizableType.PROJECT, projectId, Cap.write) ){
            throw new PublishingPermissionDeniedException(
                m_localizedStrings.get("errors.html_404.missing_or_unauthorized_resource.project", languageCode),
                "",
                new ServerStatusInfo(
                    new TableauErrorCode(-2049991570),
                    TableauErrorSource.Client,
                    TableauStatusCode.PERMISSION_DENIED)
            );
        }
    }

    /**
     * Personal-space counterpart of the project check: it addresses the space by LUID, passes the
     * whole authenticated user rather than its id, and requires Cap.write_personal_space instead
     * of Cap.write.
     */
    public void verifyPersonalSpacePublishPermissions(UUID personalSpaceLuid, IAuthenticatedUser user, LanguageCode languageCode) {
        if (!m_authorizationService.userHasCapabilityForContentByLuid(
                user,
                AuthorizableType.PERSONALSPACE,
                personalSpaceLuid,
                Cap.write_personal_space)) {
            throw new PublishingPermissionDeniedException(
                    m_localizedStrings.get("errors.html_404.missing_or_unauthorized_resource.personal_space", languageCode),
                    "",
                    new ServerStatusInfo(
                            new TableauErrorCode(533829621),
                            TableauErrorSource.Client,
                            TableauStatusCode.PERMISSION_DENIED)
            );
        }
    }

    /**
     * Dispatches on the container kind, testing the project flag first, so it decides when both
     * flags are set. A container that is neither is logged and refused with the personal-space
     * message rather than accepted.
     */
    public void verifyPublishPermissions(IContainerParams containerParams, IAuthenticatedUser user, LanguageCode languageCode) {
        if (containerParams.isContainerProject()) {
            verifyProjectPublishPermissions(containerParams.getNumericalContainerId(), user, languageCode);
        } else if (containerParams.isContainerPersonalSpace()) {
            verifyPersonalSpacePublishPermissions(containerParams.getContainerLuid(), user, languageCode);
        } else {
            m_logger.error("Unsupported target, can only be set to a project or to a personal space");
            throw new PublishingPermissionDeniedException(
                    m_localizedStrings.get("errors.html_404.missing_or_unauthorized_resource.personal_space", languageCode),
                    "",
                    new ServerStatusInfo(
                            new TableauErrorCode(-623555123),
                            TableauErrorSource.Client,
                            TableauStatusCode.PERMISSION_DENIED)
            );
        }
    }

    /**
     * Checks publishing over an existing datasource. If getParentProjectForContentItem returns
     * null for the current user, the method returns without any check. Otherwise it calls
     * createOverwriteException for a first version, and createPermissionDeniedException when the
     * datasource owner, not the current user, lacks Cap.write on the datasource.
     */
    public void verifyDatasourcePublishPermissions(IDatasource datasource,
                                                   IAuthenticatedUser currentUser,
                                                   IUser datasourceOwner,
                                                   boolean firstVersion,
                                                   LanguageCode languageCode) {
        IProject datasourceParentProject = m_projectService.getParentProjectForContentItem(currentUser, datasource);
        if (datasourceParentProject == null) {
            return;
        }

        if (firstVersion) {
            m_locationSpecificPublishingExceptions.createOverwriteException(currentUser, datasourceParentProject, ContentType.DATASOURCE, languageCode, datasource.getName(), datasource.getId());
        }

        // The capability test uses datasourceOwner.getId(), so a null owner ends in a
        // NullPointerException here.
        if (!m_authorizationService.userHasCapabilityForContent(datasourceOwner.getId(), AuthorizableType.DATASOURCE, datasource.getId(), Cap.write)) {
            m_locationSpecificPublishingExceptions.createPermissionDeniedException(currentUser, datasourceParentProject, ContentType.DATASOURCE, languageCode, datasource.getName(), datasource.getId());
        }
    }

    /**
     * Licensing check: the user must hold Cap.publish, asked with currentUser as both the acting
     * user and the subject. On failure the exception carries a general project message plus a
     * licensing-specific detail string, where the other checks pass an empty detail.
     */
    public void verifyUserIsLicensedToPublish(IAuthenticatedUser currentUser, LanguageCode languageCode) {
        if(!m_authorizationService.userHasCapability(currentUser, currentUser.getUserId(), Cap.publish)) {
            // Provide additional information about the Cap
            throw new PublishingPermissionDeniedException(
                m_localizedStrings.get("errors.permissions.publish.project.general", languageCode),
                    m_localizedStrings.get("errors.permissions.publish.datasource.licensing", languageCode),
                new ServerStatusInfo(
                    new TableauErrorCode(2105982481),
                    TableauErrorSource.Client,
                    TableauStatusCode.PERMISSION_DENIED
                )
            );
        }
    }

    /**
     * Applies permissions to published content in one of three ways, all performed as the service
     * process user of the content's site. Under controlled permissions the requested list must
     * match the container's templates, and permissions are then copied from that project. A view
     * whose workbook shows tabs copies the workbook's permissions and ignores the list, and
     * anything else gets the filtered list assigned directly. Types other than workbook, view,
     * datasource and project fail in convertToAuthorizableType with IllegalArgumentException
     * before anything is changed.
     */
    @PublishingInstrumented
    public void applyPermissions(IAuthorizable authorizable, List<ExplicitPermission> explicitPermissions, LanguageCode language, IMetric metric)
    {
        int siteId = authorizable.getSiteId();
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

        // The container is looked up for the content itself, and its id is then used as a project
        // id, both for the template match and as the copy source.
        IContainerItem containerWhereTemplatesBelong = m_authorizationService.getContainerForAuthorizable(
                serviceUser, convertToAuthorizableType(authorizable.getAuthorizableType()), authorizable.getId(), authorizable.getSiteId()
        );
        // Branch order matters: controlled permissions take precedence, so a view under a locked
        // container takes the project's permissions even when its workbook shows tabs. The view
        // branch casts the authorizable to View, so it relies on every VIEW-typed authorizable
        // being a View.
        if(containerWhereTemplatesBelong.isControlledPermissionsEnabled()) {
            metric.annotate("controlled_permissions_enabled", true);

            // The match is checked before the copy, so a mismatching request throws
            // PermissionModificationException with no permission written.
            if(!doPermissionsMatchTemplates(authorizable, containerWhereTemplatesBelong.getId(), explicitPermissions)) {
                throw new PermissionModificationException(m_localizedStrings.get("errors.publish.permissions_are_locked", language));
            }

            // Locked permissions are copied from the container.
            m_authorizationService.copyValidPermissionsFromContainer(
                    serviceUser, convertToAuthorizableType(authorizable.getAuthorizableType()), authorizable.getId(),
                    AuthorizableType.PROJECT, containerWhereTemplatesBelong.getId()
            );
        } else if (convertToAuthorizableType(authorizable.getAuthorizableType()) == AuthorizableType.VIEW &&
                ((View) authorizable).getWorkbook().getDisplayTabs()) {
            // Always inherit permissions from parent workbook if tabs are shown.
            m_authorizationService.copyValidPermissionsFromContainer(
                    serviceUser,
                    convertToAuthorizableType(authorizable.getAuthorizableType()),
                    authorizable.getId(),
                    AuthorizableType.WORKBOOK,
                    ((View) authorizable).getWorkbook().getId()
            );
        } else {
            // default case, no controlled permissions enabled
            // This causes silent dropping of permissions when the cap doesn't exist
            // on the content type or the user or group doesn't exist on the site.
            Set<ExplicitPermission> dedupedExplicitPermissions = explicitPermissions.stream()
                    .filter(explicitPermission -> {
                        // An entry is dropped, not reported, when its capability or permission
                        // value is null, or when the capability is not supported for this content
                        // type. For example, grants A and B where B's capability is unsupported on
                        // datasources leave only A to assign.
                        if (explicitPermission.getCap() == null || explicitPermission.getPerm() == null
                            || !m_authorizationService.doesContentSupportCapability(serviceUser, explicitPermission.getCap(), convertToAuthorizableType(authorizable.getAuthorizableType())))
                        {
                            return false;
                        }

                        // Grantees must exist and be visible to the service user: a null from the
                        // user or group lookup drops the entry. Any other grantee type throws
                        // TableauRuntimeException inside the stream, aborting the call before
                        // assignPermissionsToContents runs, so no entry is applied.
                        switch (explicitPermission.getGranteeType()) {
                            case User:
                                if (CheckedExceptionHandler.wrapUserVisibilityException(
                                        () -> m_userService.getUserForId(serviceUser, explicitPermission.getGranteeId()))
                                        == null) {
                                    return false;
                                }
                                break;
                            case Group:
                                if (CheckedExceptionHandler.wrapUserVisibilityException(
                                        () -> m_groupService.findGroupById(serviceUser, explicitPermission.getGranteeId()))
                                        == null) {
                                    return false;
                                }
                                break;
                            default:
                                throw new TableauRuntimeException(
                                        "Unexpected grantee type.",
                                        new ServerStatusInfo(
                                                new TableauErrorCode(1232444475),
                                                TableauErrorSource.NeedsClassification,
                                                TableauStatusCode.UNKNOWN
                                        ));
                        }
                        // Collecting into a Set removes duplicates according to
                        // ExplicitPermission's equals, so a grant listed twice is assigned once.
                        return true;
                    }).collect(Collectors.toSet());

            // All surviving permissions go to the single content id in one call. An empty input
            // list, or one whose entries are all filtered out, still makes this call, with an
            // empty set.
            m_authorizationService.assignPermissionsToContents(
                    serviceUser, convertToAuthorizableType(authorizable.getAuthorizableType()),
                    Lists.newArrayList(authorizable.getId()), dedupedExplicitPermissions
            );
        }
    }


    /**
     * Compares the requested permissions with the templates of the given project for the content's
     * type, asking as the service process user of the content's site. applyPermissions passes the
     * container id as projectId.
     */
    private boolean doPermissionsMatchTemplates(IAuthorizable existingAuthorizable, int projectId, List<ExplicitPermission> explicitPermissions) {
        return m_authorizationService.doPermissionsMatchTemplates(
                m_authorizationService.getAuthenticatedServiceProcessUser(existingAuthorizable.getSiteId()),
                convertToAuthorizableType(existingAuthorizable.getAuthorizableType()),
                projectId, explicitPermissions
        );
    }

    /**
     * Maps the content-domain enum onto the authorization enum for four kinds only; any other
     * value throws IllegalArgumentException, and a null argument throws NullPointerException at
     * the switch.
     */
    private AuthorizableType convertToAuthorizableType(com.elverel.domain.content.AuthorizableType authorizableType) {
        switch (authorizableType) {
            case Workbook:
                return AuthorizableType.WORKBOOK;
            case View:
                return AuthorizableType.VIEW;
            case Datasource:
                return AuthorizableType.DATASOURCE;
            case Project:
                return AuthorizableType.PROJECT;
            default:
                throw new IllegalArgumentException("Not implemented for authorizableType " + authorizableType.toString());
        }
    }

    /**
     * Bumps a revision by parsing it as a float, adding 0.1 and formatting to one decimal with
     * Locale.ROOT, so the separator is always a dot. For example "1.0" gives "1.1", "9.9" gives
     * "10.0" and "2" gives "2.1". Non-numeric text throws NumberFormatException and null throws
     * NullPointerException from Float.parseFloat.
     */
    public String incrementRevision(String revision) {
        float oldRev = Float.parseFloat(revision);
        double newRev = oldRev + 0.1;
        return String.format(Locale.ROOT, "%.1f", newRev);
    }

    /**
     * Instance wrapper that returns PublishingFunctions.normalizeForUrl(string) unchanged.
     */
    public String normalizeForUrl(String string) {
        return PublishingFunctions.normalizeForUrl(string);
    }

    /**
     * Overload for callers without a metric; it passes a new EmptyMetric.
     */
    public String rectifyKeychainOAuthConnections(int ownerId, String keychain, boolean connectionCheckOnly, LanguageCode languageCode) {
        return rectifyKeychainOAuthConnections(ownerId, keychain, connectionCheckOnly, languageCode, new EmptyMetric());
    }

    /**
     * Returns the keychain string with qualifying legacy OAuth entries rewritten: each has its
     * values deleted and is then marked by makeEmbedded. Items that are not legacy OAuth, have no
     * value attributes, are already embedded or lack required values are left as they were. With
     * connectionCheckOnly true, items flagged managed-keychain are skipped and no username check
     * is made, so the rest are converted without verification. A failed username check throws
     * PublishingException, and because the parsed keychain is local, none of the edits reach the
     * caller.
     */
    public String rectifyKeychainOAuthConnections(
            int ownerId,
            String keychain,
            boolean connectionCheckOnly,
            LanguageCode languageCode,
            IMetric metric
    ) {
        IStoppable stoppable = metric.start("rectify_keychain_oauth_connections");

        //NOTE: got to be careful with this code.  Only allow the conversion if the m_vqlServerService.getOAuthUsername()
        //returns that same username as in the workbook.

        //If the keychain uses the legacy oauth storage, convert it to the new embedded storage
        Keychain kc = new Keychain(keychain);
        for (Keychain.KeychainItem item: kc.getConnections()) {
            if (!item.isLegacyOAuthConnection()) continue;

            Map<String, String> attributes = item.getValueAttributes();
            if (attributes.isEmpty()) continue;

            // Boolean.valueOf treats a missing attribute as false and accepts "true" in any case,
            // so only items explicitly marked managed are skipped in check-only mode.
            if (connectionCheckOnly && Boolean.valueOf(attributes.get("managed-keychain"))) continue;

            if (item.isEmbeddedOAuthUserKey()) continue; //already embedded

            // Read the OAuth values before they are deleted from the item.
            String accesstoken = item.getValueAttribute("ACCESSTOKEN");
            String password = item.getValueAttribute("password");
            String oauthClass = item.getValueAttribute("oauth-client");
            String identityurl = item.getValueAttribute("identityurl");
            String dbclassdetected = item.getDbClass();
            String unameDetected = item.getUsername();
            // A missing refresh token is passed on as an empty string rather than null.
            String refreshtoken  = attributes.getOrDefault("REFRESHTOKEN", "");

            //Cannot convert salesforce connection to embedded oAuth if the identity url is empty
            boolean isEmptyIdentityUrlForSalesforceConn = Strings.isNullOrEmpty(identityurl) &&
                    "salesforce".equals(dbclassdetected);
            boolean isQuickbooksConn = "webdata-direct:intuit-quickbooks".equals(dbclassdetected);

            // An item is convertible only with an access token or a password, plus a database
            // class, an OAuth client and a username. For example, a salesforce item with token,
            // client and username but no identity url passes this test and is then skipped by the
            // next one.
            if (((Strings.isNullOrEmpty(accesstoken) && Strings.isNullOrEmpty(password)) ||
                    Strings.isNullOrEmpty(dbclassdetected) || Strings.isNullOrEmpty(oauthClass) || Strings.isNullOrEmpty(unameDetected)))
                continue;

            if (isEmptyIdentityUrlForSalesforceConn)
                continue;

            // Username verification runs only when converting for real. For Quickbooks the stored
            // password value and username go to the web data connector service. Other classes call
            // getOAuthUsername with the class, client, tokens and identity url, and the returned
            // name must equal the stored one ignoring case, so "Admin01" matches "admin01".
            if (!connectionCheckOnly) {
                if (isQuickbooksConn) {
                    // The quickbooks username is validated by the web data connector service
                    if (!m_webDataConnectorService.isMatchingQuickbooksUsername(password, unameDetected)) {
                        throw new PublishingException(
                          m_localizedStrings.get("errors.argument.internal", languageCode),
                          new ServerStatusInfo(
                                  new TableauErrorCode(-1165605296),
                                  TableauErrorSource.NeedsClassification,
                                  TableauStatusCode.UNKNOWN)
                        );
                    }
                } else {
                    // An empty identity url is passed as "", not null
                    String url = Strings.isNullOrEmpty(identityurl) ? "" : identityurl;

                    String username = m_vqlServerService.getOAuthUsername(
                            dbclassdetected, oauthClass, accesstoken, refreshtoken, url
                    );
                    // username is dereferenced directly, so a null from getOAuthUsername ends in a
                    // NullPointerException rather than the mismatch error.
                    if (!username.equalsIgnoreCase(unameDetected)) {
                        m_logger.error("oauth username mismatch. expected:'{}' actual:'{}'", unameDetected, username);
                        throw new PublishingException(
                            m_localizedStrings.get("errors.argument.internal", languageCode),
                            new ServerStatusInfo(
                                    new TableauErrorCode(-1960657372),
                                    TableauErrorSource.NeedsClassification,
                                    TableauStatusCode.UNKNOWN)
                        );
                    }
                }
            }

            // ok, it conforms to the new storage format
            item.deleteValues();
            makeEmbedded(item, ownerId);
        }

        stoppable.stop();
        // getString serializes every item, converted or not, back into one keychain string.
        return kc.getString();
    }

    /**
     * Writes ownerId as a decimal string, for example 42 as "42", into the server-userid
     * connection attribute. The embedded or managed markers go into value attributes instead.
     */
    private void makeEmbedded(Keychain.KeychainItem item, int ownerId) {
        // Custom OAuth server connections are bound to the owner; all others are marked as managed.
        if (item.isOAuthServerCustomConnection()) {
            item.setConnectionAttribute("server-userid", "" + ownerId);
            item.setValueAttribute("embedded-user-keychain", "true");
        } else {
            item.setValueAttribute("managed-keychain", "true");
        }
    }

    /**
     * Union of local web data connector filenames across all datasources: the HashSet keeps one
     * entry for a filename shared by several datasources, and an empty list yields an empty set.
     */
    public Set<String> getLocalWebdataconnectors(List<DatasourceInfo> dcInfoList) {
        Set<String> localWDC = Sets.newHashSet();
        for (DatasourceInfo dcInfo: dcInfoList) {
            Set<String> localWDCpath = getLocalWebdataconnectors(dcInfo);
            localWDC.addAll(localWDCpath);
        }
        return localWDC;
    }

    /**
     * Only web connections are inspected. Each one's path attribute is passed as dbname together
     * with its filename attribute, and the filename is kept when the helper reports the connector
     * as local. The set is empty when the datasource has no web connections.
     */
    public Set<String> getLocalWebdataconnectors(DatasourceInfo dcInfo) {
        List<ConnectionInfo> webConnections = dcInfo.getConnections().stream()
                .filter(conn -> conn.isWebConnection())
                .collect(Collectors.toList());

        Set<String> localWebDataConnectors = new HashSet<>();
        webConnections.forEach(connectionInfo -> {
            String filename = connectionInfo.getConnectionAttributes().get("filename");
            String dbname = connectionInfo.getConnectionAttributes().get("path");
            //Get local webdataconnector
            if (m_webDataConnectorHelper.isWebDataConnectorLocal(dbname, filename)) {
                localWebDataConnectors.add(filename);
            }
        });
        return localWebDataConnectors;
    }

    /**
     * Delegates the publish check to DatasourcePublishCheckService with the user, datasource and
     * workbook flag; the metric is not forwarded.
     */
    public DatasourcePublishCheckResultData datasourcePublishCheck(
            IAuthenticatedUser currentUser,
            DatasourceInfo dcInfo,
            boolean isWorkbookDatasource,
            IMetric metric
    ) {
        return m_datasourcePublishCheckService.datasourcePublishCheck(currentUser, dcInfo, isWorkbookDatasource);
    }

    /**
     * A connection skips the live check when it is a relational OAuth type authenticated with
     * "oauth", or when its class is bigquery, google-sheets, publishedConnection or a cloud file
     * type. For example, class bigquery returns true with any authentication, while a relational
     * OAuth class using a password falls through to the list test.
     */
    private boolean isAlwaysConnectable(String connClass, String authClass) {
        // Skip connection check for these connection types.
        // publishedConnection type connections are always connectable.

        if (m_connectionTypesService.getRelationalOAuthConnectionTypes().contains(connClass) && "oauth".equals(authClass)) {
            return true;
        } else {
            List<String> connectableConnectionTypes = Lists.newArrayList(
                    "bigquery",
                    "google-sheets",
                    "publishedConnection"
            );
            connectableConnectionTypes.addAll(m_connectionTypesService.getCloudFileDataConnectionTypes());
            return connectableConnectionTypes.contains(connClass);
        }
    }

    /**
     * Runs a live connection check and returns the names of the connections that failed, so an
     * empty list means nothing failed or nothing needed checking. Extract-backed datasources
     * return an empty list before any publish check.
     */
    @PublishingInstrumented(monitorSubCalls = true)
    public List<String> datasourceCheckConnection(
            DatasourceInfo dcInfo,
            boolean workbookDatasource,
            boolean connectionCheckRequired,
            List<String> connectionCheckRequiredConnections,
            String keychainString,
            IAuthenticatedUser user,
            LanguageCode language,
            IMetric metric
    ) {
        if (dcInfo.isExtractActive()) {
            m_logger.debug("Skipping checkConnection for extract.");
            return Collections.emptyList();
        }

        // Make sure publish is OK.
        DatasourcePublishCheckResultData publishCheckResult = datasourcePublishCheck(user, dcInfo, workbookDatasource, metric);

        // Checking proceeds only for a publishable datasource that belongs to a workbook or has
        // connections requiring credentials.
        if (publishCheckResult.isPublishable()
                && (workbookDatasource || !CollectionUtils.isEmpty(publishCheckResult.getCredentialsRequiredConnections()))) {
            // The caller's keychain string is expanded by the keychain service for the user's site
            // before parsing; the one Keychain object serves every check in this call.
            String rawKeychain = m_keychainService.populateKeychainForConnectionChecking(user.getSiteId(), keychainString);

            Keychain keychain = new Keychain(rawKeychain);
            List<ConnectionInfo> connectionsToCheck = dcInfo.getConnections().stream().filter(connection -> {
                Map<String, String> attributes = connection.getConnectionAttributes();
                String connectionName = attributes.get("name");
                // When connectionCheckRequired is false, only connections whose name appears in
                // connectionCheckRequiredConnections are checked, and that list must then be
                // non-null; when the flag is true the list is not read. Example: flag false, list
                // ["pg1"], connections pg1 (postgres), g1 (google-sheets) and x1 produce a single
                // check, for pg1.
                if (!connectionCheckRequired && !connectionCheckRequiredConnections.contains(connectionName)) {
                    m_logger.debug("Skipping checkConnection for connection name: {}", connectionName);
                    return false;
                }
                String connClass = attributes.get("class");
                String authClass = attributes.get("authentication");
                if (isAlwaysConnectable(connClass, authClass)) {
                    m_logger.debug("Skipping checkConnection for connection type: {}", connClass);
                    return false;
                }

                return true;
            }).collect(Collectors.toList());

            // getContextForUser loads the user's site, so a failing site lookup aborts before any
            // connection is tried.
            VizqlWorkerConnection.UserContext userContext = getContextForUser(user);
            // The metric records how many connections were sent, how many failed and the failed
            // names; the returned list holds the same names.
            metric.annotate("connections_to_check_count", connectionsToCheck.size());

            List<ConnectionException> checkConnectionResults = m_connectionHandler.checkConnections(userContext, connectionsToCheck, keychain);

            metric.annotate("connections_check_failed_count", checkConnectionResults.size());
            metric.annotate("Connections_check_failed_for_connections",
                    checkConnectionResults.stream().map(ConnectionException::getName).collect(Collectors.toList()));

            return checkConnectionResults.stream().map(ConnectionException::getName).collect(Collectors.toList());
        }

        // Reached when the publish check fails, and also for a publishable standalone datasource
        // with no connection requiring credentials; both raise FAILED_PRECONDITION.
        throw new PublishingException(m_localizedStrings.get("errors.publish.datasource.restricted", language),
                                      new ServerStatusInfo(new TableauErrorCode(1520400752),
                                                           TableauErrorSource.Client, TableauStatusCode.FAILED_PRECONDITION)
        );
    }

    /**
     * Builds the UserContext sent with the connection check from the user, the user's site and the
     * user and group services. Optional strings go through Strings.nullToEmpty because protobuf
     * builder setters reject null. The site LUID is set as returned.
     */
    VizqlWorkerConnection.UserContext getContextForUser(IAuthenticatedUser user) {
        ISite currentSite = m_siteService.getSite(user, user.getSiteId());

        VizqlWorkerConnection.UserContext.Builder builder = VizqlWorkerConnection.UserContext.newBuilder();
        builder.setUserId(user.getUserId());
        builder.setUserName(Strings.nullToEmpty(user.getName()));
        builder.setFullyQualifiedName(Strings.nullToEmpty(m_userService.getFullyQualifiedName(user)));
        builder.setFriendlyName(Strings.nullToEmpty(user.getUser().getSystemUser().getFriendlyName()));
        builder.setShortDomainName(Strings.nullToEmpty(m_userService.getShortDomainName(user)));
        builder.setGroupsString(Strings.nullToEmpty(m_groupService.getGroupsString(user.getSiteId(), user.getUserId())));
        builder.setSiteName(Strings.nullToEmpty(currentSite.getName()));
        builder.setSiteId(user.getSiteId());

        String siteLuid = currentSite.getLuid();

        builder.setSiteLuid(siteLuid);

        return builder.build();
    }

    /**
     * A new workbook loses every stored password, while republishing removes only temporary
     * passwords; the result is a freshly serialized keychain string.
     */
    public String deletePasswords(boolean publishAsNewWorkbook, String keychain) {
        Keychain kc = new Keychain(keychain);

        if (publishAsNewWorkbook) {
            kc.deletePasswords();
        } else {
            kc.deleteTempPasswords();
        }

        return kc.getString();
    }

    /**
     * Adds decrypted saved OAuth credentials for the user when present, annotating whether it did
     * so. Any exception from addOAuthCredentials is logged as a warning and swallowed so
     * publishing continues. With null keychainData or no decrypted credentials, only the false
     * annotation is recorded.
     */
    public void processAndAddSavedCredentials(IAuthenticatedUser user, KeychainData keychainData, IMetric metric) throws Exception {
        if (keychainData != null && keychainData.getDecryptedSavedCredentials() != null) {
            metric.annotate("added_saved_credentials", true);
            String credString = keychainData.getDecryptedSavedCredentials();
            // Make sure saving the credentials doesn't stop us from being able to publish.
            try {
                m_keychainService.addOAuthCredentials(user, credString);
            } catch (Exception exc) {
                m_logger.warn("Failed to add Generic Auth credentials. Swallowing exception and continuing.", exc);
            }
        } else {
            metric.annotate("added_saved_credentials", false);
        }
    }

    /**
     * Merges a decrypted managed keychain into the site's existing one when present, and annotates
     * the metric either way. A KeychainServiceException from the merge becomes
     * TableauRuntimeException with a message localized for the given Locale; any other exception
     * passes through unchanged.
     */
    public void processManagedKeychain(int siteId,
                                       KeychainData keychainData,
                                       Locale locale,
                                       IMetric metric) throws Exception {
        if (keychainData != null && keychainData.getDecryptedManagedKeychain() != null) {
            metric.annotate("processed_managed_keychain", true);
            String managedKeychain = keychainData.getDecryptedManagedKeychain();
            try {
                m_managedKeychainService.mergeWithExisting(siteId, managedKeychain);
            } catch (KeychainServiceException e) {
                throw new TableauRuntimeException(
                        m_localizedStrings.get(
                                "errors.publish.datasource.managed_keychain.unique_cv_suggestions",
                                new LanguageCode(locale)
                        ),
                        new ServerStatusInfo(
                                new TableauErrorCode(-1133590374),
                                TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN
                        )
                );
            }
        } else {
            metric.annotate("processed_managed_keychain", false);
        }
    }

    /**
     * Passes the id and resource type straight to removeKeychainEntryUsageFromResource.
     */
    public void removeKeychainEntryUsage(final int workbookId, IKeychainService.ResourceType resourceType) {
        m_keychainService.removeKeychainEntryUsageFromResource(workbookId, resourceType);
    }

    /**
     * Builds the protobuf actor for personal-space calls from the site LUID (an empty string when
     * the site service has none for the user), the user's LUID and the numeric user id.
     */
    private IActor buildActor(IAuthenticatedUser user) {
        final String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(user);
        final IActor actor = ProtobufActor.newBuilder().setSiteLuid(siteLuid)
                .setUserLuid(user.getUser().getLuid())
                .setUserId(user.getUserId()).build();
        return actor;
    }

    /**
     * Passes only when personal spaces are enabled for the user, the user has one and its LUID
     * equals the one provided; every other case is logged at info level and refused with
     * PERMISSION_DENIED. The user's LUID is parsed with UUID.fromString, which throws
     * IllegalArgumentException for malformed text. providedPersonalSpaceLuid must be non-null
     * because both paths dereference it.
     */
    public void verifyIfPersonalSpaceBelongsToUser(LanguageCode languageCode, UUID providedPersonalSpaceLuid, IAuthenticatedUser user) {
        final IActor actor = buildActor(user);

        final boolean isHybridPersonalSpaceEnabled = m_siteSettingsService.isPersonalSpaceEnabled(user);
        // The lookup runs even when the feature is off, with the flag passed along; its result
        // counts only when the flag is true.
        final IContainer userPersonalSpaceContainer = m_personalSpaceService.getPersonalSpaceByOwnerLuid(actor, UUID.fromString(actor.getUserLuid()), isHybridPersonalSpaceEnabled);
        if (isHybridPersonalSpaceEnabled && userPersonalSpaceContainer != null && providedPersonalSpaceLuid.equals(userPersonalSpaceContainer.getLuid())) {
            return;
        }

        m_logger.info("User {} does not have access to Personal Space {}", actor.getUserLuid(), providedPersonalSpaceLuid.toString());
        throw new PublishingException(
            m_localizedStrings.get("errors.argument.internal", languageCode),
            new ServerStatusInfo(
                new TableauErrorCode(513605927),
                TableauErrorSource.Client,
                TableauStatusCode.PERMISSION_DENIED
            )
        );
    }
}
