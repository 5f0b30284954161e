/*
 * Exercises two DatasourceService paths with hand-built collaborators: finding permission data by
 * a datasource luid, and checking whether a datasource's data connections go through the remote
 * query agent. A proxy helper turns a name-and-arguments function into any interface. DAO and
 * permissions-helper subclasses answer the calls each path needs. A shared service-process user
 * acts as the caller.
 */
package com.elverel.domain.content.datasources;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.authorization.PermissionData;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.jpa.DatasourceDaoJpa;
import com.elverel.domain.content.datasources.permissions.DatasourcePermissionsHelper;
import com.elverel.domain.content.permissions.PermissionDataParams;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.UUID;
import java.util.function.BiFunction;

import org.junit.jupiter.api.Test;

class DatasourceServiceTest {

    /**
     * Wraps an interface in a dynamic proxy that passes each call's method name and arguments to
     * the function and returns its result. A null answer for a primitive return type makes that
     * call throw.
     */
    static <T> T proxy(Class<T> type, BiFunction<String, Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (self, method, args) -> answer.apply(method.getName(), args)));
    }

    /**
     * getSiteId and getUserId answer 1, isServiceProcessUser answers true, and any other method
     * answers null.
     */
    static final IAuthenticatedUser SERVICE_USER = proxy(IAuthenticatedUser.class,
        (name, args) -> "getSiteId".equals(name) || "getUserId".equals(name) ? 1 : "isServiceProcessUser".equals(name) ? true : null);

    /**
     * A datasource entity with id 7 that does not itself use the remote query agent, so in the
     * bridge test a true result can only come from its connection.
     */
    static com.elverel.domain.content.datasources.entity.Datasource entity() {
        com.elverel.domain.content.datasources.entity.Datasource entity = new com.elverel.domain.content.datasources.entity.Datasource();
        entity.setId(7);
        entity.setUsingRemoteQueryAgent(false);
        return entity;
    }

    @Test
    void permissionDataIsFoundByTheDatasourceLuid() {
        UUID luid = UUID.randomUUID();
        com.elverel.domain.content.datasources.entity.Datasource entity = entity();
        // Only a luid string equal to the test's UUID finds the entity. The repository-URL lookup
        // is overridden to return null.
        IDatasourceDao dao = new DatasourceDaoJpa() {
            @Override
            public com.elverel.domain.content.datasources.entity.Datasource findByLuid(int siteId, String found) {
                return luid.toString().equals(found) ? entity : null;
            }

            @Override
            public com.elverel.domain.content.datasources.entity.Datasource findByRepositoryUrl(String url, Integer siteId) {
                return null;
            }
        };
        PermissionData permissionData = new PermissionData();
        // The helper returns the prepared PermissionData only for a datasource with id 7, so
        // assertSame shows the entity found by luid is the one passed on.
        DatasourcePermissionsHelper helper = new DatasourcePermissionsHelper(null, null, null, null, null) {
            @Override
            public PermissionData getPermissionDataByIds(IAuthenticatedUser authUser, IDatasource datasource, PermissionDataParams optionalParams) {
                return datasource.getId() == 7 ? permissionData : null;
            }
        };
        // Only the DAO, the tag and extract-refresh-alert proxies and the permissions helper are
        // set. Both proxies answer null to every call.
        DatasourceService service = new DatasourceService(null, null, dao, null, null, null, null, null, null, null, null, null,
            proxy(ITagService.class, (name, args) -> null), null, null, null, null, null, null,
            proxy(IExtractRefreshAlertService.class, (name, args) -> null), null, null, null, null, null, null, null, null, null,
            null, null, null, helper, null, null, null, null, null, null, null, null);

        // The very same instance, not an equal copy, has to come back.
        assertSame(permissionData, service.getPermissionDataByLuid(SERVICE_USER, null, luid, null));
    }

    @Test
    void aConnectionUsingTheRemoteQueryAgentMakesTheBridgeUsed() {
        com.elverel.domain.content.datasources.entity.Datasource entity = entity();
        com.elverel.domain.content.dataconnections.entity.DataConnection connection = new com.elverel.domain.content.dataconnections.entity.DataConnection();
        connection.setUsingRemoteQueryAgent(true);
        // findBySiteIdAndId returns the entity whatever site and id it is asked for.
        IDatasourceDao dao = new DatasourceDaoJpa() {
            @Override
            public com.elverel.domain.content.datasources.entity.Datasource findBySiteIdAndId(int siteId, int datasourceId) {
                return entity;
            }
        };
        // Subclassed so that getDataConnectionsForDatasource returns one connection wrapping the
        // entity marked as using the remote query agent.
        DatasourceService service = new DatasourceService(null, null, dao, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, null, null, null) {
            @Override
            public List<IDataConnection> getDataConnectionsForDatasource(IAuthenticatedUser caller, int datasourceId) {
                return List.of(new com.elverel.domain.content.dataconnections.DataConnection(connection));
            }
        };

        // Site 1, datasource 7. The datasource entity itself is false for the agent, so true can
        // only come from the connection.
        assertTrue(service.isBridgeUsedForRemoteQueryLiveOrExtract(SERVICE_USER, 1, 7));
    }
}
