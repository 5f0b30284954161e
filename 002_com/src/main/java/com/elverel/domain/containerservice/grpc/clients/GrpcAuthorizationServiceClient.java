/*
 * Wraps the authorization gRPC service in a Spring component that answers yes-or-no capability
 * questions for an actor. The remote proxy is built once, in the constructor, and all three public
 * checks share it. The two resource checks convert a content or container type into an
 * authorization type and send the resource's UUID as a string. The plain capability check sends
 * the user's LUID inside an actor context. Every failure of a remote call is logged and rethrown
 * as a system-sourced unknown-error exception, so callers never receive a false answer because of
 * an error.
 */
package com.elverel.domain.containerservice.grpc.clients;

import com.vallalor.authorization.v1.AuthorizableType;
import com.vallalor.authorization.v2.Capability;
import com.vallalor.authorization.v2.UserHasCapabilitiesRequest;
import com.vallalor.authorization.v2.UserHasCapabilitiesResponse;
import com.vallalor.authorization.v2.UserHasCapabilityForResourceRequest;
import com.vallalor.authorization.v2.UserHasCapabilityForResourceResponse;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.microservices.context.v1.IActor;
import com.vallalor.microservices.status.service.ErrorSource;
import com.vallalor.microservices.status.service.ServiceUnknownErrorException;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.containerservice.ContentType;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class GrpcAuthorizationServiceClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(GrpcAuthorizationServiceClient.class);
    private final ProxyClientFactory m_clientFactory;
    /**
     * Proxy produced by the client factory from the annotated interface; it is created once and
     * shared by every check.
     */
    private final IAuthorizationService m_authorizationService;

    @Autowired
    GrpcAuthorizationServiceClient(ProxyClientFactory clientFactory) {
        m_clientFactory = clientFactory;
        m_authorizationService = m_clientFactory.createClient(IAuthorizationService.class);
    }

    /**
     * Asks whether the actor's user id holds the capability on one content item, identified by its
     * authorizable type name and the content UUID in string form.
     */
    public boolean userHasCapabilityForContent(IActor actor, Capability cap, ContentType contentType, UUID contentLuid) {
        // The request is built outside the try block, so an unsupported content type's
        // RuntimeException reaches the caller as it is, without being logged or wrapped.
        UserHasCapabilityForResourceRequest.Builder builder =
                UserHasCapabilityForResourceRequest.newBuilder()
                        .setUserId(actor.getUserId())
                        .setCapability(cap)
                        .setAuthorizableType(getAuthorizableType(contentType).name())
                        .setContentName(contentLuid.toString());

        try {
            UserHasCapabilityForResourceResponse response =
                    m_authorizationService.userHasCapabilityForResource(builder.build());
            return response.getHasPermission();
        } catch (Exception ex) {
            LOGGER.error("Error Calling AuthorizationServiceClient", ex);
            throw new ServiceUnknownErrorException.Builder().withErrorSource(ErrorSource.System).build();
        }
    }

    /**
     * Same check as the content variant, but for a container; the container's UUID also goes into
     * the content-name field of the request.
     */
    public boolean userHasCapabilityForContainer(IActor actor, Capability cap, ContainerType containerType, UUID containerLuid) {
        UserHasCapabilityForResourceRequest.Builder builder =
                UserHasCapabilityForResourceRequest.newBuilder()
                        .setUserId(actor.getUserId())
                        .setCapability(cap)
                        .setAuthorizableType(getAuthorizableType(containerType).name())
                        .setContentName(containerLuid.toString());

        try {
            UserHasCapabilityForResourceResponse response =
                    m_authorizationService.userHasCapabilityForResource(builder.build());
            return response.getHasPermission();
        } catch (Exception ex) {
            LOGGER.error("Error Calling AuthorizationServiceClient", ex);
            throw new ServiceUnknownErrorException.Builder().withErrorSource(ErrorSource.System).build();
        }
    }

    /**
     * Unlike the resource checks, this identifies the user by LUID rather than user id and carries
     * no resource, so it asks about the capability on its own.
     */
    public boolean userHasCapability(IActor actor, Capability cap) {
        UserHasCapabilitiesRequest.Builder builder =
                com.vallalor.authorization.v2.UserHasCapabilitiesRequest.newBuilder()
                        .setUserLuid(actor.getUserLuid())
                        .addCapabilities(cap);

        // The caller identity (site and user LUIDs) is attached through the actor context around
        // the call, rather than being carried in the request body.
        ProtobufActor caller =
                ProtobufActor.newBuilder()
                        .setSiteLuid(actor.getSiteLuid())
                        .setUserLuid(actor.getUserLuid())
                        .build();

        try {
            UserHasCapabilitiesResponse response =
                    ActorV1Context.with(caller).call(() -> this.m_authorizationService.userHasCapabilities(builder.build()));

            // Permissions come back as a map keyed by capability number, so a missing permissions
            // block or a missing key both yield false; for example, if only numbers 3 and 7 are
            // present, asking for number 5 returns false.
            return (response.hasPermissions() ? response.getPermissions().getCapabilitiesOrDefault(cap.getNumber(), false) : false);
        } catch (Exception ex) {
            LOGGER.error("Error Calling AuthorizationServiceClient", ex);
            throw new ServiceUnknownErrorException.Builder().withErrorSource(ErrorSource.System).build();
        }
    }

    /**
     * Maps each supported content type to the authorization type of the same meaning; any other
     * value throws before a request is sent.
     */
    private AuthorizableType getAuthorizableType(ContentType contentType) {
        switch (contentType) {
            case WORKBOOK:
                return AuthorizableType.WORKBOOK;
            case DATASOURCE:
                return AuthorizableType.DATASOURCE;
            case PROJECT:
                return AuthorizableType.PROJECT;
            case FLOW:
                return AuthorizableType.FLOW;
            case METRIC:
                return AuthorizableType.METRIC;
            case DATAROLE:
                return AuthorizableType.DATAROLE;
            case PUBLISHEDCONNECTION:
                return AuthorizableType.PUBLISHEDCONNECTION;
            default:
                throw new RuntimeException("Invalid content type");
        }
    }

    /**
     * Only personal spaces and projects are containers the authorization service is asked about
     * here; note that PERSONAL_SPACE becomes PERSONALSPACE.
     */
    private AuthorizableType getAuthorizableType(ContainerType containerType) {
        switch (containerType) {
            case PERSONAL_SPACE:
                return AuthorizableType.PERSONALSPACE;
            case PROJECT:
                return AuthorizableType.PROJECT;
            default:
                throw new RuntimeException("Invalid container type");
        }
    }
}
