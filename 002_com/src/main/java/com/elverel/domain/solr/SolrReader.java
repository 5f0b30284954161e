/*
 * Builds SolrJ queries for the site, favorite, project and other cores and turns the responses
 * into document lists, grouped results, facet count maps, maximum statistics and distinct-value
 * sets. Every query starts as a match-all query that SortAndFilterHelper narrows with site scope,
 * filter params and permission clauses. createSolrQuery also adds the hidden-documents clause,
 * sorting and paging capped by configured limits. The two page-size caps and the site, favorite
 * and project core properties are resolved once at construction, and every request goes through
 * the one injected read connection.
 */
package com.elverel.domain.solr;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.solr.core.CoreProperties;
import com.elverel.domain.solr.core.CorePropertiesFactory;
import com.elverel.domain.solr.schema.BaseDocumentFields;
import com.elverel.solr.Core;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.FacetField;
import org.apache.solr.client.solrj.response.FieldStatsInfo;
import org.apache.solr.client.solrj.response.Group;
import org.apache.solr.client.solrj.response.GroupCommand;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
class SolrReader implements ISolrReader {
	/**
	 * Config key for the row cap applied when a query returns full documents.
	 */
	private static final String MAX_PAGE_SIZE = "vizportal.max_page_size";
	/**
	 * Config key for the row cap used when a query asks only for name fields.
	 */
	private static final String MAX_NAMES_ONLY_PAGE_SIZE = "vizportal.max_names_only_page_size";
	private final IAppConfig m_app;
	private final ISolrConnection m_solrConnection;
	private final CoreProperties m_siteCoreProperties;
	private final CoreProperties m_favoriteCoreProperties;
	private final CoreProperties m_projectCoreProperties;
	private final int m_maxPageSize;
	private final int m_maxLitePageSize;

	@Autowired
	public SolrReader(IAppConfig app, @Qualifier("readConnection") ISolrConnection solrConnection,
			CorePropertiesFactory corePropertiesFactory) {
		m_app = app;
		m_solrConnection = solrConnection;
		// Both caps are read once here, so later config changes do not reach this bean.
		m_maxPageSize = m_app.getInt(MAX_PAGE_SIZE);
		m_maxLitePageSize = m_app.getInt(MAX_NAMES_ONLY_PAGE_SIZE);

		// Cached because getSitesForUser, getFavoritesForUser and child-project counting always
		// target these fixed cores instead of caller-supplied properties.
		m_siteCoreProperties = corePropertiesFactory.getProperties(Core.SITE);
		m_favoriteCoreProperties = corePropertiesFactory.getProperties(Core.FAVORITE);
		m_projectCoreProperties = corePropertiesFactory.getProperties(Core.PROJECT);
	}

	@Override
	public SolrDocumentList query(CoreProperties coreProperties, UserParams userParams, FilterParams filterParams,
			List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
		// namesOnly is false, so the full-document cap applies and no name-field restriction is
		// added.
		SolrQuery solrQuery = createSolrQuery(coreProperties, userParams, filterParams, sortOrderClauses, pagingParams,
				false);
		return m_solrConnection.queryResults(coreProperties.getSolrCore(), solrQuery);
	}

	@Override
	public GroupedResult queryGroup(CoreProperties coreProperties, UserParams userParams, FilterParams filterParams,
			List<SortOrderClause> sortOrderClauses, PagingParams pagingParams, GroupedParams groupedParams,
			boolean namesOnly) {
		// No count field and no extra fields, so each group's count is its numFound.
		return queryGroup(coreProperties, userParams, filterParams, sortOrderClauses, pagingParams, groupedParams,
				namesOnly, null, null);
	}

	@Override
	public GroupedResult queryGroup(CoreProperties coreProperties, UserParams userParams, FilterParams filterParams,
			List<SortOrderClause> sortOrderClauses, PagingParams pagingParams, GroupedParams groupedParams,
			boolean namesOnly, String groupedCountField, Collection<BaseDocumentFields.DocumentField<?>> documentFields) {
		SolrQuery query = createSolrQuery(coreProperties, userParams, filterParams, sortOrderClauses, pagingParams,
				namesOnly);
		addGroupedParams(query, groupedParams);
		// To count distinct values, every document of each group must come back, so group.limit -1
		// lifts Solr's per-group row limit, which by default returns only the top document of a
		// group.
		if (groupedCountField != null)
			query.add("group.limit", "-1");

		// Extra fields are requested on top of whatever createSolrQuery already set.
		if (documentFields != null) {
			for (BaseDocumentFields.DocumentField<?> documentField : documentFields) {
				query.addField(documentField.getName());
			}
		}

		QueryResponse resp = m_solrConnection.query(coreProperties.getSolrCore(), query);

		// LinkedHashMap keeps groups in the order Solr returned them, which follows the requested
		// sort.
		Map<String, Integer> groups = new LinkedHashMap<>();

		int numGroups = 0;
		SolrDocumentList documents = new SolrDocumentList();

		for (GroupCommand groupCmd : resp.getGroupResponse().getValues()) {
			// ngroups is the total over all pages, enabled by group.ngroups. Only one group.field
			// is set, so there is one command.
			numGroups = groupCmd.getNGroups();

			for (Group group : groupCmd.getValues()) {
				SolrDocumentList docList = group.getResult();
				// Example: a group whose three documents have count-field values a, b and a counts
				// as 2. Without a count field, the group counts its numFound over all matches, not
				// just the returned rows.
				if (groupedCountField != null) {
					Set<String> countFieldValues = new HashSet<>();
					for (SolrDocument document : docList) {
						// Each returned document must carry the count field, whose string form is
						// what gets de-duplicated.
						countFieldValues.add(document.getFieldValue(groupedCountField).toString());
					}
					groups.put(group.getGroupValue(), countFieldValues.size());
				} else {
					groups.put(group.getGroupValue(), (int) docList.getNumFound());
				}
				// The first document of each group stands for that group in the returned list.
				documents.add(group.getResult().get(0));
			}
		}

		return new GroupedResult(groups, numGroups, documents);
	}

	@Override
	public SolrDocumentList queryNames(CoreProperties coreProperties, UserParams userParams, FilterParams filterParams,
			List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
		// namesOnly true selects the names-only cap and has SortAndFilterHelper add only the name
		// fields.
		SolrQuery solrQuery = createSolrQuery(coreProperties, userParams, filterParams, sortOrderClauses, pagingParams,
				true);
		return m_solrConnection.queryResults(coreProperties.getSolrCore(), solrQuery);
	}

	@Override
	public SolrDocumentList getSitesForUser(UserParams userParams, FilterParams filterParams,
			List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
		// The site-role clause is pulled from the filter params before they go into
		// createSolrQuery and is used later only for non-admin users.
		FilterClause siteRoleFilterClause = SortAndFilterHelper.removeSiteRoleNotInFilter(filterParams);
		SolrQuery solrQuery = createSolrQuery(m_siteCoreProperties, userParams, filterParams, sortOrderClauses,
				pagingParams, true);
		// System admins skip the accessible-sites restriction, so the extracted site-role clause
		// has no effect for them.
		if (!userParams.isSystemAdmin) {
			// this will add the appropriate permission filter
			SortAndFilterHelper.addAccessibleSitesClause(solrQuery, userParams.systemUserId,
					SortAndFilterHelper.getSiteRoleNotInFilterString(siteRoleFilterClause));
		}
		return m_solrConnection.queryResults(Core.SITE, solrQuery);
	}

	@Override
	public SolrDocumentList getFavoritesForUser(UserParams userParams, FilterParams filterParams,
			List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
		SolrQuery solrQuery = createSolrQuery(m_favoriteCoreProperties, userParams, filterParams, sortOrderClauses,
				pagingParams, true);
		// Favorites are limited by the caller's userId, whereas sites use systemUserId.
		SortAndFilterHelper.addOwnerFilter(solrQuery, userParams.userId);
		return m_solrConnection.queryResults(Core.FAVORITE, solrQuery);
	}

	@Override
	public Map<Integer, Integer> getProjectsContentsCounts(CoreProperties coreProperties, UserParams userParams,
			Collection<Integer> projectIds) {
		// An empty id list returns an empty map without issuing a query.
		if (projectIds.isEmpty()) {
			return Maps.newHashMap();
		}
		Core core = coreProperties.getSolrCore();
		// The project core counts child projects by parent project id. Other cores count contents
		// by project id, with the published-datasource filter params chosen for that core.
		if (core == Core.PROJECT) {
			FilterParams filterParams = SortAndFilterHelper.createParentProjectIdsFilterParams(projectIds);
			return getProjectsChildProjectsCounts(userParams, filterParams);
		}
		FilterParams filterParams = SortAndFilterHelper.createProjectIdsFilterParams(projectIds);
		filterParams = SortAndFilterHelper.createDatasourceIsPublishedFilterParams(core, filterParams);
		return getProjectsContentsCounts(coreProperties, userParams, filterParams);
	}

	private Map<Integer, Integer> getProjectsChildProjectsCounts(UserParams userParams, FilterParams filterParams) {
		// Uses the cached project core properties; the caller's properties were already checked to
		// be the PROJECT core.
		return getFacetCounts(Integer.class, m_projectCoreProperties, userParams, filterParams,
				SortAndFilterHelper.getParentProjectIdFacetField(), null);
	}

	@Override
	public Map<Integer, Integer> getProjectsContentsCounts(CoreProperties coreProperties, UserParams userParams,
			FilterParams filterParams) {
		return getFacetCounts(Integer.class, coreProperties, userParams, filterParams,
				SortAndFilterHelper.getProjectIdFacetField(), null);
	}

	@Override
	public Map<Integer, Integer> getOwnedCounts(CoreProperties coreProperties, UserParams userParams,
			FilterParams filterParams) {
		return getFacetCounts(Integer.class, coreProperties, userParams, filterParams,
				SortAndFilterHelper.getOwnerIdFacetField(), null);
	}

	@Override
	public Map<String, Integer> getTaggedCounts(CoreProperties coreProperties, UserParams userParams,
			FilterParams filterParams) {
		return getFacetCounts(String.class, coreProperties, userParams, filterParams,
				SortAndFilterHelper.getTagFacetField(), null);
	}

	@Override
	public Map<String, Integer> getConnectionTypeCounts(CoreProperties coreProperties, UserParams userParams,
			FilterParams filterParams) {
		return getFacetCounts(String.class, coreProperties, userParams, filterParams,
				SortAndFilterHelper.getConnectionTypeFacetField(), null);
	}

	@Override
	public Map<Integer, Integer> getProjectsContentsCountsGroup(CoreProperties coreProperties, UserParams userParams,
			Collection<Integer> projectIds, GroupedParams groupedParams) {
		// Same empty short-circuit as the ungrouped version, but every core, the project core
		// included, counts by project id here.
		if (projectIds.isEmpty())
			return Maps.newHashMap();
		FilterParams filterParams = SortAndFilterHelper.createProjectIdsFilterParams(projectIds);
		filterParams = SortAndFilterHelper.createDatasourceIsPublishedFilterParams(coreProperties.getSolrCore(),
				filterParams);
		return getProjectsContentsCountsGroup(coreProperties, userParams, filterParams, groupedParams);
	}

	@Override
	public Map<Integer, Integer> getProjectsContentsCountsGroup(CoreProperties coreProperties, UserParams userParams,
			FilterParams filterParams, GroupedParams groupedParams) {
		// Passing groupedParams turns on group.facet, so each facet value counts distinct groups
		// instead of documents.
		return getFacetCounts(Integer.class, coreProperties, userParams, filterParams,
				SortAndFilterHelper.getProjectIdFacetField(), groupedParams);
	}

	@Override
	public Map<Integer, Integer> getOwnedCountsGroup(CoreProperties coreProperties, UserParams userParams,
			FilterParams filterParams, GroupedParams groupedParams) {
		return getFacetCounts(Integer.class, coreProperties, userParams, filterParams,
				SortAndFilterHelper.getOwnerIdFacetField(), groupedParams);
	}

	@Override
	public Map<String, Integer> getTaggedCountsGroup(CoreProperties coreProperties, UserParams userParams,
			FilterParams filterParams, GroupedParams groupedParams) {
		return getFacetCounts(String.class, coreProperties, userParams, filterParams,
				SortAndFilterHelper.getTagFacetField(), groupedParams);
	}

	@Override
	public Map<String, Integer> getConnectionTypeCountsGroup(CoreProperties coreProperties, UserParams userParams,
			FilterParams filterParams, GroupedParams groupedParams) {
		return getFacetCounts(String.class, coreProperties, userParams, filterParams,
				SortAndFilterHelper.getConnectionTypeFacetField(), groupedParams);
	}

	/**
	 * Adds the parameters required for grouping with SOLR
	 */
	private void addGroupedParams(SolrQuery query, GroupedParams groupedParams) {
		// group.ngroups makes Solr return the total group count, which queryGroup reports as
		// numGroups.
		query.add("group", "true");
		query.add("group.ngroups", "true");
		query.add("group.field", groupedParams.fieldName);
	}

	/**
	 * Integer keys are parsed from the facet value strings, and any other key class stores the raw
	 * string. Example: facet value "42" with count 7 becomes 42 -> 7 for Integer.class.
	 */
	private <T> Map<T, Integer> getFacetCounts(Class<T> keyClass, CoreProperties coreProperties, UserParams userParams,
			FilterParams filterParams, String facetFieldName, GroupedParams groupedParams) {
		Map<T, Integer> map = Maps.newHashMap();
		SolrQuery solrQuery = createFacetCountsQuery(coreProperties, userParams, filterParams, facetFieldName,
				groupedParams);
		QueryResponse resp = m_solrConnection.query(coreProperties.getSolrCore(), solrQuery);
		List<FacetField> facetFields = resp.getFacetFields();
		for (FacetField facetField : facetFields) {
			List<FacetField.Count> values = facetField.getValues();
			for (FacetField.Count value : values) {
				String name = value.getName();
				// Solr's long count is narrowed to int.
				int count = (int) value.getCount();

				if (keyClass == Integer.class) {
					// A non-numeric facet value throws NumberFormatException when Integer keys are
					// requested.
					map.put((T) Integer.valueOf(Integer.parseInt(name)), count);
				} else {
					map.put((T) name, count);
				}
			}
		}
		return map;
	}

	@Override
	public Map<String, Long> getMaxStats(CoreProperties coreProperties, UserParams userParams,
			FilterParams filterParams, Collection<String> statParams) {
		SolrQuery solrQuery = createStatsQuery(coreProperties, userParams, filterParams, statParams);
		QueryResponse resp = m_solrConnection.query(coreProperties.getSolrCore(), solrQuery);
		Map<String, FieldStatsInfo> fieldStats = resp.getFieldStatsInfo();
		Map<String, Long> statsMap = Maps.newHashMap();
		for (String field : fieldStats.keySet()) {
			// Fields with no values have a null max and are left out. Example: a max of 1234.0
			// becomes 1234L, because longValue truncates any fraction.
			Double maxValue = (Double) fieldStats.get(field).getMax();
			if (maxValue != null) {
				statsMap.put(field, Long.valueOf(maxValue.longValue()));
			}
		}
		return statsMap;
	}

	private SolrQuery createSolrQuery(CoreProperties coreProperties, UserParams userParams, FilterParams filterParams,
			List<SortOrderClause> sortOrderClauses, PagingParams pagingParams, boolean namesOnly) {

		Core core = coreProperties.getSolrCore();
		// namesOnly picks the cap. Example with a cap of 100: null paging gives start 0 and 100
		// rows, maxItems 5000 is lowered to 100, and maxItems 20 is kept.
		int maxPageSize = namesOnly ? m_maxLitePageSize : m_maxPageSize;
		if (pagingParams == null) {
			pagingParams = new PagingParams(0, maxPageSize);
		} else if (pagingParams.maxItems == null || pagingParams.maxItems.intValue() > maxPageSize) {
			// This changes the caller's PagingParams object, so the caller sees the clamped
			// maxItems afterwards.
			pagingParams.maxItems = maxPageSize;
		}

		// Match-all main query; the clauses added by SortAndFilterHelper do all the narrowing.
		SolrQuery query = new SolrQuery("*:*");
		// When the core properties name a custom request handler, the query is sent to it.
		coreProperties.getCustomRequestHandler().ifPresent(query::setRequestHandler);
		SortAndFilterHelper.addSiteScope(query, coreProperties, userParams.siteId);
		SortAndFilterHelper.addHiddenDocumentsClause(query, core);

		if (namesOnly) {
			SortAndFilterHelper.addNameFields(query, core);
		}

		SortAndFilterHelper.addPermissionsClause(query, core, userParams);
		SortAndFilterHelper.addFilterParams(coreProperties, query, filterParams, userParams, namesOnly);
		SortAndFilterHelper.addSortOrderClauses(coreProperties, query, sortOrderClauses, userParams);
		query.setStart(pagingParams.startIndex);
		query.setRows(pagingParams.maxItems);
		return query;
	}

	private SolrQuery createStatsQuery(CoreProperties coreProperties, UserParams userParams, FilterParams filterParams,
			Collection<String> statParams) {
		// Stats queries get scope, filters and permissions but no hidden-documents clause, sorting
		// or paging.
		Core core = coreProperties.getSolrCore();
		SolrQuery solrQuery = new SolrQuery("*:*");
		SortAndFilterHelper.addSiteScope(solrQuery, coreProperties, userParams.siteId);
		SortAndFilterHelper.addFilterParams(coreProperties, solrQuery, filterParams, userParams, false);
		SortAndFilterHelper.addPermissionsClause(solrQuery, core, userParams);
		// Turns on the stats component, then adds each name in statParams as a stats field.
		solrQuery.setGetFieldStatistics(true);
		for (String stat : statParams) {
			solrQuery.setGetFieldStatistics(stat);
		}
		return solrQuery;
	}

	private SolrQuery createFacetCountsQuery(CoreProperties coreProperties, UserParams userParams,
			FilterParams filterParams, String facetField, GroupedParams groupedParams) {

		Core core = coreProperties.getSolrCore();
		SolrQuery solrQuery = new SolrQuery("*:*");
		SortAndFilterHelper.addSiteScope(solrQuery, coreProperties, userParams.siteId);
		SortAndFilterHelper.addFilterParams(coreProperties, solrQuery, filterParams, userParams, false);
		SortAndFilterHelper.addPermissionsClause(solrQuery, core, userParams);

		// With groupedParams, grouping is switched on and faceting counts groups.
		if (groupedParams != null) {
			addGroupedParams(solrQuery, groupedParams);
			solrQuery.add("group.facet", "true");
		}

		solrQuery.setFacet(true);
		// Min count 1 drops zero-count values and limit -1 returns all values, so the map holds
		// every value that occurs at least once.
		solrQuery.setFacetMinCount(1);
		solrQuery.setFacetLimit(-1);
		solrQuery.addFacetField(new String[] { facetField });
		return solrQuery;
	}

	@Override
	public SolrStats getStats() {
		Map<Core, SolrCoreStats> coreStatsMap = Maps.newHashMap();
		// Zero rows are requested because only numFound is needed per core, and this one query
		// object is reused for every core.
		SolrQuery q = new SolrQuery("*:*");
		q.setRows(0);
		q.setStart(0);

		// One count query is sent for each Core value.
		for (Core core : Core.values()) {
			SolrCoreStats coreStats = new SolrCoreStats(m_solrConnection.query(core, q).getResults().getNumFound());
			coreStatsMap.put(core, coreStats);
		}

		SolrStats stats = new SolrStats(coreStatsMap);
		return stats;
	}

	@Override
	public <T> Set<T> getDistinctFieldValues(CoreProperties coreProperties, String fieldName, UserParams userParams,
			FilterParams filterParams) {
		// Uses the stats component with calcDistinct to collect a field's distinct values without
		// fetching documents. Values are cast unchecked to T, so T must match the field's stored
		// type.
		Core core = coreProperties.getSolrCore();
		SolrQuery solrQuery = new SolrQuery("*:*");
		SortAndFilterHelper.addSiteScope(solrQuery, coreProperties, userParams.siteId);
		SortAndFilterHelper.addFilterParams(coreProperties, solrQuery, filterParams, userParams, false);
		SortAndFilterHelper.addPermissionsClause(solrQuery, core, userParams);
		solrQuery.setRows(0);
		solrQuery.setStart(0);
		solrQuery.setGetFieldStatistics(fieldName);
		solrQuery.addStatsFieldCalcDistinct(null, true);

		QueryResponse response = m_solrConnection.query(core, solrQuery);

		// When stats info is absent or has no entry for the field, an empty set is returned.
		if (response.getFieldStatsInfo() != null) {
			FieldStatsInfo statsInfo = response.getFieldStatsInfo().get(fieldName);
			if (statsInfo != null) {
				Collection<Object> distinctValues = response.getFieldStatsInfo().get(fieldName).getDistinctValues();
				return distinctValues.stream().map(value -> (T) value).collect(Collectors.toSet());
			}
		}
		return Sets.newHashSet();
	}
}
