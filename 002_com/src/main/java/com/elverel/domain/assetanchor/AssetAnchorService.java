/*
 * Turns a lookup request's connection XML into per-connection database parameters and resolves
 * each one on a shared thread pool. Each task is scoped to the caller's site through the
 * single-site query handler. For each connection, the database is found as the site's service
 * process user, and the caller's own access is then checked separately; only an authorized caller
 * gets the database luid. Tables are looked up with the caller's identity under the resolved
 * database id. A failed task's runtime exception is rethrown unchanged and other failures become
 * internal server errors, after conversion errors may first be mapped to invalid-parameter errors.
 */
package com.elverel.domain.assetanchor;

import com.google.common.collect.ImmutableList;
import com.vallalor.databaseasset.marshaller.DatabaseAssetMarshaller;
import com.vallalor.databaseasset.marshaller.model.DatabaseAssetParams;
import com.vallalor.domain.content.database.v2.DatabaseServiceOuterClass;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.assetanchor.models.DatabaseConnectionLookupParams;
import com.elverel.domain.assetanchor.models.DatabaseLookupAsset;
import com.elverel.domain.assetanchor.models.TableLookupAsset;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.databases.DatabaseParams;
import com.elverel.domain.content.databases.IDatabase;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.tables.ITable;
import com.elverel.domain.content.tables.TableParams;
import com.elverel.domain.exceptions.InternalServerErrorException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Implementation for method that retrieves Tableau Server database assets
 * given a starting point for tables in database.
 */
@Component
public class AssetAnchorService implements IAssetAnchorService {

	private static final Logger M_LOGGER = LoggerFactory.getLogger(AssetAnchorService.class);

	private final IFeatureActivationService m_featureActivationService;
	/**
	 * Pool sized from configuration in AssetAnchorSpringConfig; each connection in a request takes
	 * one task, so a request with many connections can queue behind other requests.
	 */
	private final ExecutorService m_executorService;
	private final IDatabaseService m_databaseService;
	private final IAuthorizationService m_authorizationService;
	/**
	 * Runs a supplier for a given site id; used once per task and again, nested, for the
	 * service-user database lookup.
	 */
	private final ISingleSiteQueryHandler m_singleSiteQueryHandler;
	private final DatabaseAssetMarshaller m_databaseAssetMarshaller;
	private final DatabaseAndTableParamsConverter m_databaseAndTableParamsConverter;

	@Autowired
	public AssetAnchorService(IFeatureActivationService featureActivationService,
                              @Qualifier("assetanchor.executorService") ExecutorService executorService,
                              IDatabaseService databaseService,
                              IAuthorizationService authorizationService,
                              ISingleSiteQueryHandler singleSiteQueryHandler,
                              DatabaseAndTableParamsConverter converter,
                              DatabaseAssetMarshaller databaseAssetMarshaller) {
		this.m_featureActivationService = featureActivationService;
		this.m_executorService = executorService;
		this.m_databaseService = databaseService;
		this.m_authorizationService = authorizationService;
		this.m_singleSiteQueryHandler = singleSiteQueryHandler;
		this.m_databaseAssetMarshaller = databaseAssetMarshaller;
		this.m_databaseAndTableParamsConverter = converter;
	}

	@Override
	@Instrumented("service.assetanchorservice.lookupDatabaseAndTables")
	public Collection<DatabaseLookupAsset> lookupDatabaseAndTables(
            IAuthenticatedUser authenticatedUser,
            DatabaseConnectionLookupParams request) {
		// The feature gate is checked before any parsing, so a disabled feature fails fast without
		// touching the marshaller or the pool.
		if (!m_featureActivationService.isFeatureActive("AssetAnchorService")) {
			throw new UnsupportedOperationException("Lookup API is currently unsupported");
		}

		// The connection XML arrives as bytes and is decoded as UTF-8; the marshaller yields one
		// DatabaseAssetParams per connection, and an empty collection ends in an empty result.
		Collection<DatabaseAssetParams> databaseAssetParamsCollection =
				m_databaseAssetMarshaller.extractParams(new String(request.getConnectionXml(), StandardCharsets.UTF_8));

		Collection<Future<DatabaseLookupAsset>> asyncCalls = new HashSet<>();
		for (DatabaseAssetParams params : databaseAssetParamsCollection) {
			// The site id is read inside the task, and the nested supplier runs inside
			// makeSingleSiteQuery, so database access on the pool thread is scoped to the caller's
			// site.
			Future<DatabaseLookupAsset> asyncCall = m_executorService.submit(() ->
					m_singleSiteQueryHandler.makeSingleSiteQuery(
							authenticatedUser.getSiteId(),
							() -> createDatabaseLookupAsset(
									authenticatedUser,
									request,
									params)));
			asyncCalls.add(asyncCall);
		}

		// Results go into a HashSet, so assets that are equal by DatabaseLookupAsset.equals
		// collapse into one and no order is kept.
		Collection<DatabaseLookupAsset> lookupAssets = new HashSet<>();
		for (Future<DatabaseLookupAsset> asyncCall : asyncCalls) {
			try {
				// get() blocks until each task finishes; futures are awaited in set iteration
				// order, and a thrown exception ends the loop while the remaining tasks keep
				// running on the pool.
				lookupAssets.add(asyncCall.get());
			} catch (InterruptedException e) {
				M_LOGGER.error("Unable to retrieve database and tables", e);
				throw new InternalServerErrorException(e);
			} catch (ExecutionException e) {
				M_LOGGER.error("Unable to retrieve database and tables", e);
				if (e.getCause() instanceof RuntimeException) {
					throw (RuntimeException) e.getCause();
				}
				throw new InternalServerErrorException(e);
			}
		}

		return lookupAssets;
	}

	/**
	 * Converts one connection's params and builds its asset; any exception first passes through
	 * the two throwOnErrorParam checks, which may replace it with an InvalidParameterException
	 * carrying it as cause.
	 */
	private DatabaseLookupAsset createDatabaseLookupAsset(
			IAuthenticatedUser authenticatedUser,
            DatabaseConnectionLookupParams request,
			DatabaseAssetParams databaseAssetParams) {

		// Declared outside the try so the catch can inspect it; it stays null if conversion itself
		// failed, and the DatabaseParams check then does nothing.
		DatabaseParams databaseParams = null;
		try {
			databaseParams = m_databaseAndTableParamsConverter.getDatabaseParams(
					authenticatedUser.getSiteId(),
					request.isFromArchive(),
					request.getSourceType(),
					request.getSourceId(),
					databaseAssetParams);

			return createDatabaseLookupAsset(
					authenticatedUser,
					request,
					databaseParams,
					databaseAssetParams);
		} catch (Exception e) {
			// The asset-type check runs first, so an unrecognized database type is reported even
			// when conversion threw before databaseParams was assigned.
			throwOnErrorParam(databaseAssetParams, e);
			throwOnErrorParam(databaseParams, e);
			// Precise rethrow: the try block throws only unchecked exceptions, so e keeps its
			// original type without a throws clause.
			throw e;
		}
	}


	private DatabaseLookupAsset createDatabaseLookupAsset(
			IAuthenticatedUser authenticatedUser,
			DatabaseConnectionLookupParams request,
			DatabaseParams databaseParams,
			DatabaseAssetParams databaseAssetParams) {

		// Found as the service process user so a database the caller cannot read is still located;
		// a missing database yields an asset with an empty table list and no connection name or
		// luid.
		IDatabase database = retrieveDatabaseAsServiceAdmin(databaseParams, authenticatedUser.getSiteId());
		if (database == null) {
			M_LOGGER.info("Database not found for database params {}", databaseParams);
			return DatabaseLookupAsset.builder()
					.tableLookupAssets(Collections.emptyList())
					.build();
		}

		// The luid stays null unless the caller passes isAuthorized, so an unauthorized caller
		// still gets table results but not the database luid.
		String dbLuid = null;
		if (isAuthorized(authenticatedUser, database)) {
			dbLuid = database.getLuid();
		}
		int databaseId = database.getId();

		// Table lookups are tied to the database found above through its numeric id.
		List<TableParams> tableParamsList = m_databaseAndTableParamsConverter.getTableParamsList(
				authenticatedUser.getSiteId(),
				databaseId,
				request.getSourceType(),
				request.getSourceId(),
				databaseAssetParams.getTableAssetParams());

		List<TableParams> tableParamsWithDatabaseIdList = tableParamsList.stream()
				.map(t -> TableParams.Builder.fromTableParams(t).setDatabaseId(databaseId)
						.build())
				.collect(Collectors.toList());

		// Fetched in one call with the caller's identity, unlike the database lookup, which uses
		// the service process user.
		List<ITable> tables = getTables(authenticatedUser, tableParamsWithDatabaseIdList);

		// Only luid, name and full name are copied into each table asset.
		List<TableLookupAsset> tableLookupAssets = tables.stream()
				.map(t -> TableLookupAsset.builder()
						.luid(t.getLuid())
						.name(t.getName())
						.fullName(t.getFullName())
						.build())
				.collect(Collectors.toList());

		return DatabaseLookupAsset.builder()
				.connectionName(databaseAssetParams.getConnectionName())
				.luid(dbLuid)
				.tableLookupAssets(tableLookupAssets)
				.build();
	}

	/**
	 * NotFoundException becomes null, which the caller treats as an unfound database; other
	 * exceptions propagate.
	 */
	private IDatabase getDatabase(
			IAuthenticatedUser authenticatedUser,
			DatabaseParams databaseParams) {
		try {
			return m_databaseService.getDatabaseByParam(authenticatedUser, databaseParams);
		} catch (NotFoundException notFoundException) {
			M_LOGGER.info("Cannot find database for database params {}", databaseParams);
			return null;
		}
	}

	private List<ITable> getTables(
			IAuthenticatedUser authenticatedUser,
			List<TableParams> tableParams) {

		return m_databaseService.getTablesByParams(authenticatedUser, tableParams);
	}

	// Looks up the database as the site's service process user, not the calling user
	private IDatabase retrieveDatabaseAsServiceAdmin(DatabaseParams databaseParams, int siteId) {
		IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
		// This runs nested inside the task's own single-site query for the same site.
		return m_singleSiteQueryHandler.makeSingleSiteQuery(
				siteId,
				() -> getDatabase(serviceProcessUser, databaseParams));
	}

	/**
	 * True only if a content search run as the user, filtered on the database's luid, returns an
	 * item with that luid; any exception is logged and yields false, so a failed check hides the
	 * luid instead of failing the request.
	 */
	private boolean isAuthorized(IAuthenticatedUser user, IDatabase database) {
		try {
			FilterParams filterParams = new FilterParams(ImmutableList.of(
					new FilterClause("luid", FilterClause.Operator.EQUALS, String.valueOf(database.getLuid()))));
			// Only the page returned for default PagingParams is inspected.
			PagingParams pagingParams = new PagingParams();

			PageOfItems<IDatabase> pageOfDatabases = m_databaseService.getDatabasesFromContentSearch(
					user, filterParams, Collections.emptyList(), pagingParams);

			// The luid is checked again in memory, so a returned item with another luid does not
			// count.
			Optional<IDatabase> authorizedDatabase = pageOfDatabases.itemsInPage.stream()
					.filter(iDatabase -> iDatabase.getLuid().equals(database.getLuid()))
					.findAny();
			return authorizedDatabase.isPresent();
		} catch (Exception e) {
			M_LOGGER.warn("Exception while authorizing user id = " + user.getUserId()
					+   " on database id = " + database.getId(), e);
			return false;
		}
	}

	/**
	 * A webdata-direct connection with a null source id becomes InvalidParameterException with
	 * UNSUPPORTED_PARAMETERS; otherwise it returns and the caller rethrows the original exception.
	 */
	private void throwOnErrorParam(DatabaseParams databaseParams,
								   Exception cause) {

		if (Objects.isNull(databaseParams)) {
			return;
		}

		if (Objects.nonNull(databaseParams.getConnectionType())
                && databaseParams.getConnectionType().equals("webdata-direct")
                && databaseParams.getSourceId() == null) {
            throw new InvalidParameterException(CommonErrorCode.UNSUPPORTED_PARAMETERS,
					"SourceId = null for webdata-direct databaseParams for site = " + databaseParams.getSiteId(),
					cause);
        }
	}

	/**
	 * An UNRECOGNIZED database type becomes InvalidParameterException; null properties or a null
	 * type return quietly, and the message reports the connection type.
	 */
	private void throwOnErrorParam(DatabaseAssetParams databaseAssetParams,
								   Exception cause) {

		if (Objects.isNull(databaseAssetParams)) {
			return;
		}

		if (Objects.nonNull(databaseAssetParams.getDatabaseAssetTypeProperties())
				&& Objects.nonNull(databaseAssetParams.getDatabaseAssetTypeProperties().getDatabaseType())
				&& databaseAssetParams.getDatabaseAssetTypeProperties().getDatabaseType()
					.equals(DatabaseServiceOuterClass.DatabaseType.UNRECOGNIZED)) {
			throw new InvalidParameterException(CommonErrorCode.UNSUPPORTED_PARAMETERS,
					"Unrecognized database type = " + databaseAssetParams.getConnectionType(),
					cause);
		}
	}

}
