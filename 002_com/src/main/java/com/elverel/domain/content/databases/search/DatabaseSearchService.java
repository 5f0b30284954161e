/*
 * Runs paged searches for databases and tables against the content exploration reader and turns
 * each hit into a domain object. Both methods take the same path. They sanitize the filter and
 * sort input and truncate the paging input. They wrap these with the user in a query and attach
 * the field mapper for the content type. They run the query, map each response through the shared
 * content registration, and work out whether more results remain. The two methods differ only in
 * the field mapper, the searchable type each hit is cast to, and the mapper applied to each item.
 */
package com.elverel.domain.content.databases.search;

import com.google.common.collect.Lists;
import com.vallalor.contentexploration.client.data.ContentCollectionPage;
import com.vallalor.contentexploration.client.data.ContentResponse;
import com.vallalor.voltron.types.ISearchableDatabase;
import com.vallalor.voltron.types.ISearchableTable;
import com.vallalor.voltron.types.registration.IContentRegistration;
import com.vallalor.voltron.types.registration.ReflectionContentRegistrationFactory;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.databases.IDatabase;
import com.elverel.domain.content.databases.search.mapper.SearchableDatabaseMapper;
import com.elverel.domain.content.tables.ITable;
import com.elverel.domain.content.tables.search.TableFieldMappers;
import com.elverel.domain.content.tables.search.mapper.SearchableTableMapper;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.search.ContentExplorationQuery;
import com.elverel.search.IContentExplorationReader;
import com.elverel.search.VizportalQuery;
import com.elverel.search.mapper.MapperUtil;
import com.elverel.search.solrcompat.FilterParamsSanitizer;
import com.elverel.search.solrcompat.SortOrderSanitizer;
import com.elverel.search.solrcompat.VizportalPageTruncator;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * <P>Maps to the generic hLens search service for database
 * Performed by calling the generic hLens search service with the database specific field mappings and data object mappings.</P>
 */
@Component
public class DatabaseSearchService implements IDatabaseSearchService {

    /**
     * The registration is built by reflection over the named package. populateContent uses it to
     * turn each response into a typed searchable object, and both methods share this one instance.
     */
    private final IContentRegistration m_contentRegistration =
        ReflectionContentRegistrationFactory.create(
                    new String[]{"com.vallalor.voltron.types"}
                );

    private final IContentExplorationReader m_contentExplorationReader;
    private final VizportalPageTruncator m_vizportalPageTruncator;

    public DatabaseSearchService(
        IContentExplorationReader contentExplorationReader,
        VizportalPageTruncator vizportalPageTruncator) {
        m_contentExplorationReader = contentExplorationReader;
        m_vizportalPageTruncator = vizportalPageTruncator;
    }

    @Override
    public PageOfItems<IDatabase> getDatabases(
        IAuthenticatedUser user,
        FilterParams filterParams,
        List<SortOrderClause> sortOrderClauses,
        PagingParams pagingParams) throws Exception {

            // Filter and sort input go through their sanitizers and paging goes through the
            // truncator before they reach the query, so the reader only ever sees the results of
            // those steps.
            final VizportalQuery vizportalQuery =
                new VizportalQuery.Builder()
                    .withUser(user)
                    .withFilterParams(FilterParamsSanitizer.sanitize(filterParams))
                    .withPagingParams(m_vizportalPageTruncator.truncate(pagingParams))
                    .withSortOrderClauses(SortOrderSanitizer.sanitize(sortOrderClauses)).build();

            // The database field mapper decides which field names the query uses in the content
            // exploration layer.
            final ContentExplorationQuery query =
                    new ContentExplorationQuery.Builder()
                    .withVizportalQuery(vizportalQuery)
                    .withContentTypeFieldMapper(DatabaseFieldMappers.MAPPER)
                    .build();

            final ContentCollectionPage<ContentResponse> pageOfDatabases =
                m_contentExplorationReader.runQuery(query).getHits();

            // A null hit page is returned as an empty page with a total of zero and no further
            // items, not as an error.
            if (pageOfDatabases == null) {
                return new PageOfItems<>(Lists.newArrayList(), 0, false);
            }

            final List<IDatabase> list = new ArrayList<>();
            ISearchableDatabase searchableDatabase;
            IDatabase database;
            for (final ContentResponse contentResponse : pageOfDatabases.getItems()) {
                // Each hit's content is cast to ISearchableDatabase and then converted to the
                // domain type by SearchableDatabaseMapper.
                searchableDatabase = (ISearchableDatabase) contentResponse.populateContent(m_contentRegistration)
                        .getContent();
                database = SearchableDatabaseMapper.map(searchableDatabase);
                list.add(database);
            }

            // More items exist when the page index plus the items on this page is less than the
            // total. For example, index 20 with 10 items and a total of 45 gives 30 < 45, so true.
            // Index 40 with 5 items gives 45, which is not less, so false.
            final boolean moreItems = pageOfDatabases.getPageIndex() + pageOfDatabases.getItems().size() <
                    pageOfDatabases.getTotal();

            // The total passes through MapperUtil.convert before it goes into the page, next to
            // the mapped items.
            return new PageOfItems<>(
                list,
                MapperUtil.convert(pageOfDatabases.getTotal()),
                moreItems);
    }


    @Override
    public PageOfItems<ITable> getTables(
        IAuthenticatedUser user,
        FilterParams filterParams,
        List<SortOrderClause> sortOrderClauses,
        PagingParams pagingParams) throws Exception {

            final VizportalQuery vizportalQuery =
                new VizportalQuery.Builder()
                    .withUser(user)
                    .withFilterParams(FilterParamsSanitizer.sanitize(filterParams))
                    .withPagingParams(m_vizportalPageTruncator.truncate(pagingParams))
                    .withSortOrderClauses(SortOrderSanitizer.sanitize(sortOrderClauses)).build();

            // The table field mapper comes from the tables package, so field names follow the
            // table mapping even though this service sits with databases.
            final ContentExplorationQuery query =
                    new ContentExplorationQuery.Builder()
                    .withVizportalQuery(vizportalQuery)
                    .withContentTypeFieldMapper(TableFieldMappers.MAPPER)
                    .build();

            final ContentCollectionPage<ContentResponse> pageOfTables =
                m_contentExplorationReader.runQuery(query).getHits();

            // As with databases, a null hit page becomes an empty page with a total of zero.
            if (pageOfTables == null) {
                return new PageOfItems<>(Lists.newArrayList(), 0, false);
            }

            final List<ITable> list = new ArrayList<>();
            ISearchableTable searchableTable;
            ITable table;
            for (final ContentResponse contentResponse : pageOfTables.getItems()) {
                // Each hit is cast to ISearchableTable and converted with SearchableTableMapper.
                searchableTable = (ISearchableTable) contentResponse.populateContent(m_contentRegistration)
                        .getContent();
                table = SearchableTableMapper.map(searchableTable);
                list.add(table);
            }

            // This uses the same rule as for databases: more items exist while the index plus the
            // page size falls short of the total.
            final boolean moreItems = pageOfTables.getPageIndex() + pageOfTables.getItems().size() <
                    pageOfTables.getTotal();

            return new PageOfItems<>(
                list,
                MapperUtil.convert(pageOfTables.getTotal()),
                moreItems);
    }
}
