/*
 * Resolves permission data for content items by delegating to a provider chosen by content type.
 * The constructor registers each injected IContentPermissionProvider under every content type it
 * declares as handled. The single-item and bulk lookups record monitoring attributes and pick the
 * provider through getPermissionProvider. They then pass the includeRoleData flag inside a
 * PermissionDataParams and return the provider's result unchanged.
 */
package com.elverel.domain.content.permissions;

import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.authorization.PermissionData;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.frameworks.monitoringshim.Monitoring;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ContentPermissionService implements IContentPermissionService {
    private final Logger m_logger = LoggerFactory.getLogger(ContentPermissionService.class);

    private final IAppConfig m_app;
    /**
     * Static, so every instance shares it and each construction replaces it; until a constructor
     * has run it is null.
     */
    private static Map<ContentType, IContentPermissionProvider> s_permissionProviderMap;

    @Autowired
    public ContentPermissionService( IAppConfig app,
                                     List<IContentPermissionProvider> contentPermissionProvider) {
        m_app = app;
        // EnumMap keeps one slot per ContentType and rejects null keys.
        Map<ContentType, IContentPermissionProvider> permissionProviderMap = new EnumMap<ContentType, IContentPermissionProvider>(ContentType.class);
        for (IContentPermissionProvider provider : contentPermissionProvider) {
            for (ContentType type : provider.handledContentTypes()) {
                m_logger.info("found permission service for the content type: " + type.toString());
                // If two providers claim the same type, the later one in list order overwrites the
                // earlier one without any error. For example, providers A and B both handling one
                // type leave B registered.
                permissionProviderMap.put(type, provider);
            }
        }

        // Wrapping in an unmodifiable view stops callers holding the map from changing the
        // registrations after startup.
        s_permissionProviderMap = Collections.unmodifiableMap(permissionProviderMap);
    }

    /**
     * With dispatcher set to true, the New Relic agent treats this method as a transaction entry
     * point, so the attributes below attach to its own transaction.
     */
    @Trace(dispatcher = true)
    public PermissionData getPermissionDataForContent(IAuthenticatedUser authenticatedUser, ContentType contentType, UUID contentLuid, boolean includeRoleData) {
        Monitoring.setAttribute("contentTransactionName", "component.content.getPermissionDataForContent");
        Monitoring.setAttribute("contentType", contentType.toString());
        // Calling toString here means a null luid throws NullPointerException before any provider
        // is consulted.
        Monitoring.setAttribute("contentLuid", contentLuid.toString());
        Monitoring.setAttribute("includeRoleData", Boolean.toString(includeRoleData));

       // Throws IllegalArgumentException for an unregistered type, before any provider call.
       IContentPermissionProvider permissionProvider = getPermissionProvider(contentType);
        PermissionDataParams optionalParams = new PermissionDataParams();
        optionalParams.includeRoleData = includeRoleData;

        PermissionData permissionData = permissionProvider.getPermissionDataByLuid( authenticatedUser, contentType, contentLuid, optionalParams);
        // The log reads four getters from the result, so the provider must not return null here.
        m_logger.info(String.format("Retrieved permission data for content type: '%s', content luid: '%s'. Direct Permission Sets: '%s', Derived Permission Sets: '%s', Direct Role Ids: '%s', Derived Role Ids: '%s'",
                contentType,
                contentLuid.toString(),
                permissionData.getDirectPermissionIds(),
                permissionData.getDerivedPermissionIds(),
                permissionData.getDirectRoleIds(),
                permissionData.getDerivedRoleIds()));
        return permissionData;
    }

    @Trace(dispatcher = true)
    public Map<String, PermissionData> getPermissionDataForContents(IAuthenticatedUser authenticatedUser,
                                                                    ContentType contentType, List<UUID> contentLuids, boolean includeRoleData) {
        Monitoring.setAttribute("contentTransactionName", "component.content.getPermissionDataForContents");
        Monitoring.setAttribute("contentType", contentType.toString());
        // Only the count of luids is recorded, which keeps the attribute small for large batches;
        // a null list throws here.
        Monitoring.setAttribute("contentLuidsSize", contentLuids.size());
        Monitoring.setAttribute("includeRoleData", Boolean.toString(includeRoleData));

        IContentPermissionProvider permissionProvider = getPermissionProvider(contentType);
        PermissionDataParams optionalParams = new PermissionDataParams();
        optionalParams.includeRoleData = includeRoleData;
        // The keys of the returned map are whatever the provider produces; this method passes the
        // map through without checking it.
        Map<String, PermissionData> permissionData = permissionProvider.getPermissionDataByLuids(authenticatedUser, contentType, contentLuids, optionalParams);

        m_logger.info(String.format("Retrieved bulk permission data for content type: '%s'", contentType));

        return permissionData;
    }

    /**
     * Public so other components can reuse the same registration; this is the only place that
     * turns a missing provider into an exception.
     */
    public IContentPermissionProvider getPermissionProvider(ContentType contentType) {
        IContentPermissionProvider permissionProvider = s_permissionProviderMap.get(contentType);
        if (permissionProvider == null) {
            throw new IllegalArgumentException("ContentPermissionService could not find permission service for the content type " + contentType.toString());
        }
        return permissionProvider;
    }
}
