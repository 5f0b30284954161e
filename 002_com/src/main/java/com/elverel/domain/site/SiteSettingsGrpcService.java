/*
 * Answers a gRPC request for one site's settings by looking the site up by its LUID, reading three
 * boolean flags and returning them with the site's internal id. Two flags are read by site id; the
 * personal space flag is read through a service process user obtained for that site. A not-found
 * error maps to the NOT_FOUND status, and any other exception is logged and reported as INTERNAL.
 */
package com.elverel.domain.site;

import com.vallalor.sitesettings.v1.GetSiteSettingsRequest;
import com.vallalor.sitesettings.v1.GetSiteSettingsResponse;
import com.vallalor.sitesettings.v1.SiteSettings;
import com.vallalor.sitesettings.v1.SiteSettingsServiceGrpc;
import com.elverel.core.grpc.SharedService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.stub.StreamObserver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * SiteSettingsGrpcService -  Implements the gRPC service for Site Settings.
 *
 */
@SharedService(featureFlag = "PersonalSpace")
@Component
public class SiteSettingsGrpcService extends SiteSettingsServiceGrpc.SiteSettingsServiceImplBase {
    private static final Logger LOGGER = LoggerFactory.getLogger(SiteSettingsGrpcService.class);

    /**
     * All three services are injected once through the constructor and never reassigned, so one
     * instance serves every call.
     */
    private final ISiteService m_siteService;
    private final ISiteSettingsService m_siteSettingsService;
    private final IAuthorizationService m_authorizationService;

    @Autowired
    public SiteSettingsGrpcService(ISiteService siteService,
                                   ISiteSettingsService siteSettingsService,
                                   IAuthorizationService authorizationService) {
        m_siteService = siteService;
        m_siteSettingsService = siteSettingsService;
        m_authorizationService = authorizationService;
    }

    /**
     * Gets the settings of a site by the external site ID.
     * @param request An instance of {@link GetSiteSettingsRequest}.
     * @param responseObserver An instance of the {@link StreamObserver}.
     */
    @Override
    @Instrumented("grpc.siteSettingsService.getSiteSettings")
    public void getSiteSettings(GetSiteSettingsRequest request,
                                StreamObserver<GetSiteSettingsResponse> responseObserver) {
        try {
            // The site lookup must come first because every later call needs its internal id; a
            // NotFoundException raised here or in any later call becomes NOT_FOUND.
            ISite site = m_siteService.getSiteByLuid(request.getLuid());

            // The authenticated user is used only for the personal space check, which takes a user
            // rather than a site id.
            IAuthenticatedUser serviceProcessUser = m_authorizationService
                .getAuthenticatedServiceProcessUser(site.getId());

            boolean isPublicCollectionsEnabled =
                m_siteSettingsService.isPublicCollectionsEnabledOnSite(site.getId());

            boolean isEinsteinInFlowEnabled =
                m_siteSettingsService.isEinsteinInFlowEnabled(site.getId());

            boolean isPersonalSpaceEnabled =
                m_siteSettingsService.isPersonalSpaceEnabled(serviceProcessUser);

            SiteSettings settings = SiteSettings.newBuilder()
                .setIsPublicCollectionsEnabled(isPublicCollectionsEnabled)
                .setIsEinsteinInFlowEnabled(isEinsteinInFlowEnabled)
                .setIsPersonalSpaceEnabled(isPersonalSpaceEnabled)
                .build();

            // The response carries the internal site id next to the settings, so the caller learns
            // how its LUID maps to that id.
            GetSiteSettingsResponse response = GetSiteSettingsResponse.newBuilder()
                .setVizportalId(site.getId())
                .setSettings(settings)
                .build();

            // A unary call sends exactly one message and then completes; the error paths send
            // none.
            responseObserver.onNext(response);
            responseObserver.onCompleted();
        } catch (NotFoundException notFoundEx) {
            // The NOT_FOUND status carries no description, and this case is not logged.
            responseObserver.onError(new StatusRuntimeException(Status.NOT_FOUND));
        } catch (Exception ex) {
            // Only the server log keeps the stack trace; the client sees a bare INTERNAL status.
            LOGGER.error("Internal Server Error: ", ex);
            responseObserver.onError(new StatusRuntimeException(Status.INTERNAL));
        }
    }
}
