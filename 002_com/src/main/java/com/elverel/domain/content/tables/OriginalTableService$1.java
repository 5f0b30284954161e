/*
 * Retrieval strategy that turns a batch of table ids into searchable table documents for the outer
 * OriginalTableService, reading that service's package-private collaborators directly. A call to
 * retrieve first passes through the logging aspect's trackLongRunningTransaction, whose closure
 * calls retrieveBody2. That method hands control to the Spring transaction aspect, whose closure
 * finally runs retrieveBody0. retrieveBody0 loads the tables, takes the site from the first one
 * and builds one SearchableTable per table on that site. Per-table failures are logged and
 * skipped, so one bad table does not drop the rest of the batch.
 */
package com.elverel.domain.content.tables;

import com.vallalor.voltron.types.ISearchableContent;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.authorization.IContainerItem;
import com.elverel.domain.content.CatalogMetadataApiClient;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.tables.types.SearchableTable;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.search.sync.OriginalContentService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@SuppressWarnings("all")
class OriginalTableService$1 implements OriginalContentService.IContentRetrievalStrategy
{
	/**
	 * Outer service whose fields and logger supply every collaborator used below; set once in the
	 * constructor.
	 */
	final /* synthetic */ OriginalTableService tableService;
	/**
	 * Describes the execution of retrieve; built once by the static initializer and shared by
	 * every join point this class creates.
	 */
	private static JoinPoint.StaticPart retrieveStaticPart;
	static
	{
		OriginalTableService$1.initStaticParts ();
	}

	OriginalTableService$1(OriginalTableService tableService)
	{
		this.tableService = tableService;
	}

	@Transactional(rollbackFor =
	{ Exception.class }, propagation = Propagation.REQUIRED)
	@Override
	public List<ISearchableContent> retrieve(Collection<Long> contentIds)
	{
		final Collection collection = contentIds;
		// A fresh join point per call records this instance and the ids, and is carried in the
		// closure state through both aspect layers.
		final JoinPoint joinPoint = Factory.makeJP (OriginalTableService$1.retrieveStaticPart, (Object) this, (Object) this, (Object) collection);
		// The logging aspect wraps the whole call, and Closure3 continues into retrieveBody2, so
		// the transaction opens inside the logged region.
		return (List) TransactionLoggerAspect.aspectOf ()
				.trackLongRunningTransaction(new OriginalTableService$1$AjcClosure3 (new Object[]
				{ this, collection, joinPoint }).linkClosureAndJoinPoint (69648));
	}

	/**
	 * Returns an empty list when cataloging is off for the site or no tables were given.
	 * Otherwise, catalog metadata and the project map are each fetched once for the whole batch,
	 * not once per table.
	 */
	private List<ISearchableContent> createSearchableTablesForSite(IAuthenticatedUser serviceUser, Integer siteId, List<ITable> tablesOnSite)
	{
		final List contents = new ArrayList ();
		if (this.tableService.m_siteSettingsService.isCatalogingEnabled (serviceUser, siteId) && !tablesOnSite.isEmpty ())
		{
			final IAuthenticatedUser serviceUserWithSiteId = this.tableService.m_authorizationService.getAuthenticatedServiceProcessUser (siteId);
			final List tableLuidsOnSite = tablesOnSite.stream ()
					.map (ITable::getLuid)
					.collect (Collectors.toList ());
			// Null when CatalogCountsForCRASS is off for the site; SearchableTable receives it as
			// is.
			final CatalogMetadataApiClient.MetadataApiResponse metadataApiResponse = tableService.getMetadataApiResponseForTables (serviceUserWithSiteId, siteId, tableLuidsOnSite);

			Collection tableIdsForSite = tablesOnSite.stream ().map (ITable::getId).collect (Collectors.toList ());
			// Reads the same per-site flag that decides whether metadata is fetched above.
			boolean forceResyncTables = this.tableService.m_featureActivationService.isFeatureActive ("CatalogCountsForCRASS", siteId);
			Map tablesToProjectsMap = Collections.emptyMap();

			if (this.tableService.m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled (serviceUserWithSiteId))
			{
				final IAuthenticatedUser userTableSiteid = this.tableService.m_authorizationService.getAuthenticatedServiceProcessUser (siteId);
				try
				{
					// If this lookup fails, the map stays empty and every table is built without a
					// project instead of failing the batch.
					tablesToProjectsMap = this.tableService.m_projectService.getContentIdToProjectMap (userTableSiteid, ContentType.TABLE, tableIdsForSite);
				}
				catch (Exception dbsToProjectsMapException)
				{
					OriginalTableService.LOGGER.error ("Error while retrieveing tables to Project mappings", dbsToProjectsMapException);
				}
			}

			for (final ITable table : tablesOnSite)
			{
				try
				{
					// Only tables on the first table's site are built; any other table throws
					// here, and the catch below logs and skips it.
					if (table.getSiteId () == siteId)
					{
						// Tables with no project entry get null as their container item.
						SearchableTable searchableTable = SearchableTable.buildSearchableTable (this.tableService.m_databaseService, this.tableService.m_dataQualityService, serviceUserWithSiteId,
								this.tableService.m_siteService.getSite (table.getSiteId ()), table, this.tableService.m_userService, this.tableService.m_workbookService,
								this.tableService.m_singleSiteQueryHandler, metadataApiResponse, forceResyncTables, (IContainerItem) tablesToProjectsMap.getOrDefault (table.getId (), null));

						contents.add (searchableTable);
					}
					else
					{
						throw new Exception ("Table siteId is different from passed value.");
					}
				}
				catch (Exception ex)
				{
					OriginalTableService.LOGGER.error ("Error while creating SearchableTable", ex);
				}
			}

			return contents;
		}

		return contents;
	}

	/**
	 * Narrows each Long id with intValue, so 42L becomes 42, while ids outside the int range wrap.
	 * The first returned table fixes the site for the whole batch. When no table matches, the
	 * result is a new empty list, not null.
	 */
	final static List retrieveBody0(OriginalTableService$1 strategy, Collection contentIds, JoinPoint joinPoint)
	{
		final List tableIds = (List) ((Collection<Long>) contentIds).stream ().map (Long::intValue).collect (Collectors.toList ());

		final IAuthenticatedUser serviceUser = strategy.tableService.getServiceProcessUser ();
		// Uses the site-less service process user; a site-specific user is obtained later inside
		// createSearchableTablesForSite.
		final List tables = strategy.tableService.m_databaseService.getTablesForIds (serviceUser, tableIds);

		if (!tables.isEmpty ())
		{
			final Integer siteId = Integer.valueOf (((ITable) tables.get (0)).getSiteId ());
			return strategy.createSearchableTablesForSite (serviceUser, siteId, tables);
		}

		return new ArrayList ();
	}

	/**
	 * Runs the body under the annotation transaction aspect using the shared static part for
	 * retrieve, with Closure1 performing the actual work once the transaction is in place.
	 */
	final static List retrieveBody2(OriginalTableService$1 strategy, Collection collection, JoinPoint joinPoint)
	{
		final AbstractTransactionAspect aspectOf = AnnotationTransactionAspect.aspectOf ();
		return (List) aspectOf.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c (strategy,
				new OriginalTableService$1$AjcClosure1 (new Object[]
				{ strategy, collection, joinPoint }), OriginalTableService$1.retrieveStaticPart);
	}

	/**
	 * Builds the static join point descriptor for the public retrieve method, which takes one
	 * Collection parameter and returns a List; called once from the static initializer.
	 */
	private static void initStaticParts()
	{
		final Factory factory = new Factory ("OriginalTableService.java", OriginalTableService$1.class);
		retrieveStaticPart = factory.makeSJP ("method-execution",
				factory.makeMethodSig ("1", "retrieve", "com.elverel.domain.content.tables.OriginalTableService$1", "java.util.Collection", "contentIds", "", "java.util.List"), 273);
	}
}
