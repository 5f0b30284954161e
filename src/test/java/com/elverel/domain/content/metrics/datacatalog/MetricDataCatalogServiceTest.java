/*
 * Calls getMetricDataCatalogIdsForSite through the IMetricDataCatalogService interface, with a
 * metric DAO proxy that keeps the arguments of its last call. It then checks the order in which
 * those values reach the DAO.
 */
package com.elverel.domain.content.metrics.datacatalog;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.metrics.dao.IMetricDao;
import com.elverel.domain.content.metrics.permissions.MetricPermissionsHelper;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.function.BiFunction;

import org.junit.jupiter.api.Test;

/** A site's metric ids are paged within the site the caller names, from the start index it gives. */
class MetricDataCatalogServiceTest {

    static <T> T proxy(Class<T> type, BiFunction<String, Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (self, method, args) -> answer.apply(method.getName(), args)));
    }

    @Test
    void theSitePageIsReadFromTheSiteAndStartIndexTheInterfaceTakes() {
        // A one-slot array lets the lambda store the argument array, since a captured local
        // variable cannot be reassigned.
        Object[][] asked = new Object[1][];
        IMetricDao metrics = proxy(IMetricDao.class, (name, args) -> {
            asked[0] = args;
            return Collections.emptyList();
        });
        // The authorization proxy answers true only to isAuthenticatedServiceProcessUser and false
        // to every other method.
        MetricPermissionsHelper permissions = new MetricPermissionsHelper(
            proxy(IAuthorizationService.class, (name, args) -> "isAuthenticatedServiceProcessUser".equals(name)), null, null);
        IMetricDataCatalogService service = new MetricDataCatalogService(metrics, null, null, null, permissions, null);

        // start index 20, batch size 10, site 7
        service.getMetricDataCatalogIdsForSite(null, 20, 10, 7);

        // The DAO receives site, start index and batch size as 7, 20, 10, while the interface took
        // them as 20, 10, 7.
        assertArrayEquals(new Object[] {7, 20, 10}, asked[0]);
    }
}
