/*
 * Sits between the gRPC layer and IAuthorizationService. Capability checks pass straight through,
 * while a permissions matrix takes three steps. First the actor's user is impersonated from the
 * service process user. Next that one user's effective permissions over the given resources and
 * capabilities are requested. Finally each result is mapped to a protobuf Permissions message
 * inside a PermissionsMatrix.
 */
package com.elverel.domain.authorization;

import com.vallalor.grpc.conversion.ConversionUtils;
import com.vallalor.microservices.context.v1.IActor;
import com.elverel.domain.authorization.protobuf.AuthorizableTypeOuterClass;
import com.elverel.domain.authorization.protobuf.CapOuterClass;
import com.elverel.domain.authorization.protobuf.PermissionsOuterClass;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Adaptor that converts between gRPC objects and domain service objects.
 */
@Component
public class AuthorizationServiceAdaptor {

    /**
     * Domain service that performs every check; this class keeps no other state.
     */
    private final IAuthorizationService m_authorizationService;

    @Autowired
    public AuthorizationServiceAdaptor(IAuthorizationService authorizationService) {
        m_authorizationService = authorizationService;
    }

    /**
     * Plain delegation; only the method name differs from the domain call, and the boxed IDs are
     * handed on as given.
     */
    public boolean userHasCapabilityForResource(Integer userId, AuthorizableType authorizableType,
                                              Integer resourceId, Cap cap) {
        return m_authorizationService.userHasCapabilityForContent(userId, authorizableType, resourceId, cap);
    }

    public PermissionsMatrix getPermissionsMatrix(IActor actor, AuthorizableType authorizableType,
            Collection<Integer> resourceIds, Collection<Cap> caps) {

        // Impersonate the actor's user before fetching the permissions matrix.
        IAuthenticatedUser authenticatedUser = m_authorizationService.impersonateUser(
                m_authorizationService.getAuthenticatedServiceProcessUser(),
                actor.getUserId());

        // The user list holds only the actor's user ID, and the resource and capability
        // collections are copied into new ArrayLists, so the domain call gets lists independent of
        // the caller's collections.
        IEffectivePermissionsMatrix effectivePermissions = m_authorizationService.getEffectivePermissionsIfAuthorized(
                authenticatedUser, Collections.singletonList(actor.getUserId()),
                authorizableType, new ArrayList<>(resourceIds), new ArrayList<>(caps)
        );

        // One protobuf entry per effective permission, in the order the matrix returns them. Every
        // entry repeats the requested authorizableType, and hasPermission comes from whether that
        // entry's permission reason is allowed.
        List<PermissionsOuterClass.Permissions> permissions = effectivePermissions.getEffectivePermissions().stream()
                .map(effectivePermission -> {
                    Cap cap = effectivePermission.getCapability();

                    PermissionsOuterClass.Permissions grpcPermissions = PermissionsOuterClass.Permissions.newBuilder()
                            .setResourceId(effectivePermission.getResourceId())
                            .setCap((CapOuterClass.Cap) ConversionUtils.convertJavaToProtoBuf(cap))
                            .setAuthorizableType((AuthorizableTypeOuterClass.AuthorizableType) ConversionUtils.convertJavaToProtoBuf(authorizableType))
                            .setHasPermission(effectivePermission.getPermissionReason().isAllowed())
                            .build();

                    return grpcPermissions;
                })
                .collect(Collectors.toList());
        return new PermissionsMatrix(permissions);
    }
}
