/*
 * Reports the metadata relationship API version as a "major.minor" string. When the
 * GetGrpcMetadataAPIVersion feature flag is off it answers a fixed value. Otherwise the first call
 * asks the remote service over gRPC through a proxy client and caches the answer in m_apiVersion,
 * and later calls return the cached value without calling again.
 */
package com.elverel.api.clientxml.impl;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.metadatarelationship.v1.GetMetadataAPIVersionResponse;
import com.elverel.core.FeatureFlags;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ClientXmlMetadataRelationshipAppService {
    private String m_apiVersion;
    private final IAppConfig m_app;
    private final IRemoteMetadataRelationshipService m_metadataRelationshipService;
    private final Logger m_logger = LoggerFactory.getLogger(ClientXmlMetadataRelationshipAppService.class);

    public ClientXmlMetadataRelationshipAppService(ProxyClientFactory proxyClientFactory, IAppConfig app) {
        m_app = app;
        m_metadataRelationshipService = proxyClientFactory.createClient(IRemoteMetadataRelationshipService.class);
    }

    public String getMetadataApiVersion() {
        // The flag is checked on every call and before the cache, so turning it off returns "1.0"
        // even after a version has been cached.
        if (!FeatureFlags.isFeatureFlagSet(m_app, "GetGrpcMetadataAPIVersion")) {
            m_logger.info("FeatureFlag GetGrpcMetadataAPIVersion is off - return static version");
            return "1.0";
        }

        // Only a null or empty cache triggers the remote call, and a failed call leaves the field
        // unset, so the next call tries again.
        if (m_apiVersion == null || m_apiVersion.isEmpty()) {
            try {
                // The call is made with an empty actor.
                ProtobufActor actor = ProtobufActor.newBuilder().build();
                GetMetadataAPIVersionResponse response = ActorV1Context.with(actor).call(() -> m_metadataRelationshipService.getVersion());
                // For example, major version 2 and minor version 3 become "2.3".
                m_apiVersion = response.getMetadataApiMajorVersion() + "." + response.getMetadataApiMinorVersion();
                m_logger.info("Metadata relationship API version from grpc call is " + m_apiVersion);
            } catch (Exception ex) {
                // Failures are logged and swallowed, so after a failed first call the method
                // returns null.
                m_logger.error(ex.getClass().getName() + ": " + ex.getMessage(), ex);
            }
        }

        return m_apiVersion;
    }
}
