/*
 * Searches published connections and their tables through the content search service, after
 * applying per-user limits to the request. Each public method builds an AspectJ join point and a
 * closure, then hands both to InstrumentationAspect; when the aspect proceeds, the closure calls
 * the matching aroundBody method. That body copies the filter clauses, drops ownerName sort
 * clauses the actor may not use, adds a siteId clause, turns an isFavorite:eq:true clause into an
 * id:in clause, and queries the search service. Service failures are rewrapped as domain
 * exceptions. The static join point parts are shared by all calls and set once when the class
 * loads.
 */
package com.elverel.domain.content.publishedconnections.search;

import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionTable;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.SearchServiceUncategorizedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SearchServiceClient {

    /**
     * Reached through the client parameter of the static aroundBody methods, so it is an instance
     * field rather than a static one.
     */
    protected Logger m_logger = LoggerFactory.getLogger(getClass());

    /**
     * Asked, once for each ownerName sort clause, whether the actor may query other users.
     */
    private final IAuthorizationService m_authService;
    private final IPublishedConnectionSearchService m_publishedConnectionSearchService;

    // Join point metadata and cached annotations used to route the public methods through InstrumentationAspect
    private static JoinPoint.StaticPart searchPublishedConnectionsStaticPart;
    private static Annotation searchPublishedConnectionsAnnotation;
    private static JoinPoint.StaticPart searchTablesStaticPart;
    private static Annotation searchTablesAnnotation;

    static {
        // Runs once at class load, so the static parts are set before either public method passes
        // them to Factory.makeJP.
        initJoinPoints();
    }

    @Autowired
    public SearchServiceClient(IAuthorizationService authService,
                               IPublishedConnectionSearchService publishedConnectionSearchService) {
        m_authService = authService;
        m_publishedConnectionSearchService = publishedConnectionSearchService;
    }

    @Instrumented("service.publishedConnectionsSearchServiceClient.searchPublishedConnections")
    public PageOfItems<IPublishedConnection> searchPublishedConnections(IAuthenticatedUser actor,
                                                                        FilterParams filterParams,
                                                                        List<SortOrderClause> sortOrderClauses,
                                                                        PagingParams pagingParams,
                                                                        Function<IAuthenticatedUser, Set<Integer>> getFavoritesFunc) {
        // Everything in the try, the aspect and the search included, is caught as Throwable and
        // rethrown unchanged, so callers see the original exception.
        try {
            // Bundles this instance and the five arguments in declaration order as the join
            // point's target and args.
            JoinPoint joinPoint = Factory.makeJP(searchPublishedConnectionsStaticPart, this, this,
                    new Object[]{actor, filterParams, sortOrderClauses, pagingParams, getFavoritesFunc});
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // 69648: AspectJ closure flags
            ProceedingJoinPoint proceedingJoinPoint = new SearchServiceClient$AjcClosure1(new Object[]{this, actor,
                    filterParams, sortOrderClauses, pagingParams, getFavoritesFunc, joinPoint})
                    .linkClosureAndJoinPoint(69648);
            // Looks up the Instrumented annotation by reflection on the first call and caches it
            // in the static field for later calls.
            Annotation annotation = searchPublishedConnectionsAnnotation;
            if (annotation == null) {
                annotation = SearchServiceClient.class.getDeclaredMethod("searchPublishedConnections",
                        IAuthenticatedUser.class, FilterParams.class, List.class, PagingParams.class, Function.class)
                        .getAnnotation(Instrumented.class);
                searchPublishedConnectionsAnnotation = annotation;
            }
            // The aspect receives the closure and the annotation, and the search runs only when
            // the aspect proceeds; the untyped result is cast back to PageOfItems.
            return (PageOfItems) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Same flow as searchPublishedConnections, using the searchTables static part, closure and
     * cached annotation.
     */
    @Instrumented("service.publishedConnectionsSearchServiceClient.searchTables")
    public PageOfItems<IPublishedConnectionTable> searchTables(IAuthenticatedUser actor,
                                                              FilterParams filterParams,
                                                              List<SortOrderClause> sortOrderClauses,
                                                              PagingParams pagingParams,
                                                              Function<IAuthenticatedUser, Set<Integer>> getFavoritesFunc) {
        try {
            JoinPoint joinPoint = Factory.makeJP(searchTablesStaticPart, this, this,
                    new Object[]{actor, filterParams, sortOrderClauses, pagingParams, getFavoritesFunc});
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // 69648: AspectJ closure flags
            ProceedingJoinPoint proceedingJoinPoint = new SearchServiceClient$AjcClosure3(new Object[]{this, actor,
                    filterParams, sortOrderClauses, pagingParams, getFavoritesFunc, joinPoint})
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = searchTablesAnnotation;
            if (annotation == null) {
                annotation = SearchServiceClient.class.getDeclaredMethod("searchTables",
                        IAuthenticatedUser.class, FilterParams.class, List.class, PagingParams.class, Function.class)
                        .getAnnotation(Instrumented.class);
                searchTablesAnnotation = annotation;
            }
            // The cast relies on the aspect returning what proceed returned, which is the table
            // page from searchTables_aroundBody2.
            return (PageOfItems) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Appends a clause to the given params in place, so callers pass the copied params. For
     * example, a site id of 7 yields the clause siteId EQUALS "7".
     */
    private static void addSiteFilter(IAuthenticatedUser actor, FilterParams filterParams) {
        filterParams.clauses.add(new FilterClause("siteId", FilterClause.Operator.EQUALS,
                String.valueOf(actor.getSiteId())));
    }

    // Translate input filter specified as isFavorite:eq:true to the id:in:[] filter
    private static void rewriteFilterParamsFavoriteFilter(IAuthenticatedUser actor, FilterParams filterParams,
                                                          Function<IAuthenticatedUser, Set<Integer>> getFavorites) {
        // Null or empty filters are left alone and getFavorites is never called.
        if (filterParams == null || filterParams.clauses == null || filterParams.clauses.size() <= 0) {
            return;
        }

        // Only the first isFavorite clause is handled; any later ones stay in the list as they
        // were.
        Optional<FilterClause> clause = filterParams.clauses.stream().filter(
                clause_ -> clause_.fieldShortName != null && clause_.fieldShortName.equals("isFavorite")).findFirst();
        if (!clause.isPresent()) {
            return;
        }

        // Any operator other than EQUALS is rejected; this runs before the search try block, so
        // the exception reaches the caller unwrapped.
        if (clause.get().operator != FilterClause.Operator.EQUALS) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                    "Invalid operator " + clause.get().operator + " for isFavorite filter");
        }

        // parseBoolean returns true only for "true" in any letter case; null or any other text
        // gives false, and the clause is then left in place unchanged.
        Boolean isFavorites = Boolean.parseBoolean((clause.get().value));

        if (isFavorites) {
            // if filter is isFavorite:eq:true, translate to id:in:[] filter,
            // where ids are the list of favorites-marked
            // virtual connection content ids
            filterParams.clauses.remove(clause.get());
            // Example: with clauses [siteId:eq:"7", isFavorite:eq:true] and favorites {3, 9}, the
            // list becomes [siteId:eq:"7", id:in:["3","9"]]; an empty set yields an IN clause with
            // no values.
            Set<Integer> ids = getFavorites.apply(actor);

            List<String> idStrings = ids.stream().map(String::valueOf).collect(Collectors.toList());
            FilterClause idFilter = new FilterClause("id", FilterClause.Operator.IN, idStrings);
            filterParams.clauses.add(idFilter);
        }
    }

    /**
     * Returns null for null input and otherwise a new list, so the caller's list is never changed.
     * Clauses keep their order; an ownerName clause is kept only when the actor may query other
     * users.
     */
    private List<SortOrderClause> getSanitizedSortOrderClausesForVisibility(
            List<SortOrderClause> sortOrderClauses, IAuthenticatedUser actor) {
        if (sortOrderClauses == null) {
            return null;
        }

        List<SortOrderClause> sanitizedSortOrderClauses = new ArrayList<>();
        for (SortOrderClause sortOrderClause : sortOrderClauses) {
            // Every clause must have a non-null fieldShortName, since equals is called on it
            // directly.
            if (!sortOrderClause.fieldShortName.equals("ownerName")
                    || // For ownerName, it must pass check
                    m_authService.canUserQueryOtherUsers(actor)) {
                sanitizedSortOrderClauses.add(sortOrderClause);
            }
        }

        return sanitizedSortOrderClauses;
    }

    /**
     * The search itself, run by the aspect through SearchServiceClient$AjcClosure1; the join point
     * parameter is not used here.
     */
    static final PageOfItems searchPublishedConnections_aroundBody0(SearchServiceClient client,
                                                                    IAuthenticatedUser actor,
                                                                    FilterParams filterParams,
                                                                    List<SortOrderClause> sortOrderClauses,
                                                                    PagingParams pagingParams,
                                                                    Function<IAuthenticatedUser, Set<Integer>> getFavoritesFunc,
                                                                    JoinPoint joinPoint) {

        // Copies the clause list so that the site and favorite rewrites below never change the
        // caller's FilterParams.
        FilterParams mutableFilterParams = new FilterParams(true, new ArrayList<>(filterParams.clauses));

        sortOrderClauses = client.getSanitizedSortOrderClausesForVisibility(sortOrderClauses, actor);
        addSiteFilter(actor, mutableFilterParams);
        // Runs after the site filter is added, so the siteId clause stays first and the id:in
        // clause from the rewrite goes after it.
        rewriteFilterParamsFavoriteFilter(actor, mutableFilterParams, getFavoritesFunc);

        try {
            client.m_logger.info("searchPublishedConnections: filterParams {}, sortOrderClauses {}, pagingParams {}",
                    mutableFilterParams, sortOrderClauses, pagingParams);
            // The log call above and the size check below sit inside the try, so a failure in
            // either is wrapped like a search failure.
            PageOfItems results = client.m_publishedConnectionSearchService.getPublishedConnections(actor, mutableFilterParams, sortOrderClauses,
                    pagingParams);
            client.m_logger.info("searchPublishedConnections returns {} items", results.itemsInPage.size());

            return results;
        } catch (IllegalArgumentException e) {
            // IllegalArgumentException from the search service is treated as bad input; all other
            // exceptions become a search service error.
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                "Failed to retrieve virtual connections from content search service", e);
        } catch (Exception e) {
            throw new SearchServiceUncategorizedException(CommonErrorCode.SEARCH_SERVICE_ERROR,
                "Failed to retrieve virtual connections from content search service", e);
        }
    }

    /**
     * The table search, run by the aspect through SearchServiceClient$AjcClosure3; it prepares
     * filters and sort clauses the same way as the connection search.
     */
    static final PageOfItems searchTables_aroundBody2(SearchServiceClient client,
                                                      IAuthenticatedUser actor,
                                                      FilterParams filterParams,
                                                      List<SortOrderClause> sortOrderClauses,
                                                      PagingParams pagingParams,
                                                      Function<IAuthenticatedUser, Set<Integer>> getFavoritesFunc,
                                                      JoinPoint joinPoint) {

        FilterParams mutableFilterParams = new FilterParams(true, new ArrayList<>(filterParams.clauses));

        sortOrderClauses = client.getSanitizedSortOrderClausesForVisibility(sortOrderClauses, actor);
        addSiteFilter(actor, mutableFilterParams);
        rewriteFilterParamsFavoriteFilter(actor, mutableFilterParams, getFavoritesFunc);

        try {
            client.m_logger.info("searchTables: filterParams {}, sortOrderClauses {}, pagingParams {}",
                    mutableFilterParams, sortOrderClauses, pagingParams);

            // Only the service method called and the log and error text differ from the connection
            // search.
            PageOfItems results = client.m_publishedConnectionSearchService.getPublishedConnectionTables(actor, mutableFilterParams, sortOrderClauses,
                    pagingParams);

            client.m_logger.info("searchTables returns {} items", results.itemsInPage.size());

            return results;
        } catch (IllegalArgumentException e) {
            // Same mapping as above: an illegal argument means bad input, and anything else
            // becomes a search service error.
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                    "Failed to retrieve virtual connection tables from content search service", e);
        } catch (Exception e) {
            throw new SearchServiceUncategorizedException(CommonErrorCode.SEARCH_SERVICE_ERROR,
                    "Failed to retrieve virtual connection tables from content search service", e);
        }
    }

    /**
     * Builds the static join point descriptions for both public methods from a type, name,
     * parameter types and names, and return type given as strings, which must match the real
     * method signatures.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("SearchServiceClient.java", SearchServiceClient.class);
        searchPublishedConnectionsStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "searchPublishedConnections",
                        "com.elverel.domain.content.publishedconnections.search.SearchServiceClient",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.FilterParams:java.util.List:com.elverel.domain.PagingParams:java.util.function.Function",
                        "actor:filterParams:sortOrderClauses:pagingParams:getFavoritesFunc", "",
                        "com.elverel.domain.PageOfItems"), 72);
        searchTablesStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "searchTables",
                        "com.elverel.domain.content.publishedconnections.search.SearchServiceClient",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.FilterParams:java.util.List:com.elverel.domain.PagingParams:java.util.function.Function",
                        "actor:filterParams:sortOrderClauses:pagingParams:getFavoritesFunc", "",
                        "com.elverel.domain.PageOfItems"), 103);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Throws the throwable itself; the unchecked cast to T lets checked exceptions pass
        // without a throws clause. The RuntimeException return type is never produced, so callers
        // can write throw rethrow(...) to end their flow.
        throw (T) thrown;
    }
}
