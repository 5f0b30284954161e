/*
 * Turns REST API request payloads into the inputs the publishing and permission code works with.
 * For workbook and datasource publishing it validates the payload and builds a string-keyed
 * parameter map of common settings, the optional project id, and either connection credentials or
 * a connection list. For permissions it walks each grantee entry, works out whether it names a
 * group or a user, resolves the grantee id through RestApiHelper, and turns each capability and
 * mode into an ExplicitPermission using the authorization service. Invalid input ends the call
 * with a REST exception, so no partial result is returned.
 */
package com.elverel.api.rest.util;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.viewmodels.CapabilityType;
import com.elverel.api.rest.viewmodels.ConnectionCredentialsType;
import com.elverel.api.rest.viewmodels.ConnectionListType;
import com.elverel.api.rest.viewmodels.DataSourceType;
import com.elverel.api.rest.viewmodels.GranteeCapabilitiesType;
import com.elverel.api.rest.viewmodels.PermissionsType;
import com.elverel.api.rest.viewmodels.ProjectType;
import com.elverel.api.rest.viewmodels.WorkbookType;
import com.elverel.domain.authorization.ExplicitPermission;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.ICapability;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RestApiParser {
    private IAuthorizationService m_authorizationService;
    private RestApiHelper m_restApiHelper;
    private final Logger m_logger = LoggerFactory.getLogger(RestApiParser.class);
    private final IAppConfig m_app;

    @Autowired
    public RestApiParser(IAuthorizationService authorizationService,
                         RestApiHelper restApiHelper,
                         IAppConfig app) {
        m_authorizationService = authorizationService;
        m_restApiHelper = restApiHelper;
        m_app = app;
    }

    public Map<String, Object> getDatasourceParameters(DataSourceType datasourcePayload) {
        // A blank name counts as missing, just as a null payload does.
        if (datasourcePayload == null || StringUtils.isBlank(datasourcePayload.getName())) {
            throw new BadRequestRestException("No datasource details were specified in the payload.");
        }

        Map<String, Object> parameters = addCommonPublishingParameters(datasourcePayload.getName(),
                datasourcePayload.getProject(),
                datasourcePayload.getConnectionCredentials(),
                datasourcePayload.getDescription());

        return parameters;
    }

    public Set<ExplicitPermission> getExplicitPermissions(IAuthenticatedUser authUser,
                                                          PermissionsType permissionsPayload, int siteId) {
        // Collects permissions across all grantees; the set is local, so an exception on any entry
        // discards everything gathered so far.
        Set<ExplicitPermission> explicitPermissions = Sets.newHashSet();
        // Reassigned for each grantee before it is used.
        int granteeId;

        if (permissionsPayload == null) {
            throw new BadRequestRestException("Missing permissions information in the request.", RestApiErrorResponseCode.BAD_REQUEST,
                    "errors.bad_request.detail.null_permissions");
        }

        for (GranteeCapabilitiesType granteeCapabilities : permissionsPayload.getGranteeCapabilities()) {
            // A group wins when an entry carries both a group and a user; an entry with neither is
            // rejected just below.
            IPermission.GranteeType granteeType = getGranteeType(granteeCapabilities);
            if (granteeType == null) {
                throw new BadRequestRestException("The granteeType is invalid.", RestApiErrorResponseCode.BAD_REQUEST,
                        "errors.bad_request.detail.general");
            }

            // The user branch is reached only when no group is present, so getUser() is non-null
            // here and getGroup() is non-null in the other branch.
            if (granteeType == IPermission.GranteeType.User) {
                granteeId = m_restApiHelper.getGranteeId(authUser, granteeType, granteeCapabilities.getUser().getId(), siteId);
            } else {
                granteeId = m_restApiHelper.getGranteeId(authUser, granteeType, granteeCapabilities.getGroup().getId(), siteId);
            }
            addExplicitPermissions(granteeType, granteeId, granteeCapabilities, explicitPermissions);
        }

        return explicitPermissions;
    }

    public Map<String, Object> getWorkbookParameters(WorkbookType requestPayload) {
        if (requestPayload == null || StringUtils.isBlank(requestPayload.getName())) {
            throw new BadRequestRestException("No workbook details was specified in the payload.");
        }
        Map<String, Object> parameters;
        ConnectionListType connections = requestPayload.getConnections();
        // A connection list takes precedence: when present, the payload's connectionCredentials
        // are ignored; otherwise the credentials overload runs, which adds nothing if they are
        // null.
        if (connections != null) {
            parameters = addCommonPublishingParameters(requestPayload.getName(),
                    requestPayload.getProject(),
                    connections,
                    requestPayload.getDescription());
        } else {
            parameters = addCommonPublishingParameters(requestPayload.getName(),
                    requestPayload.getProject(),
                    requestPayload.getConnectionCredentials(),
                    requestPayload.getDescription());
        }
        // These two keys are set only for workbooks: an empty tag string and tabs_allowed as the
        // string "false".
        parameters.put("tags", "");
        parameters.put("tabs_allowed", Boolean.FALSE.toString());

        return parameters;
    }

    /**
     * Adds nothing when credentials are null. Otherwise both username and password are required
     * unless the oAuth value is non-blank; e.g. name "u" with an empty password and no oAuth is
     * rejected, while the same with oAuth "true" is accepted and stores the empty password. All
     * four values are stored as given, nulls included.
     */
    private void addConnectionCredentials(Map<String, Object> parameters, ConnectionCredentialsType credentials) {
        if (credentials != null) {
            m_logger.debug("Connection credentials found and will attempt to parse them.");

            String username = credentials.getName();
            String password = credentials.getPassword();
            String embeded = credentials.getEmbed();
            String isOAuth = credentials.getOAuth();

            if ((StringUtils.isBlank(username) || StringUtils.isBlank(password)) && StringUtils.isBlank(isOAuth)) {
                throw new BadRequestRestException("Either the username or password is missing and this is not an oAuth credential");
            }
            parameters.put("oauth", isOAuth);
            parameters.put("embed", embeded);
            parameters.put("connectionUsername", username);
            parameters.put("connectionPassword", password);
        }
    }

    private IPermission.GranteeType getGranteeType(GranteeCapabilitiesType granteeCapabilities) {
        if (granteeCapabilities.getGroup() != null)
            return IPermission.GranteeType.Group;
        else if (granteeCapabilities.getUser() != null)
            return IPermission.GranteeType.User;

        // Null marks an entry with neither grantee; the caller turns it into a bad request.
        return null;
    }

    private void addExplicitPermissions(IPermission.GranteeType granteeType, int granteeId,
                                        GranteeCapabilitiesType granteeCapabilities, Set<ExplicitPermission> explicitPermissions) {
        GranteeCapabilitiesType.Capabilities capabilities = granteeCapabilities.getCapabilities();
        // A grantee without a capabilities element adds no permissions and raises no error.
        if (capabilities == null) {
            return;
        }
        for (CapabilityType capability : capabilities.getCapability()) {
            // Null name or mode is a bad request, checked before any lookup so the lookups below
            // never see null.
            if (capability.getName() == null || capability.getMode() == null) {
                throw new BadRequestRestException(String.format("Invalid capability name '%s' or mode  '%s'.",
                        capability.getName(), capability.getMode()), RestApiErrorResponseCode.BAD_REQUEST,
                        "errors.bad_request.detail.general");
            }

            RestApiCapability restApiCap = RestApiCapability.fromString(capability.getName());
            // The mode string is resolved together with the grantee type, giving the group or user
            // variant of the mode, which the deny check below relies on.
            IPermission.ExplicitPermissionMode mode = RestApiUtils.getPermissionFromStringAndGranteeType(capability.getMode(), granteeType);

            // A name or mode that is present but unrecognised is reported as not found rather than
            // as a bad request.
            if (restApiCap == null || mode == null) {
                throw new ResourceNotFoundRestException("Either Capability or explicit permission mode not found",
                        RestApiErrorResponseCode.CAPABILITY_NOT_FOUND, "errors.resource_not_found.detail.capability",
                        capability.getName(), capability.getMode());
            }

            // Denying PROJECT_LEADER is refused for either grantee type; allowing it passes
            // through.
            boolean isDenyProjectLeader = restApiCap == RestApiCapability.PROJECT_LEADER &&
                    (mode == IPermission.ExplicitPermissionMode.GROUP_DISALLOW || mode == IPermission.ExplicitPermissionMode.USER_DISALLOW);

            if (isDenyProjectLeader) {
                throw new BadRequestRestException(String.format("Invalid capability name '%s' with mode '%s'.",
                        capability.getName(), capability.getMode()), RestApiErrorResponseCode.INVALID_CAPABILITY_FOR_RESOURCE,
                        "errors.bad_request.detail.invalid_capability.project",
                        capability.getName() + " " + capability.getMode());
            }

            // The REST capability is mapped to the domain capability object that the permission
            // stores.
            ICapability cap = m_authorizationService.getCapability(restApiCap.getCapability());
            explicitPermissions.add(new ExplicitPermission(granteeId, granteeType, cap, mode));
        }
    }

    private Map<String, Object> addCommonPublishingParameters(String name, ProjectType project,
                                                              ConnectionCredentialsType credentials, String description) {
        Map<String, Object> parameters = addCommonPublishingParametersHelper(name, project, description);
        addConnectionCredentials(parameters, credentials);

        return parameters;
    }

    /**
     * Callers must pass a non-null connection list; getWorkbookParameters checks this before
     * choosing this overload.
     */
    private Map<String, Object> addCommonPublishingParameters(String name, ProjectType project,
                                                              ConnectionListType connections, String description) {
        Map<String, Object> parameters = addCommonPublishingParametersHelper(name, project, description);
        // The list itself is stored, so this key holds an object rather than a string.
        parameters.put("connections", connections.getConnection());

        return parameters;
    }

    /**
     * Every value set here is a string or null: the flags are written as the string "true" and the
     * description may be null. project_luid is added only for a non-blank project id, so consumers
     * must handle the key being absent.
     */
    private Map<String, Object> addCommonPublishingParametersHelper(String name, ProjectType project, String description) {
        Map<String, Object> parameters = Maps.newHashMap();
        parameters.put("rest_api", Boolean.TRUE.toString());
        parameters.put("name", name);
        parameters.put("caption", name);
        parameters.put("description", description);
        parameters.put("compute_metadata", Boolean.TRUE.toString());
        parameters.put("no_overwrite", Boolean.TRUE.toString());

        if (project != null && !StringUtils.isBlank(project.getId())) {
            parameters.put("project_luid", project.getId());
        }

        return parameters;
    }
}
