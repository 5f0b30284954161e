/*
 * Runs a datasource search with a single workbookId filter against a reader proxy that records
 * every query it receives, then reads the isPublished clauses of the first recorded query. The
 * capability proxy answers false to every call, and the user proxy answers null to every call.
 */
package com.elverel.domain.content.datasources.search;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vallalor.contentexploration.client.data.BrowseResults;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.authorization.IUserCapabilityService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.search.ContentExplorationQuery;
import com.elverel.search.IContentExplorationReader;
import com.elverel.search.solrcompat.VizportalPageTruncator;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The datasource query's filters are sanitized as datasource filters, the type of its field mapper.
 */
class DatasourceSearchServiceTest {

    @Test
    void aWorkbookFilterKeepsThePublishedDatasourcesItFilters() {
        List<ContentExplorationQuery> queries = new ArrayList<>();
        // Every call on the reader, whatever its method, records its first argument as a query and
        // answers browse results built from two nulls.
        IContentExplorationReader reader = (IContentExplorationReader) Proxy.newProxyInstance(IContentExplorationReader.class.getClassLoader(),
            new Class<?>[] {IContentExplorationReader.class}, (self, method, args) -> {
                queries.add((ContentExplorationQuery) args[0]);
                return new BrowseResults(null, null);
            });
        // Answers false to every call, so any capability check the service makes comes back
        // denied.
        IUserCapabilityService capabilities = (IUserCapabilityService) Proxy.newProxyInstance(IUserCapabilityService.class.getClassLoader(),
            new Class<?>[] {IUserCapabilityService.class}, (self, method, args) -> false);
        IAuthenticatedUser user = (IAuthenticatedUser) Proxy.newProxyInstance(IAuthenticatedUser.class.getClassLoader(),
            new Class<?>[] {IAuthenticatedUser.class}, (self, method, args) -> null);

        // The filter is workbookId EQUALS 7. The page truncator comes from
        // VizportalPageTruncator.forTesting, and the last two arguments are null.
        new DatasourceSearchService(reader, VizportalPageTruncator.forTesting(), capabilities).getDatasources(user,
            new FilterParams(Collections.singletonList(new FilterClause("workbookId", FilterClause.Operator.EQUALS, "7"))), null, null);

        // a data connection's workbookId filter adds isPublished=false, which no published datasource matches
        assertEquals(Collections.singletonList("true"), queries.get(0).getVizportalQuery().getFilterParams().clauses.stream()
            .filter(clause -> "isPublished".equals(clause.fieldShortName)).map(clause -> clause.value).collect(Collectors.toList()));
    }
}
