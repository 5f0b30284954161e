/*
 * Checks the actor's permissions through a remote authorization service reached by a proxy client,
 * which is created once in the constructor and shared by all calls. Datasource checks request a
 * permissions matrix for the ids and the READ and CONNECT capabilities, then accept a datasource
 * only when the matrix grants both. View filtering makes no remote call and relies on a set of
 * authorized ids the caller already holds.
 */
package com.elverel.recommendations.service;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.grpc.clientbuilder.ProxyClient;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.elverel.domain.authorization.protobuf.AuthorizableTypeOuterClass;
import com.elverel.domain.authorization.protobuf.CapOuterClass;
import com.elverel.domain.vizrecommendations.Viz;
import com.elverel.instrumentation.Instrumented;
import com.elverel.recommendations.exceptions.InsufficientPermissionsException;
import com.elverel.recommendations.graph.domain.DatasourceEntity;
import com.elverel.recommendations.remoteservices.IRemoteAuthorizationService;
import com.elverel.recommendations.remoteservices.PermissionsMatrix;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class Authorization {

    /**
     * Both capabilities must be granted for a datasource to count as accessible.
     */
    private static final List<CapOuterClass.Cap> DATASOURCE_REQUIRED_CAPABILITIES = Arrays.asList(CapOuterClass.Cap.READ, CapOuterClass.Cap.CONNECT);
    private static final List<CapOuterClass.Cap> VIEW_REQUIRED_CAPABILITIES = Arrays.asList(CapOuterClass.Cap.READ);
    private final IRemoteAuthorizationService m_authorizationService;

    @Inject
    public Authorization(ProxyClientFactory clientFactory) {
        ProxyClient.Parameters<IRemoteAuthorizationService> params = new ProxyClient.Parameters<>(IRemoteAuthorizationService.class);
        m_authorizationService = clientFactory.createClient(params);
    }

    @VisibleForTesting
    Authorization(IRemoteAuthorizationService authorizationService) {
        m_authorizationService = authorizationService;
    }

    @Instrumented("microservice.recommendations.authorization.getDatasourcesAuthorizedForRecommendation")
    public Collection<DatasourceEntity> getDatasourcesAuthorizedForRecommendation(Collection<DatasourceEntity> datasources) {
        // Skips the remote call when there is nothing to check.
        if (datasources.isEmpty()) {
            return Collections.emptyList();
        }
        // All ids go into one matrix request, so the remote service is called once per batch
        // rather than once per datasource.
        List<Integer> ids = datasources.stream().map(DatasourceEntity::getRemoteId).collect(Collectors.toList());
        PermissionsMatrix permissionsMatrix = m_authorizationService
                .getPermissionsMatrix(AuthorizableTypeOuterClass.AuthorizableType.DATASOURCE,
                        ids,
                        DATASOURCE_REQUIRED_CAPABILITIES);

        // Each datasource's remote id is checked against the same matrix, and input order is kept.
        // If ids 5 and 7 are passed and only 7 has both READ and CONNECT, the result holds just
        // the entity with id 7.
        return datasources.stream()
                .filter(ds -> userHasPermissionForObject(
                        DATASOURCE_REQUIRED_CAPABILITIES,
                        ds.getRemoteId(),
                        permissionsMatrix))
                .collect(Collectors.toList());
    }

    /**
     * Requests a one-entry matrix and throws InsufficientPermissionsException unless both READ and
     * CONNECT are granted on the given datasource id.
     */
    public void throwIfUserIsUnauthorizedForDatasource(int datasourceId) throws InsufficientPermissionsException {
        PermissionsMatrix permissionsMatrix = m_authorizationService.getPermissionsMatrix(AuthorizableTypeOuterClass.AuthorizableType.DATASOURCE,
                Collections.singletonList(datasourceId),
                DATASOURCE_REQUIRED_CAPABILITIES);

        boolean hasPermissions = userHasPermissionForObject(DATASOURCE_REQUIRED_CAPABILITIES, datasourceId, permissionsMatrix);

        if (!hasPermissions) {
            throw new InsufficientPermissionsException("Actor is not authorized to view and connect to datasource.");
        }
    }

    /**
     * Keeps, in order, only the vizzes whose id is in the supplied set, so an empty set yields an
     * empty list.
     */
    public List<Viz> filterUnauthorizedViews(final List<Viz> vizzes, final Set<Integer> authorizedVizIds) {
        return vizzes.stream()
                .filter(viz -> authorizedVizIds.contains(viz.getVizId()))
                .collect(Collectors.toList());
    }

    // true only if the matrix grants every one of the given capabilities on the object
    private boolean userHasPermissionForObject(
            final List<CapOuterClass.Cap> permissions,
            final Integer objId,
            final PermissionsMatrix permissionsMatrix) {
        return permissions
                .stream()
                .allMatch((cap) -> permissionsMatrix.getPermissionsFor(objId, cap).getHasPermission());
    }
}
