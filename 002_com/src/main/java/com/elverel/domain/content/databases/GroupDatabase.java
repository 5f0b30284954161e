/*
 * Merges several database assets on the user's site into one new grouped database, and reverses
 * that merge. Grouping loads and validates the chosen databases, then builds a grouped database
 * from the primary's parameters. It groups their tables, copies the primary's permissions, data
 * quality indicators and tags, and tombstones every chosen database with the grouped one as its
 * parent. Ungrouping finds the children by parent id, detaches them, can copy the grouped
 * database's metadata back onto them, ungroups the tables and deletes the grouped database. Both
 * public methods run the same feature flag, cataloging and admin checks first and send
 * notifications only after the work returns without throwing.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.databases.dao.IDatabaseAssetDao;
import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.content.databases.exceptions.errorcodes.DatabaseErrorCode;
import com.elverel.domain.content.databases.group.GroupDatabasesInputValidation;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.dataquality.IDataQualityIndicator;
import com.elverel.domain.dataquality.IDataQualityService;
import com.elverel.domain.exceptions.DatabaseException;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Service which group a database
 */
@Component
public class GroupDatabase {
	private final Logger m_logger = LoggerFactory.getLogger(GroupDatabase.class) ;
	private final GroupDatabaseTables m_groupDatabaseTables;
	private final IDatabaseAssetDao m_databaseDao;
	private final GroupDatabasesInputValidation m_groupInputValidation;
	private final GroupDatabasesHelper m_groupDatabasesHelper;
	private final DatabaseServiceHelper m_databaseServiceHelper;
	private final IAuthorizationService m_authorizationService;
	private final ISiteService m_siteService;
	private final ITagService m_tagService;
	private final PermissionsCopier m_permissionsCopier;
	private final GroupDatabaseNotificationSender m_groupDatabaseNotificationSender;
	private final DatabaseAndTableConnectionCreator m_databaseAndTableConnectionCreator;

	@Autowired
	@Lazy
	private IDataQualityService m_dataQualityService;

	public GroupDatabase(GroupDatabaseTables groupDatabaseTables, IDatabaseAssetDao databaseDao, GroupDatabasesInputValidation
			groupInputValidation, GroupDatabasesHelper groupDatabasesHelper, DatabaseServiceHelper databaseServiceHelper,
			 IAuthorizationService authorizationService, ITagService tagService, ISiteService siteService,
			 PermissionsCopier permissionsCopier, GroupDatabaseNotificationSender groupDatabaseNotificationSender,
			 DatabaseAndTableConnectionCreator databaseAndTableConnectionCreator) {
		m_groupDatabaseTables = groupDatabaseTables;
		m_databaseDao = databaseDao;
		m_groupInputValidation = groupInputValidation;
		m_groupDatabasesHelper = groupDatabasesHelper;
		m_databaseServiceHelper = databaseServiceHelper;
		m_authorizationService = authorizationService;
		m_tagService = tagService;
		m_siteService = siteService;
		m_permissionsCopier = permissionsCopier;
		m_groupDatabaseNotificationSender = groupDatabaseNotificationSender;
		m_databaseAndTableConnectionCreator = databaseAndTableConnectionCreator;
	}

	/**
	 * Returns the grouped database wrapped in a DatabaseImpl. If any check or grouping step
	 * throws, no notification is sent.
	 */
	public IDatabase groupDatabases(DatabaseService databaseService, IAuthenticatedUser user, Set<String> secondaryDatabaseLuids,
			String primaryDatabaseLuid) {
		m_groupDatabasesHelper.checkExternalContentFeatureFlag();
		m_groupDatabasesHelper.checkGroupDatabaseFeatureFlag();
		m_groupDatabasesHelper.checkCatalogingEnabled(user);
		m_groupDatabasesHelper.checkIsAdmin(user);
		ISite site = m_siteService.getSite(user);
		String siteLuid = site.getLuid();
		m_logger.info(String.format("Grouping database asset = %s, site luid = %s",primaryDatabaseLuid, siteLuid));
		GroupDatabaseResult groupDatabaseHelperResult = groupDatabasesHelper(databaseService, user, secondaryDatabaseLuids,
				primaryDatabaseLuid);
		m_logger.info(String.format("Done grouping database asset primary = %s, site luid = %s",primaryDatabaseLuid,
				siteLuid));
		m_groupDatabaseNotificationSender.sendGroupNotifications(user,primaryDatabaseLuid, groupDatabaseHelperResult, siteLuid);
		return new DatabaseImpl(groupDatabaseHelperResult.getGroupedDatabase(), null);

	}

	/**
	 * The luid set holds every database to group, the primary included; the primary is picked out
	 * of it by luid.
	 */
	private GroupDatabaseResult groupDatabasesHelper(DatabaseService databaseService, IAuthenticatedUser user,
													 Set<String> secondaryDatabaseLuids, String primaryDatabaseLuid) {
		// Each luid is looked up on the user's site, and an unknown luid throws before anything is
		// created or changed.
		Set<DatabaseAsset> databases = secondaryDatabaseLuids.stream().map(luid-> {
			DatabaseAsset databaseAsset = m_databaseDao.findByLuid(user.getSiteId(), luid);
			m_groupDatabasesHelper.throwNotFoundIfNull(databaseAsset, ContentType.DATABASE, luid);
			return databaseAsset;
		}).collect(Collectors.toSet());

		Set<IDatabase> immutableDatabases = databases.stream().map(database-> new DatabaseImpl(database, null)).collect(Collectors.toSet());

		// Validation runs on read-only DatabaseImpl wrappers, before any write.
		m_groupInputValidation.validate(immutableDatabases);

		// The primary luid must be in the luid set; otherwise Optional.get throws
		// NoSuchElementException.
		DatabaseAsset primaryDatabase = databases.stream().filter(database-> database.getLuid().equals(primaryDatabaseLuid)).findFirst().get();
		// The secondaries are every loaded database except the primary: for luids {a, b, c} with
		// primary b, they are {a, c}.
		Collection<DatabaseAsset> secondaryDatabases = databases.stream().filter(database-> !database.getLuid()
				.equals(primaryDatabaseLuid)).collect(Collectors.toSet());

		DatabaseParams databaseParams = DatabaseParams.fromDatabase(new DatabaseImpl(primaryDatabase, null), true);
		// The grouped database starts from a copy of the primary's parameters, but with controlled
		// permissions switched off.
		databaseParams = DatabaseParams.Builder.fromDatabaseParams(databaseParams).setIsControlledPermissionsEnabled(false).build();

		logDebug("Creating grouped database");
		DatabaseAsset groupDatabase = databaseService.createDatabaseAssetIfNotExists(databaseParams, true);

		logDebug("Creating grouped tables of database = " + groupDatabase.getLuid());
		// Tables of the primary and the secondaries are grouped under the new database's id, so
		// the database must exist first.
		GroupTableResults groupTableResults = m_groupDatabaseTables.groupDatabaseTables(
				databaseService, user, primaryDatabase, secondaryDatabases, groupDatabase.getId());

		logDebug("Creating grouped database permission " + groupDatabase.getLuid());
		// Permissions, like indicators and tags below, come from the primary only; secondaries
		// contribute nothing.
		m_permissionsCopier.copyDatabasePermissions(user, groupDatabase.getId(), primaryDatabase.getId());

		logDebug("Copying dqws to group grouped database = " + groupDatabase.getLuid() +
				" from primaryDatabase = " + primaryDatabase.getLuid());
		copyDataQualityIndicators(user, groupDatabase.getId(), primaryDatabase.getId());

		logDebug("Copying tags to group grouped database = " + groupDatabase.getLuid() +
				" from primaryDatabase = " + primaryDatabase.getLuid());
		copyTags(user, Arrays.asList(groupDatabase.getId()), primaryDatabase.getId());

		// The full luid set is passed, so the primary is tombstoned and pointed at the grouped
		// database as well as the secondaries.
		tombstoneUngroupedDatabases(databaseService, user, groupDatabase.getId(), secondaryDatabaseLuids);

		logDebug("Done grouping database = " + groupDatabase.getLuid() +
				" from primaryDatabase = " + primaryDatabase.getLuid());

		return new GroupDatabaseResult(groupDatabase, databases, groupTableResults);
	}

	/**
	 * One update params object carries the tombstone flag and grouped parent id and is reused for
	 * every luid, with true and false as the two flags of updateDatabase.
	 */
	private void tombstoneUngroupedDatabases(DatabaseService databaseService, IAuthenticatedUser user,
											 int groupedDatabaseId, Collection<String> ungroupedDatabaseLuids) {
		DatabaseUpdateParams updateParams = new DatabaseUpdateParams();
		updateParams.setIsTombstoned(true);
		updateParams.setGroupedParentId(groupedDatabaseId);
		for (String databaseLuid : ungroupedDatabaseLuids) {
			IDatabase database = databaseService.updateDatabase(user, databaseLuid, updateParams,true, false);
		}
	}

	/**
	 * Reads the source's indicators in every category and adds each to the destination by name,
	 * active flag, message and severity. Existing destination indicators are left alone, so
	 * callers that need a clean copy delete first.
	 */
	private void copyDataQualityIndicators(IAuthenticatedUser user, int destinationDatabaseId, int sourceDatabaseId) {
		ContentType databaseType = ContentType.DATABASE;
		Collection<IDataQualityIndicator> dataQualityIndicators = m_dataQualityService.getDataQualityIndicators(user, databaseType,
				sourceDatabaseId, Set.of(IDataQualityIndicator.IndicatorCategory.values()));
		for (IDataQualityIndicator dataQualityIndicator : dataQualityIndicators) {
			m_dataQualityService.addDataQualityIndicator(user, databaseType, destinationDatabaseId, dataQualityIndicator.getIndicatorName(),
					dataQualityIndicator.getIsActive(), dataQualityIndicator.getMessage(), dataQualityIndicator.getIsSevere());
		}
	}

	/**
	 * Deletion goes through the site's service process user, not the caller, and targets only the
	 * one given database id.
	 */
	private void deleteDataQualityIndicatorsFromUngroupedDatabases(IAuthenticatedUser user, int destinationDatabaseId) {
		IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
		m_dataQualityService.deleteDataQualityIndicatorsForDeletedContents(serviceProcessUser, ContentType.DATABASE,
				Set.of(destinationDatabaseId));
	}

	/**
	 * The tag map is keyed by content id; get returns null when the source has no tags, and
	 * CollectionUtils.isEmpty treats null like empty, so no add call is made.
	 */
	private void copyTags(IAuthenticatedUser user, List<Integer> destinationDatabaseIds, int sourceDatabaseId) {
		List<Integer> databaseId = Arrays.asList(sourceDatabaseId);
		Set<String> tags = m_tagService.getTagsForContent(databaseId, ContentType.DATABASE).get(sourceDatabaseId);
		if (!CollectionUtils.isEmpty(tags)) {
			m_tagService.addTagsForContents(user, destinationDatabaseIds, tags, ContentType.DATABASE);
		}
	}

	/**
	 * Returns the luids of the databases that were children of the grouped database.
	 */
	public Set<String> ungroupDatabase(DatabaseService databaseService, IAuthenticatedUser user, String groupedDatabaseLuid,
									   boolean copyMetadata) {
		m_groupDatabasesHelper.checkExternalContentFeatureFlag();
		m_groupDatabasesHelper.checkGroupDatabaseFeatureFlag();
		m_groupDatabasesHelper.checkCatalogingEnabled(user);
		m_groupDatabasesHelper.checkIsAdmin(user);
		ISite site = m_siteService.getSite(user);
		String siteLuid = site.getLuid();
		m_logger.info(String.format("Ungrouping grouped database luid = %s, site luid = %s)", groupedDatabaseLuid, siteLuid));
		UngroupDatabaseResult ungroupDatabaseHelperResult = ungroupDatabaseHelper(databaseService, user, groupedDatabaseLuid,
				copyMetadata);
		m_logger.info(String.format("Done Ungrouping grouped database luid = %s, site luid = %s", groupedDatabaseLuid, siteLuid));
		m_groupDatabaseNotificationSender.sendUngroupNotifications(user, groupedDatabaseLuid, ungroupDatabaseHelperResult, siteLuid);
		Set<DatabaseAsset> ungroupedDatabaseAssets =  ungroupDatabaseHelperResult.getUngroupedDatabases();
		return ungroupedDatabaseAssets.stream().map(DatabaseAsset::getLuid).collect(Collectors.toSet());
	}

	private UngroupDatabaseResult ungroupDatabaseHelper(DatabaseService databaseService, IAuthenticatedUser user, String groupedDatabaseLuid,
													  boolean copyMetadata) {
		int siteId = user.getSiteId();
		DatabaseAsset groupedDatabaseAsset = m_databaseDao.findByLuid(siteId, groupedDatabaseLuid);
		m_groupDatabasesHelper.throwNotFoundIfNull(groupedDatabaseAsset, ContentType.DATABASE, groupedDatabaseLuid);
		int groupedDatabaseId = groupedDatabaseAsset.getId();

		// Only a database marked as a grouped parent can be ungrouped; any other raises
		// UNGROUP_DATABASE_IS_NOT_GROUPED.
		if (!groupedDatabaseAsset.getIsGroupedParent()) {
			throw new DatabaseException(DatabaseErrorCode.UNGROUP_DATABASE_IS_NOT_GROUPED, String.format("Unable to ungroup " +
					"database %s. The database was not grouped.",groupedDatabaseLuid));
		}

		// Children are found by parent id, so they must be loaded before the grouped database is
		// deleted below.
		Set<DatabaseAsset> ungroupedDatabases = new HashSet<>(m_databaseDao.findByParentId(siteId, groupedDatabaseId));

		// Without copyMetadata the params are empty apart from the tombstone flag; with it they
		// hold the grouped database's metadata. Either way one object is shared by all children.
		DatabaseUpdateParams updateParams = new DatabaseUpdateParams();
		if (copyMetadata) {
			updateParams = m_groupDatabasesHelper.readDatabaseMetadata(user, groupedDatabaseAsset);
		}
		updateParams.setIsTombstoned(false);

		for (DatabaseAsset ungroupedDatabase : ungroupedDatabases) {
			logDebug("Ungrouping database = " + ungroupedDatabase.getLuid());
			// The parent link is cleared for every child, whether or not metadata is copied.
			databaseService.setDatabaseParentId(user, ungroupedDatabase,null);
			if (copyMetadata) {
				databaseService.setDatabaseIsTombstonedOnEntity(user, ungroupedDatabase,false);

				logDebug("Ungrouping copying dqws database = " + ungroupedDatabase.getLuid());
				// The child's indicators are deleted before the grouped ones are copied in, so
				// none kept from before grouping sit beside the copies.
				deleteDataQualityIndicatorsFromUngroupedDatabases(user, ungroupedDatabase.getId());
				copyDataQualityIndicators(user, ungroupedDatabase.getId(), groupedDatabaseId);

				logDebug("Ungrouping copying perimisions database = " + ungroupedDatabase.getLuid());
				m_permissionsCopier.copyDatabasePermissions(user, ungroupedDatabase.getId(), groupedDatabaseId);
			}
			// The last argument is the child's tombstone flag as read from the entity at this
			// point, after any change made just above.
			IDatabase database = databaseService.updateDatabase(user, ungroupedDatabase.getLuid(), updateParams,true,
					ungroupedDatabase.getIsTombstoned());
		}

		logDebug("Ungrouping database tables of grouped = " + groupedDatabaseAsset.getLuid());
		// The grouped database and its tables are loaded once and reused for ungrouping tables and
		// for the final delete.
		DatabaseAndTableConnection groupedDatabaseAndTable = m_databaseAndTableConnectionCreator.create(user, groupedDatabaseAsset,
				true);
		GroupDatabaseTables.UngroupResult ungroupResult =
				m_groupDatabaseTables.ungroupDatabaseTables(databaseService, user, groupedDatabaseAndTable, ungroupedDatabases,
				copyMetadata);
		logDebug("Ungrouping done for database tables df grouped = " + groupedDatabaseAsset.getLuid());

		Set<Integer> databaseIds = ungroupedDatabases.stream().map(d -> d.getId()).collect(Collectors.toSet());

		if (copyMetadata) {
			// Tags are copied before deleteDatabase, which removes the grouped database's tagging.
			copyTags(user, new ArrayList<>(databaseIds), groupedDatabaseAsset.getId());
		}
		logDebug("Deleting grouped database = " + groupedDatabaseAsset.getLuid());
		// Deletion comes last because the steps above read the grouped database's metadata,
		// indicators, permissions and tags.
		deleteDatabase(user, groupedDatabaseAndTable);

		return new UngroupDatabaseResult(new HashSet<>(ungroupedDatabases), ungroupResult.getUngroupTableResults(),
				groupedDatabaseAsset, ungroupResult.getGroupedDatabaseTableSources());
	}

	/**
	 * Order matters: tables are prepared first, then the database's permissions and tagging are
	 * removed, and only then is the row deleted by id and site.
	 */
	private void deleteDatabase(IAuthenticatedUser user, DatabaseAndTableConnection groupedDatabaseAndTable) {
		m_groupDatabaseTables.prepareForDeleteTables(user, groupedDatabaseAndTable);
		// delete database
		int databaseId = groupedDatabaseAndTable.getDatabase().getId();
		int siteId = groupedDatabaseAndTable.getDatabase().getSiteId();
		prepareForDeleteDatabase(user, databaseId);
		m_databaseDao.deleteById(databaseId, siteId);
	}

	/**
	 * Removes the union of all tags from every id: if id 1 has {x} and id 2 has {y}, both {x, y}
	 * are removed from ids 1 and 2.
	 */
	private void removeTags(IAuthenticatedUser user, Set<Integer> ids) {
		Map<Integer, Set<String>> tagsById = m_tagService.getTagsForContent(ids, ContentType.DATABASE);
		Set<String> allTags = new HashSet<>();
		for (Set<String> tags : tagsById.values()) {
			allTags.addAll(tags);
		}
		m_tagService.removeTagsForContents(user, ids, allTags, ContentType.DATABASE);
	}

	/**
	 * Permissions are deleted as the site's service process user, with the site taken from the
	 * calling user.
	 */
	private void prepareForDeleteDatabase(IAuthenticatedUser user, int databaseId) {
		int siteId = user.getSiteId();
		IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
		m_logger.info("Prepare delete database " + databaseId);
		m_authorizationService.deletePermissionsForContent(svcProcessUser, AuthorizableType.DATABASE, databaseId);
		m_tagService.removeTaggingByContent(databaseId, ContentType.DATABASE);
	}

	/**
	 * Call sites build the message by concatenation, so the string is built even when debug
	 * logging is off.
	 */
	private void logDebug(String debugString) {
		m_logger.debug(debugString);
	}


}
