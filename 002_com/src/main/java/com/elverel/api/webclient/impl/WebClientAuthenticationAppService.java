/*
 * Handles a web client's request for access to a piece of content, behind the "RequestAccess"
 * feature flag. The content type string is parsed first, and collections are refused unless the
 * "CollectionsPermissions" feature is active for the user's site. The identifier supplied by the
 * client is then resolved to an internal integer id in a way that depends on the type, and the
 * authorization service records the request for the original user. Lookups by view path or
 * collection LUID run as the site's service process user rather than as the caller.
 */
package com.elverel.api.webclient.impl;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.collections.ICollectionsService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;

@WebClientApiMethodCollection()
@ApiRegistry(teamAlias = "slap")
public class WebClientAuthenticationAppService {

    private final IAppConfig m_app;
    private IAuthorizationService m_authorizationService;
    private IWorkbookService m_workbookService;
    private IDataConnectionService m_dataConnectionService;
    private ICollectionsService m_collectionsService;
    private final IFeatureActivationService m_featureActivationService;

    @Autowired
    public WebClientAuthenticationAppService(IAuthorizationService authorizationService, IWorkbookService workbookService, IDataConnectionService dataConnectionService, ICollectionsService collectionsService, IAppConfig appConfig, IFeatureActivationService featureActivationService) {
        m_authorizationService = authorizationService;
        m_workbookService = workbookService;
        m_dataConnectionService = dataConnectionService;
        m_collectionsService = collectionsService;
        m_app = appConfig;
        m_featureActivationService = featureActivationService;
    }

    @RemotedMethod(featureFlag = "RequestAccess")
    @Instrumented("api.webClient.requestAccessForContent")
    @ApiRegistry(teamAlias = "sharpermission", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST
    )
    public void requestAccessForContent(IAuthenticatedUser authUser, @PayloadParameter("contentIdentifier") String contentIdentifier , @PayloadParameter("contentType") String contentType) {
        ContentType contentTypeValue = validateContentType(contentType);
        // This feature check comes before id resolution, so a disabled feature fails without any
        // content lookup.
        if (contentTypeValue == ContentType.COLLECTION && !m_featureActivationService.isFeatureActive("CollectionsPermissions", authUser.getSiteId())) {
            throw new FeatureNotEnabledException("CollectionsPermissions");
        }
        int contentId = getContentId(authUser, contentIdentifier, contentTypeValue);
        // The access request is made under the calling user, while only the id resolution above
        // used the service process user.
        m_authorizationService.requestAccessForContent(authUser, contentId , contentTypeValue);
    }

    private ContentType validateContentType(String contentType) {
        return UtilMethods.getContentType(contentType);
    }

    private int getContentId(IAuthenticatedUser authUser, String contentIdentifier, ContentType contentType) {
        // This user is fetched on every call, even for datasource and default cases that never use
        // it.
        IAuthenticatedUser su = m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());
        int contentId;
        switch (contentType) {
            case VIEW:
                // A view is identified either by its numeric id or by its path
                try {
                    // For example, "42" resolves directly to 42, while a non-numeric value fails
                    // parsing and is treated as a view path.
                    contentId = Integer.parseInt(contentIdentifier);
                } catch (NumberFormatException e) {
                    contentId = m_workbookService.getViewByPath(su, contentIdentifier).getId();
                }
                break;
            case DATASOURCE:
                // The datasource identifier must be a numeric unified data connection id; it is
                // mapped to the published datasource id, and a non-numeric value throws
                // NumberFormatException uncaught.
                contentId = m_dataConnectionService.getPublishedDatasourceIdFromUnifiedDataConnectionId(Integer.parseInt(contentIdentifier));
                break;
            case COLLECTION:
                // A malformed LUID makes UUID.fromString throw IllegalArgumentException before any
                // collection lookup.
                contentId = m_collectionsService.getByLuid(su, contentType, UUID.fromString(contentIdentifier)).getId();
                break;
            default:
                // For all other content types the identifier is taken to be the internal id itself
                // and must be numeric.
                contentId = Integer.parseInt(contentIdentifier);
                break;

        }
        return contentId;
    }

}
