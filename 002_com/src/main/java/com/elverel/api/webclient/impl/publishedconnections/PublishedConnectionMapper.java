/*
 * Converts published-connection domain objects, their tables and columns into web view models,
 * adding parent-project ids, data-quality indicators and data-policy flags. The two list mappers
 * first fetch a content-id-to-project map for the parent connections and keep only items whose
 * parent connection has an entry in it, so the project id can always be read from the map.
 * Indicators come from the shared getDataQualityIndicatorViewModels path, which resolves indicator
 * authors through fillUnseenUsers and falls back to display-name view models. The table detail and
 * list mappers share getSchemaName and getDatabaseName to read physical-source names.
 */
package com.elverel.api.webclient.impl.publishedconnections;

import com.google.common.collect.Sets;
import com.elverel.api.webclient.viewmodels.DataQualityIndicatorViewModel;
import com.elverel.api.webclient.viewmodels.ProjectNameViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.api.webclient.viewmodels.publishedConnections.PublishedConnectionColumnViewModel;
import com.elverel.api.webclient.viewmodels.publishedConnections.PublishedConnectionConnectabilityDetailsViewModel;
import com.elverel.api.webclient.viewmodels.publishedConnections.PublishedConnectionDetailsViewModel;
import com.elverel.api.webclient.viewmodels.publishedConnections.PublishedConnectionTableDetailsViewModel;
import com.elverel.api.webclient.viewmodels.publishedConnections.PublishedConnectionTableViewModel;
import com.elverel.api.webclient.viewmodels.publishedConnections.PublishedConnectionUsageInfoViewModel;
import com.elverel.api.webclient.viewmodels.publishedConnections.PublishedConnectionViewModel;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IEffectivePermissionsMatrix;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.publishedconnections.IPhysicalSource;
import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionTable;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionTableColumn;
import com.elverel.domain.content.publishedconnections.ITablePhysicalIdentifier;
import com.elverel.domain.dataquality.IDataQualityIndicator;
import com.elverel.domain.dataquality.IDataQualityService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Silences the FindBugs check on the keySet().contains lookups that the two list mappers use to
 * filter by project.
 */
@SuppressFBWarnings(value = "MUI_USE_CONTAINSKEY")
public class PublishedConnectionMapper
{
	private static final Logger LOGGER = LoggerFactory.getLogger(PublishedConnectionMapper.class);

	/**
	 * Builds one summary view model per connection that has a parent project; connectability is
	 * read from permissionMatrix for the given user's Cap.connect, and indicators are fetched with
	 * that same user rather than the service user.
	 */
	public static List<PublishedConnectionViewModel> mapListResultsFromPublishedConnections(IDataQualityService dataQualityService,
																							IUserService userService,
																							IAuthenticatedUser serviceUser,
																							IAuthenticatedUser user,
																							IEffectivePermissionsMatrix permissionMatrix,
																							IProjectService projectService,
																							List<IPublishedConnection> publishedConnections)
	{
		// Returning early avoids a project-service call with an empty id list.
		if (publishedConnections.isEmpty())
		{
			return Collections.emptyList();
		}

		List<Integer> pconnIds = publishedConnections.stream().map(ISearchServiceItem::getId).collect(Collectors.toList());
		// The project map is queried as serviceUser under ContentType.VIRTUALCONNECTION; ids
		// missing from the returned map cause the connection to be left out below.
		Map<Integer, IProject> pconnToParentProjectMap = projectService.getContentIdToProjectMap(serviceUser, ContentType.VIRTUALCONNECTION, pconnIds);
		LOGGER.debug("mapListResultsFromPublishedConnections: pconnIds {}, publishedConnections {}, pconnToParentProjectMap {}", pconnIds,
					 publishedConnections, pconnToParentProjectMap);

		// Stream lambdas only run at collect, so exceptions from any getter or service call
		// surface inside this try and are logged before being rethrown unchanged.
		try
		{
			// Example: for connections with ids 5 and 7 where the map holds only 5, the result has
			// one view model whose project id is the string form of the project mapped to 5. A
			// null permissionMatrix gives a null connectability object instead of a lookup, and
			// null tags become an empty list.
			List<PublishedConnectionViewModel> converted = publishedConnections
					.stream()
					.filter(p -> pconnToParentProjectMap.keySet().contains(p.getId()))
					.map(p -> new PublishedConnectionViewModel(p.getUpdatedAt(),
																p.getCreatedAt(),
																p.getTags() == null ? new ArrayList<>() : new ArrayList<>(p.getTags()),
																p.getName(),
																p.getDescription(),
																permissionMatrix == null ? null : new PublishedConnectionConnectabilityDetailsViewModel(
																			permissionMatrix.getEffectivePermission(user.getUserId(), p.getId(), Cap.connect)
																							.getPermissionReason().isAllowed()),
																String.valueOf(p.getId()),
																p.getLuid(),
																String.valueOf(p.getOwnerId()),
																String.valueOf(pconnToParentProjectMap.get(p.getId()).getId()),
																getMockUsage(),
																getDataQualityIndicatorViewModels(dataQualityService, userService, user, ContentType.VIRTUALCONNECTION, p.getId(), new HashMap<>()),
																p.isExtractEnabled(),
																p.getExtractsRefreshedAt()))
					.collect(Collectors.toList());
			return converted;
		}
		catch (Exception ex)
		{
			LOGGER.error("Conversion to PublishedConnectionViewModel failed", ex);
			throw ex;
		}
	}

	/**
	 * Returns the same fixed counts on every call rather than figures derived from any connection.
	 */
	private static PublishedConnectionUsageInfoViewModel getMockUsage()
	{
		return new PublishedConnectionUsageInfoViewModel(100L, 1L, 10L, 90L);
	}

	/**
	 * Assembles the detail view for one connection; the caller supplies the project, owner view,
	 * favorite flag and indicators, while the nested tables are mapped here through
	 * mapFromPublishedConnectionTables.
	 */
	public static PublishedConnectionDetailsViewModel mapFromPublishedConnection(IPublishedConnection publishedConnection,
																				 Collection<IPublishedConnectionTable> publishedConnectionTables,
																				 List<DataQualityIndicatorViewModel> dataQualityIndicators,
																				 IAuthenticatedUser serviceUser,
																				 IDataQualityService dataQualityService,
																				 IUserService userService,
																				 IProjectService projectService,
																				 ProjectNameViewModel associatedProject,
																				 UserViewModel user,
																				 boolean isFavorite,
																				 Set<UUID> tableLuidsWithDataPolicy)
	{
		// Tables whose parent connection has no project in the project map are dropped by the
		// called mapper, so the detail view may list fewer tables than were passed in.
		List<PublishedConnectionTableViewModel> tables = mapFromPublishedConnectionTables(dataQualityService, userService, serviceUser, projectService,
																							publishedConnectionTables, tableLuidsWithDataPolicy);
		// The connection-level data-policy flag is true as soon as any table LUID is in
		// tableLuidsWithDataPolicy, so that set must be non-null.
		return new PublishedConnectionDetailsViewModel(publishedConnection.getUpdatedAt(),
													   publishedConnection.getCreatedAt(),
													   publishedConnection.getTags() == null ? new ArrayList<>() : new ArrayList<>(publishedConnection.getTags()),
													   isFavorite,
													   publishedConnection.getName(),
													   publishedConnection.getDescription(),
													   String.valueOf(publishedConnection.getId()),
													   publishedConnection.getLuid(),
													   associatedProject,
													   user,
													   tables,
													   dataQualityIndicators,
													   !tableLuidsWithDataPolicy.isEmpty(),
													   publishedConnection.isExtractEnabled(),
													   publishedConnection.getExtractsRefreshedAt());
	}

	/**
	 * Maps one table's detail view without any service calls; the parent connection id is read
	 * through getParentPublishedConnection, so that must not be null, and the table name is passed
	 * twice, once as the item name and once as the table name.
	 */
	public static PublishedConnectionTableDetailsViewModel mapFromPublishedConnectionTable(IPublishedConnectionTable publishedConnectionTable,
																							Collection<IPublishedConnectionTableColumn> columns,
																							List<DataQualityIndicatorViewModel> dataQualityIndicators,
																							ProjectNameViewModel associatedProject,
																							UserViewModel user,
																							boolean isFavorite,
																							boolean hasDataPolicy)
	{
		// Schema and database names are null when the table's physical source is not an
		// ITablePhysicalIdentifier or the name is absent.
		return new PublishedConnectionTableDetailsViewModel(publishedConnectionTable.getUpdatedAt(),
															publishedConnectionTable.getCreatedAt(),
															publishedConnectionTable.getTags() == null ? new ArrayList<>()
																	: new ArrayList<>(publishedConnectionTable.getTags()),
															isFavorite,
															publishedConnectionTable.getName(),
															publishedConnectionTable.getDescription(),
															String.valueOf(publishedConnectionTable.getId()),
															publishedConnectionTable.getLuid(),
															associatedProject,
															user,
															String.valueOf(publishedConnectionTable.getParentPublishedConnection().getId()),
															publishedConnectionTable.getName(),
															getSchemaName(publishedConnectionTable),
															getDatabaseName(publishedConnectionTable),
															mapFromPublishedConnectionTableColumns(columns),
															dataQualityIndicators,
															hasDataPolicy,
															publishedConnectionTable.isExtractEnabled(),
															publishedConnectionTable.getExtractsRefreshedAt());
	}

	/**
	 * Maps each column one to one in the collection's iteration order, with no filtering; excluded
	 * columns are kept and carry their isExcluded flag.
	 */
	public static List<PublishedConnectionColumnViewModel> mapFromPublishedConnectionTableColumns(Collection<IPublishedConnectionTableColumn> columns)
	{
		if (columns.isEmpty())
		{
			return Collections.emptyList();
		}

		return columns.stream()
					  .map(c -> new PublishedConnectionColumnViewModel(c.getLuid(),
																		c.getName(),
																		c.getPhysicalColumnName(),
																		c.getDataType(),
																		c.getPhysicalColumnDataType(),
																		c.isExcluded()))
					  .collect(Collectors.toList());
	}

	/**
	 * Maps tables to list view models, using each table's parent connection id to find the
	 * project, and marks a table as having a data policy when its LUID as a UUID is in
	 * tableLuidsWithDataPolicy.
	 */
	public static List<PublishedConnectionTableViewModel> mapFromPublishedConnectionTables(IDataQualityService dataQualityService,
																							IUserService userService,
																							IAuthenticatedUser serviceUser,
																							IProjectService projectService,
																							Collection<IPublishedConnectionTable> tables,
																							Set<UUID> tableLuidsWithDataPolicy)
	{
		// Returning early avoids a project-service call with an empty id list.
		if (tables.isEmpty())
		{
			return Collections.emptyList();
		}

		// Ids may repeat when several tables share a parent connection; the project map is keyed
		// by connection id, so each table still finds its project.
		List<Integer> pconnIds = tables.stream().map(IPublishedConnectionTable::getParentPublishedConnectionId).collect(Collectors.toList());
		Map<Integer, IProject> pconnToParentProjectMap = projectService.getContentIdToProjectMap(serviceUser, ContentType.VIRTUALCONNECTION, pconnIds);

		try
		{
			// Example: tables with parent ids 3, 3 and 9 where only 3 has a project yield two view
			// models, both with the project id mapped to 3. Indicators are fetched per table as
			// serviceUser under VIRTUALCONNECTIONTABLE, each call with its own fresh user cache.
			List<PublishedConnectionTableViewModel> converted = tables
					.stream()
					.filter(t -> pconnToParentProjectMap.keySet().contains(t.getParentPublishedConnectionId()))
					.map(t -> new PublishedConnectionTableViewModel(t.getUpdatedAt(),
																	t.getCreatedAt(),
																	t.getTags() == null ? new ArrayList<>() : new ArrayList<>(t.getTags()),
																	t.getName(),
																	t.getDescription(),
																	t.getLuid(),
																	Integer.toString(t.getId()),
																	Integer.toString(t.getOwnerId()),
																	String.valueOf(pconnToParentProjectMap.get(t.getParentPublishedConnectionId()).getId()),
																	Integer.toString(t.getParentPublishedConnectionId()),
																	t.getName(),
																	getSchemaName(t),
																	getDatabaseName(t),
																	getDataQualityIndicatorViewModels(dataQualityService, userService, serviceUser,
																										ContentType.VIRTUALCONNECTIONTABLE, t.getId(),
																										new HashMap<>()),
																	tableLuidsWithDataPolicy.contains(t.getLuidAsUuid()),
																	t.isExtractEnabled(),
																	t.getExtractsRefreshedAt()))
					.collect(Collectors.toList());
			return converted;
		}
		catch (Exception ex)
		{
			// As in the connection mapper, exceptions thrown while the stream is collected are
			// logged and rethrown.
			LOGGER.error("Convertion to PublishedConnectionTableViewModel failed", ex);
			throw ex;
		}
	}

	/**
	 * Single-id wrapper over the map overload; it yields an empty list when the service returns
	 * nothing for the id or when the lookup failed and was logged.
	 */
	public static List<DataQualityIndicatorViewModel> getDataQualityIndicatorViewModels(IDataQualityService dataQualityService,
																						IUserService userService,
																						IAuthenticatedUser user,
																						ContentType contentType,
																						int id,
																						Map<Integer, UserViewModel> userViewModelMap)
	{
		Map<Integer, List<DataQualityIndicatorViewModel>> indicatorMap =
				getDataQualityIndicatorViewModels(dataQualityService, userService, user, contentType, Collections.singleton(id), userViewModelMap);

		return indicatorMap.getOrDefault(id, Collections.emptyList());
	}

	/**
	 * Fetches indicators of every category for the ids, then turns each into a view model paired
	 * with its author's UserViewModel. userViewModelMap acts as a cache of already resolved users
	 * and is filled in place when the caller passes one.
	 */
	public static Map<Integer, List<DataQualityIndicatorViewModel>> getDataQualityIndicatorViewModels(IDataQualityService dataQualityService,
																										IUserService userService,
																										IAuthenticatedUser user,
																										ContentType contentType,
																										Set<Integer> ids,
																										Map<Integer, UserViewModel> userViewModelMap)
	{
		// Created outside the try so that a failure anywhere returns whatever entries were added
		// before it, possibly none, instead of throwing.
		Map<Integer, List<DataQualityIndicatorViewModel>> result = new HashMap<>();

		try
		{
			Map<Integer, Collection<IDataQualityIndicator>> dataQualityIndicators =
					dataQualityService.getDataQualityIndicators(user, contentType, ids, Set.of(IDataQualityIndicator.IndicatorCategory.values()));

			// A null cache is replaced with a local map, so lookups still work but resolved users
			// are not seen by the caller.
			if (userViewModelMap == null)
			{
				userViewModelMap = new HashMap<>();
			}
			fillUnseenUsers(userService, user, dataQualityIndicators, userViewModelMap);
			// The lambda below needs an effectively final reference, which the reassigned
			// parameter is not.
			Map<Integer, UserViewModel> finalUserViewModelMap = userViewModelMap;
			for (Integer id : dataQualityIndicators.keySet())
			{
				if (result.containsKey(id))
				{
					continue;
				}
				List<DataQualityIndicatorViewModel> indicators = dataQualityIndicators.getOrDefault(id, Collections.emptyList()).stream()
																					  .map(indicator -> {
																						  // An indicator with a user id uses the cached view
																						  // of that user; if the user was not resolved, for
																						  // example because visibility was limited, or the
																						  // indicator has no user id, a view built from the
																						  // indicator's display name is used.
																						  UserViewModel userViewModel = indicator.getUserId()
																																 .isPresent() ?
																								  finalUserViewModelMap.getOrDefault(
																											  indicator.getUserId().get(),
																											  new UserViewModel(
																													  indicator.getUserDisplayName())) :
																								  new UserViewModel(indicator.getUserDisplayName());
																						  return new DataQualityIndicatorViewModel(indicator, userViewModel);
																					  })
																					  .collect(Collectors.toList());
				result.put(id, indicators);
			}
		}
		catch (Exception e)
		{
			// Any failure, including from the data-quality service, is logged with the content
			// type and ids and not rethrown.
			LOGGER.error("Error getting Data Quality for {} ids {}", contentType, ids, e);
		}

		return result;
	}

	/**
	 * Collects the distinct user ids referenced by the indicators and loads only those not already
	 * keyed in userViewModelMap, adding one entry per returned user.
	 */
	private static void fillUnseenUsers(IUserService userService,
										IAuthenticatedUser user,
										Map<Integer, Collection<IDataQualityIndicator>> indicators,
										Map<Integer, UserViewModel> userViewModelMap)
	{
		Set<Integer> userIds = indicators.values().stream()
										 .flatMap(Collection::stream)
										 .map(IDataQualityIndicator::getUserId)
										 .filter(Optional::isPresent)
										 .map(Optional::get)
										 .collect(Collectors.toSet());
		// Example: indicators from users 4, 4 and 8 with 8 already cached leave only 4 to query,
		// so repeated ids cost a single lookup.
		Collection<Integer> unseenUsers = Sets.difference(userIds, userViewModelMap.keySet());
		if (!unseenUsers.isEmpty())
		{
			try
			{
				// Entries are keyed by the id of each returned user, so ids the service does not
				// return stay absent and fall back to display-name views.
				List<IUser> owners = userService.getUsers(user, unseenUsers);
				for (IUser unseen : owners)
				{
					userViewModelMap.put(unseen.getId(), new UserViewModel(unseen));
				}
			}
			catch (QueryUserDeniedBecauseOfLimitedUserVisibilityException e)
			{
				// With limited user visibility the map is left as it was, and every uncached
				// author falls back to a display-name view.
				LOGGER.debug("Not adding any users because user visibility is LIMITED and user is not an admin or creator.");
			}
		}
	}

	/**
	 * Only an ITablePhysicalIdentifier source carries a schema name; any other source type, or an
	 * absent name, gives null.
	 */
	private static String getSchemaName(IPublishedConnectionTable table)
	{
		IPhysicalSource physicalSource = table.getPhysicalSource();
		if (physicalSource instanceof ITablePhysicalIdentifier)
		{
			return ((ITablePhysicalIdentifier) physicalSource).getSchemaName().orElse(null);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Follows the same rule as getSchemaName: null unless the source is an
	 * ITablePhysicalIdentifier with a database name present.
	 */
	private static String getDatabaseName(IPublishedConnectionTable table)
	{
		IPhysicalSource physicalSource = table.getPhysicalSource();
		if (physicalSource instanceof ITablePhysicalIdentifier)
		{
			return ((ITablePhysicalIdentifier) physicalSource).getDatabaseName().orElse(null);
		}
		else
		{
			return null;
		}
	}
}
