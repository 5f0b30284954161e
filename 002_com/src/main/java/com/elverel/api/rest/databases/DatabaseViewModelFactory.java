/*
 * Turns domain databases, tables and columns into the REST view model, each wrapped in a
 * TsResponse. The list builders first resolve per-item data from maps the caller prepares: an
 * active certification by item id, its certifier by the indicator's user id, the contact by
 * contact id, and the project by item id. They then pass those values to the same private type
 * builders that the single-item responses use, and attach pagination from the page's total count.
 * The type builders add fields only from certain API versions: tags from V3_9, column nullability
 * from V3_12, and the project location from V3_15.
 */
package com.elverel.api.rest.databases;

import com.elverel.api.rest.impl.ViewModelObjectFactory;
import com.elverel.api.rest.util.RestApiContentPermissionMode;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.ColumnListType;
import com.elverel.api.rest.viewmodels.ColumnType;
import com.elverel.api.rest.viewmodels.DatabaseIdListType;
import com.elverel.api.rest.viewmodels.DatabaseIdType;
import com.elverel.api.rest.viewmodels.DatabaseListType;
import com.elverel.api.rest.viewmodels.DatabaseType;
import com.elverel.api.rest.viewmodels.DatabaseTypeType;
import com.elverel.api.rest.viewmodels.LocationType;
import com.elverel.api.rest.viewmodels.ObjectFactory;
import com.elverel.api.rest.viewmodels.SiteType;
import com.elverel.api.rest.viewmodels.TableListType;
import com.elverel.api.rest.viewmodels.TableType;
import com.elverel.api.rest.viewmodels.TagListType;
import com.elverel.api.rest.viewmodels.TagType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.UserType;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.columns.IColumn;
import com.elverel.domain.content.databases.IDatabase;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.tables.ITable;
import com.elverel.domain.dataquality.IDataQualityIndicator;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.NotImplementedException;
import org.springframework.stereotype.Component;

@Component
@SuppressWarnings({"PMD.AvoidDuplicateLiterals", "PMD.GodClass"})
final class DatabaseViewModelFactory {
  // Shared generated factory used to create the response, user and site elements; other elements
  // are built with their constructors directly.
  private static final ObjectFactory OBJECT_FACTORY = new ObjectFactory();

  private DatabaseViewModelFactory() {
  }

  // Builds a single-database response; the caller has already chosen the certification, certifier,
  // contact and project, so this only wraps the result of createDatabaseType.
  static TsResponse createDatabaseResponse(
      final RestApiVersion restApiVersion,
      final IDatabase database,
      final ISite site,
      final Optional<IDataQualityIndicator> certification,
      final Optional<IUser> certifier,
      final IUser contact,
      final IProject project
  ) {
    final DatabaseType databaseModel = createDatabaseType(
        restApiVersion,
        database,
        site,
        certification,
        certifier,
        contact,
        project
    );
    final TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
    responseViewModel.setDatabase(databaseModel);
    return responseViewModel;
  }

  // Maps a domain user to the view model: the id comes from the user's luid and the name from its
  // system user, so the user must have a system user.
  private static UserType createUserType(final IUser user) {
    final UserType userType = OBJECT_FACTORY.createUserType();
    userType.setId(user.getLuid());
    userType.setName(user.getSystemUser().getName());
    return userType;
  }

  // Builds one entry per database in the page, keeping page order, then adds pagination. Example:
  // database id 7 with certifications {7: [inactive A, active B whose user id is 3]} and
  // certifiers {3: u} yields certification B, certifier u, isCertified true and note B's message.
  // If the database has no entry in the certifications map, it gets an empty set, so isCertified
  // is false and no certifier is looked up.
  static TsResponse createDatabasesResponse(
      final RestApiVersion restApiVersion,
      final PageOfItems<IDatabase> databasesPage,
      final ISite site,
      final Map<Integer, Collection<IDataQualityIndicator>> certifications,
      final Map<Integer, IUser> certifiers,
      final Map<Integer, IUser> contacts,
      final PagingParams pagingParams,
      final Map<Integer, IProject> dbIdsToProjectMap
  ) {
    final List<IDatabase> databases = databasesPage.itemsInPage;
    final List<DatabaseType> databaseModels = new ArrayList<>();
    for (final IDatabase database : databases) {
      final Optional<IDataQualityIndicator> certification =
          getAnyActiveIndicator(
              Optional.ofNullable(certifications.get(database.getId()))
                  .orElse(Set.of()));
      final Optional<IUser> certifier = getUser(certification, certifiers);
      // A database with no project entry gets a null project, which only omits the location
      // element.
      final IProject project = dbIdsToProjectMap.get(database.getId());
      databaseModels.add(createDatabaseType(
          restApiVersion,
          database,
          site,
          certification,
          certifier,
          contacts.get(database.getContactId()),
          project));
    }

    final TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
    final DatabaseListType databaseListType = new DatabaseListType();
    databaseListType.getDatabase().addAll(databaseModels);
    responseViewModel.setDatabases(databaseListType);
    // Pagination uses the page's total count, not the number of items built here, so clients can
    // see that more pages exist.
    ViewModelObjectFactory.addPagination(responseViewModel, pagingParams, databasesPage.totalCount);
    return responseViewModel;
  }

  // Same flow as createDatabasesResponse, with one extra per-table embedded flag.
  static TsResponse createTablesResponse(
      final RestApiVersion restApiVersion,
      final PageOfItems<ITable> tablesPage,
      final ISite site,
      final Map<Integer, Collection<IDataQualityIndicator>> certifications,
      final Map<Integer, IUser> certifiers,
      final Map<Integer, IUser> contacts,
      final Map<Integer, Boolean> tableIdToIsEmbedded,
      final PagingParams pagingParams,
      final Map<Integer, IProject> tableIdsToProjectMap
  ) {
    final List<ITable> tables = tablesPage.itemsInPage;
    final List<TableType> tableModels = new ArrayList<>();
    for (final ITable table : tables) {
      final Optional<IDataQualityIndicator> certification =
          getAnyActiveIndicator(
              Optional.ofNullable(certifications.get(table.getId()))
                  .orElse(Set.of()));
      final Optional<IUser> certifier = getUser(certification, certifiers);
      final IProject project = tableIdsToProjectMap.get(table.getId());
      tableModels.add(createTableType(
          restApiVersion,
          table,
          site,
          certification,
          certifier,
          contacts.get(table.getContactId()),
          tableIdToIsEmbedded.get(table.getId()),
          project));
    }

    final TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
    final TableListType tableListType = new TableListType();
    tableListType.getTable().addAll(tableModels);
    responseViewModel.setTables(tableListType);
    ViewModelObjectFactory.addPagination(responseViewModel, pagingParams, tablesPage.totalCount);
    return responseViewModel;
  }

  // Returns an arbitrary active indicator when several are active, and empty when none are active
  // or the collection is empty.
  private static Optional<IDataQualityIndicator> getAnyActiveIndicator(final Collection<IDataQualityIndicator> indicators) {
    return indicators.stream()
        .filter(IDataQualityIndicator::getIsActive)
        .findAny();
  }

  // Returns empty when no indicator is given, when the indicator has no user id, or when that user
  // id is missing from the map.
  private static Optional<IUser> getUser(
      final Optional<IDataQualityIndicator> indicators,
      final Map<Integer, IUser> users) {
    if (indicators.isPresent()
        && indicators.get().getUserId().isPresent()) {
      return Optional.ofNullable(users.get(indicators.get().getUserId().get()));
    }
    return Optional.empty();
  }

  /**
   * Creates a ViewModel for ungrouped databases, using database luids (Ids as strings).
   * @param luids Set of database luids (as strings) that are being ungrouped
   * @return The response view model with each database's luid in a "id" field.
   */
  public TsResponse createUngroupDatabaseResponse(final Set<String> luids) {
    // The response uses the set's iteration order, so the order of ids is not guaranteed to match
    // any input order.
    final TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
    final DatabaseIdListType databaseIdListType = new DatabaseIdListType();
    final List<DatabaseIdType> databaseIdTypes = new ArrayList<>();

    for (final String id : luids) {
      final DatabaseIdType databaseIdType = new DatabaseIdType();
      databaseIdType.setId(id);
      databaseIdTypes.add(databaseIdType);
    }

    databaseIdListType.getDatabase().addAll(databaseIdTypes);
    responseViewModel.setUngroupedDatabases(databaseIdListType);
    return responseViewModel;
  }

  // Unlike the list path, the certification passed here may be inactive; createTableType then
  // reports it as uncertified without a note.
  static TsResponse createTableResponse(
      final RestApiVersion restApiVersion,
      final ITable table, final ISite site,
      final Optional<IDataQualityIndicator> certification,
      final Optional<IUser> certifier,
      final IUser contact,
      final boolean isEmbedded,
      final IProject project) {
    final TableType tableModel = createTableType(
        restApiVersion,
        table,
        site,
        certification,
        certifier,
        contact,
        isEmbedded,
        project);
    final TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
    responseViewModel.setTable(tableModel);
    return responseViewModel;
  }

  // Every column gets the same parent table id, taken from the table argument rather than from the
  // column itself.
  static TsResponse createColumnsResponse(
      final RestApiVersion restApiVersion,
      final List<IColumn> columns, final ITable table, final ISite site) {
    final List<ColumnType> columnModels =
        columns.stream()
            .map(column -> createColumnType(restApiVersion, column, site, table))
            .collect(Collectors.toList());

    final TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
    final ColumnListType columnListType = new ColumnListType();
    columnListType.getColumn().addAll(columnModels);
    responseViewModel.setColumns(columnListType);
    return responseViewModel;
  }

  static TsResponse createColumnResponse(
      final RestApiVersion restApiVersion,
      final IColumn column, final ISite site,
      final ITable table) {
    final ColumnType columnModel = createColumnType(restApiVersion, column, site, table);
    final TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
    responseViewModel.setColumn(columnModel);
    return responseViewModel;
  }

  // Fills the database element: site, identity, certification, certifier, contact, connection
  // details, location, content permission mode, type and tags.
  private static DatabaseType createDatabaseType(
      final RestApiVersion restApiVersion,
      final IDatabase database,
      final ISite site,
      final Optional<IDataQualityIndicator> certification,
      final Optional<IUser> certifier,
      final IUser contact,
      final IProject project) {
    final DatabaseType responseDatabase = new DatabaseType();
    responseDatabase.setSite(createSiteType(site));
    responseDatabase.setId(database.getLuid());
    responseDatabase.setName(database.getName());
    responseDatabase.setConnectionType(database.getConnectionType());
    responseDatabase.setIsEmbedded(database.getIsEmbedded());
    responseDatabase.setDescription(database.getDescription());
    // An inactive or absent certification gives false. The note below is set only for an active
    // one, so an inactive indicator never exposes its message.
    responseDatabase.setIsCertified(certification.map(IDataQualityIndicator::getIsActive).orElse(false));
    certification.filter(IDataQualityIndicator::getIsActive)
        .map(IDataQualityIndicator::getMessage)
        .ifPresent(responseDatabase::setCertificationNote);

    // The certifier is set whenever present, independent of whether the certification is active.
    certifier.ifPresent(c -> responseDatabase.setCertifier(createUserType(c)));

    if (contact != null) {
      responseDatabase.setContact(createUserType(contact));
    }

    responseDatabase.setHostName(database.getHostName());
    responseDatabase.setPort(database.getPort());
    responseDatabase.setFilePath(database.getFilePath());
    responseDatabase.setProvider(database.getProvider());
    responseDatabase.setMimeType(database.getMimeType());
    responseDatabase.setFileId(database.getFileId());
    responseDatabase.setConnectorUrl(database.getConnectorUrl());
    responseDatabase.setRequestUrl(database.getRequestUrl());
    responseDatabase.setFileExtension(database.getFileExtension());

    // The location is added only for V3_15 or later and only with a project, so older clients
    // never see the element.
    if (restApiVersion.isEqualToOrAfter(RestApiVersion.V3_15) && project != null) {
      responseDatabase.setLocation(createLocationType(project));
    }

    // Controlled permissions map to the locked-to-database mode; every other database is reported
    // as managed by owner.
    if (database.isControlledPermissionsEnabled()) {
      responseDatabase.setContentPermissions(
          RestApiContentPermissionMode.LOCKED_TO_DATABASE.getName());
    } else {
      responseDatabase.setContentPermissions(
          RestApiContentPermissionMode.MANAGED_BY_OWNER.getName());
    }

    final DatabaseTypeType type;
    // Only these four domain kinds are mapped. Any other kind throws NotImplementedException, and
    // in a list response that one database aborts the whole page.
    switch (database.getDbType()) {
      case DatabaseServer:
        type = DatabaseTypeType.DATABASE_SERVER;
        break;
      case File:
        type = DatabaseTypeType.FILE;
        break;
      case WebDataConnector:
        type = DatabaseTypeType.WEB_DATA_CONNECTOR;
        break;
      case CloudFile:
        type = DatabaseTypeType.CLOUD_FILE;
        break;
      default:
        throw new NotImplementedException("Unsupported database type: " + database.getDbType() + ".");
    }
    responseDatabase.setType(type);

    // Tags appear only from V3_9. For example, a V3_12 request gets tags but, below V3_15, still
    // no location.
    if (restApiVersion.isEqualToOrAfter(RestApiVersion.V3_9)) {
      responseDatabase.setTags(createTagListType(database.getTags()));
    }

    return responseDatabase;
  }

  // Mirrors createDatabaseType for tables. The embedded flag comes from the caller instead of the
  // domain object, and there are no connection, permission or type fields.
  @SuppressWarnings("PMD.ExcessiveParameterList")
  private static TableType createTableType(
      final RestApiVersion restApiVersion,
      final ITable table,
      final ISite site,
      final Optional<IDataQualityIndicator> certification,
      final Optional<IUser> certifier,
      final IUser contact,
      final boolean isEmbedded,
      final IProject project) {
    final TableType tableModel = new TableType();
    tableModel.setSite(createSiteType(site));
    tableModel.setId(table.getLuid());
    tableModel.setName(table.getName());
    tableModel.setDescription(table.getDescription());
    tableModel.setIsEmbedded(isEmbedded);
    tableModel.setSchema(table.getSchema());
    // Same certification rule as for databases: an inactive or absent indicator gives false and no
    // note.
    tableModel.setIsCertified(certification.map(IDataQualityIndicator::getIsActive).orElse(false));
    certification.filter(IDataQualityIndicator::getIsActive)
        .map(IDataQualityIndicator::getMessage)
        .ifPresent(tableModel::setCertificationNote);

    certifier.ifPresent(c -> tableModel.setCertifier(createUserType(c)));

    if (contact != null) {
      tableModel.setContact(createUserType(contact));
    }

    // Tags are gated at V3_9 and location at V3_15; a request between those versions gets tags
    // only.
    if (restApiVersion.isEqualToOrAfter(RestApiVersion.V3_9)) {
      tableModel.setTags(createTagListType(table.getTags()));
    }

    if (restApiVersion.isEqualToOrAfter(RestApiVersion.V3_15) && project != null) {
      tableModel.setLocation(createLocationType(project));
    }

    return tableModel;
  }

  private static ColumnType createColumnType(
      final RestApiVersion restApiVersion, final IColumn column, final ISite site,
      final ITable table) {
    final ColumnType columnType = new ColumnType();
    columnType.setSite(createSiteType(site));
    columnType.setId(column.getLuid());
    columnType.setName(column.getName());
    columnType.setDescription(column.getDescription());
    columnType.setRemoteType(column.getRemoteType());
    // The parent id is the luid of the table passed in, so callers must pass the table that owns
    // the column.
    columnType.setParentTableId(table.getLuid());

    if (restApiVersion.isEqualToOrAfter(RestApiVersion.V3_9)) {
      columnType.setTags(createTagListType(column.getTags()));
    }

    // Nullability is exposed only from V3_12, so V3_9 to V3_11 responses carry tags but no
    // nullable attribute.
    if (restApiVersion.isEqualToOrAfter(RestApiVersion.V3_12)) {
      columnType.setNullable(column.isNullable());
    }
    return columnType;
  }

  // A null tag collection still yields an empty tag list element; it is never omitted once the
  // version allows tags.
  private static TagListType createTagListType(final Collection<String> tags) {
    final TagListType tagListType = new TagListType();
    if (tags != null) {
      tagListType.getTag().addAll(tags.stream().map(DatabaseViewModelFactory::createTagType)
          .collect(Collectors.toList()));
    }
    return tagListType;
  }

  // Wraps one tag string as the label of a tag element.
  private static TagType createTagType(final String tag) {
    final TagType tagType = new TagType();
    tagType.setLabel(tag);
    return tagType;
  }

  // Only the site's luid is copied; no other site fields are exposed here.
  private static SiteType createSiteType(final ISite site) {
    final SiteType siteType = OBJECT_FACTORY.createSiteType();
    siteType.setId(site.getLuid());
    return siteType;
  }

  // Builds a location that points at the project by luid. Its type is the project content type's
  // string form, since only projects are used as locations here.
  private static LocationType createLocationType(final IProject project) {
    final LocationType locationType = new LocationType();
    locationType.setId(project.getLuid());
    locationType.setType(ContentType.PROJECT.toString());
    return locationType;
  }
}
