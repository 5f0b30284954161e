/*
 * Builds and submits audit-history events for permission changes. Static toRawData overloads
 * flatten explicit permissions and capabilities into nested maps for event payloads, and
 * camelToSnakeCase formats enum names for them. Instance methods wrap event data objects in V1
 * event builders marked SUCCESS, and handleException can then attach an error to such a builder.
 * The builder is passed to record(user, builder), the one place that checks the server-level
 * "PermissionsAuditHistory" flag before calling the audit service. recordCreate and recordUpdate
 * build the data and record it in one call.
 */
package com.elverel.domain.authorization.auditevent;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.auditing.AuditHistoryEventStatus;
import com.elverel.auditing.IAuditHistoryEventData;
import com.elverel.auditing.IUserAuditHistoryEventBuilder;
import com.elverel.auditing.UserAuditHistoryEventV1Builder;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.ExplicitPermission;
import com.elverel.domain.authorization.ICapability;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.authorization.IPermissionTemplate;
import com.elverel.domain.authorization.ResourceCapabilityHelper;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InternalServerErrorException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.exceptions.InsufficientSiteRoleException;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.auditing.IUserAuditHistoryService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Helper methods used to report Permissions change events to {@link IUserAuditHistoryService}.
 */
@Component
public class PermissionsAuditEventHelpers {
    public static final String GRANTEE_ID = "granteeId";
    public static final String GRANTEE_TYPE = "granteeType";
    public static final String CAPABILITY = "capability";
    public static final String UNSPECIFIED = "unspecified";
    public static final String VALUE = "value";
    public static final String ID = "id";
    /**
     * Filled on first use by getLogger; a logger assigned here before that call is kept instead.
     */
    protected Logger m_logger;

    private Logger getLogger() {
        if (m_logger == null) {
            m_logger = LoggerFactory.getLogger(PermissionsAuditEventHelpers.class);
        }
        return m_logger;
    }

    private final IAppConfig m_app;
    private final IUserAuditHistoryService m_userAuditHistoryService;
    private final ResourceCapabilityHelper m_resourceCapabilityHelper;
    /**
     * Read on every record call, so turning the flag on or off takes effect without rebuilding
     * this component.
     */
    private final IFeatureFlagService m_featureFlagService;

    public PermissionsAuditEventHelpers(IAppConfig app,
                                 IUserAuditHistoryService userAuditHistoryService, ResourceCapabilityHelper resourceCapabilityHelper, IFeatureFlagService featureFlagService) {
        m_app = app;
        m_userAuditHistoryService = userAuditHistoryService;
        m_resourceCapabilityHelper = resourceCapabilityHelper;
        m_featureFlagService = featureFlagService;
    }

    /**
     * A null set gives an empty list rather than null, which lets putIfNotEmpty skip the key.
     * Otherwise each element becomes one map, in the set's iteration order, and a null element
     * becomes an empty map.
     */
    public static Collection<Map<String, Object>> toRawData(Set<ExplicitPermission> explicitPermissions) {
        if (explicitPermissions == null) {
            return new ArrayList<>();
        }
        return explicitPermissions
                .stream()
                .map(PermissionsAuditEventHelpers::toRawData)
                .collect(Collectors.toList());
    }

    public static Map<String, Object> toRawData(ExplicitPermission explicitPermission) {
        if (explicitPermission == null) {
            return new HashMap<>();
        }
        // Map.of rejects null keys and values, so grantee id, grantee type and capability must be
        // non-null; only a null perm gets a fallback. For example, grantee 7 with a null perm
        // gives {granteeId=7, granteeType=…, capability={id=…, value=…}, value="unspecified"}.
        return Map.of(
                GRANTEE_ID, explicitPermission.getGranteeId(),
                GRANTEE_TYPE, explicitPermission.getGranteeType(),
                CAPABILITY, toRawData(explicitPermission.getCap()),
                VALUE, explicitPermission.getPerm() != null ? explicitPermission.getPerm() : UNSPECIFIED);
    }

    /**
     * The same VALUE key is reused at this nested level for the capability's own value; a null cap
     * throws NullPointerException when getId is called.
     */
    public static Map<String, Object> toRawData(ICapability cap) {
        return Map.of(
                ID, cap.getId(),
                VALUE, cap.getCap()
        );
    }

    /**
     * Helper method that converts a Java ENUM naming convention Case (camelCase) into SQL snake case naming convention.
     *
     * <pre>
     * {@code
     * camelToSnakeCase("CamelCase") // returns "Camel_Case"
     * }
     * </pre>
     *
     * @param camelCase, a camelCase String to be converted to snake case.
     * @return {@link String}, A snake case version of the camelCase parameter's value.
     */
    public static String camelToSnakeCase(final String camelCase) {
        // Only a lowercase letter followed by an uppercase letter gets an underscore, so
        // "myTemplateType" becomes "my_Template_Type" while "ABc" and "ab1C" are unchanged; a null
        // argument throws NullPointerException.
        final String regex = "([a-z])([A-Z])";
        final String replacement = "$1_$2";
        return camelCase.replaceAll(regex, replacement);
    }
    /**
     * Empty collections are left out of the event data entirely rather than stored as empty lists;
     * a null collection throws NullPointerException.
     */
    public static void putIfNotEmpty(Map<String, Object> eventData, String key, Collection<Map<String, Object>> collection) {
        if (!collection.isEmpty()) {
            eventData.put(key, collection);
        }
    }

    /**
     * Only these three authorization failures are recorded as themselves; handleException replaces
     * any other exception.
     */
    public static boolean isReportableAuditException(Exception ex) {
        return ex instanceof InsufficientSiteRoleException ||
               ex instanceof PermissionDeniedException ||
               ex instanceof ForbiddenOperationException;
    }

    /**
     * Takes the authorizable type before the status, whereas recordUpdate takes the status first,
     * so arguments at call sites are not interchangeable.
     */
    public void recordCreate(IAuthenticatedUser user, AuthorizableType authorizableType, AuditHistoryEventStatus status, Collection<Integer> authorizableIds, Set<ExplicitPermission> explicitPermissions, Set<ExplicitPermission> unspecifiedPermissions) {
        record(
                user,
                status,
                new CreatePermissionsForAuthorizableAuditEventData(
                        authorizableType,
                        authorizableIds,
                        explicitPermissions,
                        unspecifiedPermissions
                )
        );
    }

    public void recordUpdate(IAuthenticatedUser user, AuditHistoryEventStatus status, AuthorizableType authorizableType, Collection<Integer> authorizableIds, Set<ExplicitPermission> explicitPermissions, Set<ExplicitPermission> unspecifiedPermissions) {
        record(
                user,
                status,
                new UpdatePermissionsAuditEventData(
                        authorizableType,
                        authorizableIds,
                        explicitPermissions,
                        unspecifiedPermissions
                )
        );
    }

    /**
     * Delegates to the builder overload so that the feature-flag check is done in only one place.
     */
    public void record(
            IAuthenticatedUser user,
            AuditHistoryEventStatus status,
            IAuditHistoryEventData eventData) {
        record(
                user,
                new UserAuditHistoryEventV1Builder()
                        .withStatus(status)
                        .withEventData(eventData)
        );
    }


    /**
     * When the flag is off for the server, the builder is dropped and nothing reaches the audit
     * service.
     */
    @Instrumented("service.audit.permissions.record")
    public void record(
            IAuthenticatedUser user,
            IUserAuditHistoryEventBuilder eventBuilder) {
            if (m_featureFlagService.isEnabledForServer("PermissionsAuditHistory")) {
                m_userAuditHistoryService.record(user, eventBuilder);
            }
    }

    /**
     * Like every get*AuditEventBuilder method here, the status starts as SUCCESS; a failure is
     * added afterwards through handleException.
     */
    public IUserAuditHistoryEventBuilder getDeleteAllAuditEventBuilder(AuthorizableType authorizableType, Collection<Integer> contentIds) {
        return getEventBuilder(
                AuditHistoryEventStatus.SUCCESS,
                new DeleteAllPermissionsAuditEventData(authorizableType, contentIds)
        );
    }

    /**
     * The payload comes from the delete builder, which receives the content ids and the explicit
     * permissions that were removed.
     */
    public IUserAuditHistoryEventBuilder getDeleteAuditEventBuilder(AuthorizableType authorizableType,
            Collection<Integer> contentIds, Set<ExplicitPermission> explicitPermissions) {
        return getEventBuilder(
                AuditHistoryEventStatus.SUCCESS,
                new DeletePermissionsAuditEventDataBuilder()
                        .withAuthorizableType(authorizableType)
                        .withContentIds(contentIds)
                        .withExplicitPermissions(explicitPermissions)
                        .build()
        );
    }

    /**
     * Keyed only by grantee type and id, with no authorizable type or content ids.
     */
    public IUserAuditHistoryEventBuilder getDeleteForGranteeAuditEventBuilder(IPermission.GranteeType granteeType, Integer granteeId) {
        return getEventBuilder(
                AuditHistoryEventStatus.SUCCESS,
                new DeletePermissionsForGranteeAuditEventDataBuilder()
                        .withGranteeType(granteeType)
                        .withGranteeId(granteeId)
                        .build()
        );
    }

    /**
     * Differs from the overload below only by the template type, and it produces a template-update
     * event instead of a plain permissions-update event.
     */
    public IUserAuditHistoryEventBuilder getUpdateAuditEventBuilder(IPermissionTemplate.TemplateType templateType,
            AuthorizableType authorizableType,
             Collection<Integer> authorizableIds,
            Set<ExplicitPermission> explicitPermissions,
            Set<ExplicitPermission> unspecifiedPermissions) {
        return getEventBuilder(
                AuditHistoryEventStatus.SUCCESS,
                new UpdatePermissionTemplatesAuditEventData(authorizableType, authorizableIds, templateType, explicitPermissions, unspecifiedPermissions)
        );
    }

    public IUserAuditHistoryEventBuilder getUpdateAuditEventBuilder(AuthorizableType authorizableType, Collection<Integer> authorizableIds, Set<ExplicitPermission> explicitPermissions, Set<ExplicitPermission> unspecifiedPermissions) {
        return getEventBuilder(
                AuditHistoryEventStatus.SUCCESS,
                new UpdatePermissionsAuditEventData(authorizableType, authorizableIds, explicitPermissions, unspecifiedPermissions)
        );
    }

    /**
     * Gives a builder with SUCCESS status and no event data attached.
     */
    public IUserAuditHistoryEventBuilder getCreateAuditEventBuilder() {
        return getEventBuilder();
    }

    public IUserAuditHistoryEventBuilder getCreateAuditEventBuilder(AuthorizableType authorizableType, Collection<Integer> authorizableIds, Set<ExplicitPermission> explicitPermissions, Set<ExplicitPermission> unspecifiedPermissions) {
        return getEventBuilder(
                AuditHistoryEventStatus.SUCCESS,
                new CreatePermissionsForAuthorizableAuditEventData(authorizableType, authorizableIds, explicitPermissions, unspecifiedPermissions)
        );
    }

    public IUserAuditHistoryEventBuilder getEventBuilder(AuditHistoryEventStatus status, IAuditHistoryEventData eventData) {
        return new UserAuditHistoryEventV1Builder()
                .withStatus(status)
                .withEventData(eventData);
    }

    public IUserAuditHistoryEventBuilder getEventBuilder() {
        return new UserAuditHistoryEventV1Builder()
                .withStatus(AuditHistoryEventStatus.SUCCESS);
    }

    /**
     * Any exception outside the three reportable types is recorded as a new
     * InternalServerErrorException, so the original exception and its message are not attached to
     * the event.
     */
    public void handleException(IUserAuditHistoryEventBuilder auditEventBuilder, Exception ex) {
        if (isReportableAuditException(ex)) {
            auditEventBuilder.withException(ex);
        } else {
            auditEventBuilder.withException(new InternalServerErrorException());
        }
    }

    public static String CALLER_EXCEPTION_MSG = "Permissions AuditHistory caller failed";
    /**
     * Only logs the failure at error level with its stack trace; the exception is not rethrown.
     */
    public void handleCallerException(Exception ex) {
        getLogger().error(CALLER_EXCEPTION_MSG, ex);
    }

    /**
     * Any grantee type other than User, including null, gets a GROUP mode; for example User with
     * isAllowed false gives USER_DISALLOW, and Group with true gives GROUP_ALLOW.
     */
    private IPermission.ExplicitPermissionMode getPermissionMode(
            IPermission.GranteeType granteeType,
            boolean isAllowed
    ) {
        if (granteeType == IPermission.GranteeType.User) {
            return isAllowed ? IPermission.ExplicitPermissionMode.USER_ALLOW : IPermission.ExplicitPermissionMode.USER_DISALLOW;
        }
        return isAllowed ? IPermission.ExplicitPermissionMode.GROUP_ALLOW : IPermission.ExplicitPermissionMode.GROUP_DISALLOW;
    }

    public ExplicitPermission constructExplicitPermission(
            IPermission.GranteeType granteeType,
            int groupId,
            Integer capabilityId,
            boolean isAllowed
    ) {
        // Resolves the capability by id through the shared helper, and whatever it returns is
        // stored on the permission unchanged.
        ICapability cap = m_resourceCapabilityHelper.getCapability(capabilityId);
        IPermission.ExplicitPermissionMode perm = getPermissionMode(granteeType, isAllowed);

        // groupId is used as the grantee id for every grantee type, including User.
        ExplicitPermission explicitPermission = new ExplicitPermission(groupId, granteeType, cap, perm);
        return explicitPermission;
    }
}
