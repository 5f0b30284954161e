/*
 * Declares the remote site-settings lookup so the client factory can build a gRPC proxy for the
 * named service.
 */
package com.elverel.domain.containerservice.grpc.clients;

import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;
import com.vallalor.sitesettings.v1.GetSiteSettingsRequest;
import com.vallalor.sitesettings.v1.GetSiteSettingsResponse;
import com.vallalor.sitesettings.v1.SiteSettingsServiceGrpc;

/**
 * Site settings service interface used to call the site settings gRPC service.
 */
@GrpcRemotableService(serviceName = "monolith_grpc", grpcServiceClass = SiteSettingsServiceGrpc.class)
public interface ISiteSettingsService {
    /**
     * The request name selects the remote method that this proxy call invokes.
     */
    @GrpcRemotableMethod(requestName = "getSiteSettings")
    GetSiteSettingsResponse getSiteSettings(GetSiteSettingsRequest request);
}
