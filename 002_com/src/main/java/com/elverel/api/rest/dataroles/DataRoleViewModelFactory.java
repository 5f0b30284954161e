/*
 * Translates between the Data Roles REST view models and the domain model in both directions.
 * Outbound, the public create methods wrap domain data roles, value matches, value concept lists,
 * counts and indexing status in a TsResponse, passing through private helpers that build field
 * concepts, names, characteristics, values and signatures and turn dates into formatted strings.
 * Inbound, the convert methods turn a posted DataRoleType or DistinctValueListType into domain
 * request params and parse time strings back into dates. View nodes come from one shared
 * ObjectFactory, and the class holds no other state, so the public methods can be called in any
 * order.
 */
package com.elverel.api.rest.dataroles;

import com.elverel.api.rest.impl.RestApiProjectAdapter;
import com.elverel.api.rest.impl.RestApiUserAdapter;
import com.elverel.api.rest.util.PropertiesMapper;
import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiResourceType;
import com.elverel.api.rest.util.RestApiSupportedFields;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.DataRoleType;
import com.elverel.api.rest.viewmodels.DataSourceValueStoreType;
import com.elverel.api.rest.viewmodels.DataTypeType;
import com.elverel.api.rest.viewmodels.DistinctValueListType;
import com.elverel.api.rest.viewmodels.DistinctValueType;
import com.elverel.api.rest.viewmodels.FieldConceptType;
import com.elverel.api.rest.viewmodels.FieldRoleType;
import com.elverel.api.rest.viewmodels.IndexingStatusType;
import com.elverel.api.rest.viewmodels.ListDataRolesType;
import com.elverel.api.rest.viewmodels.ListValueConceptsType;
import com.elverel.api.rest.viewmodels.MatchValuesResultType;
import com.elverel.api.rest.viewmodels.NameCharacteristicsType;
import com.elverel.api.rest.viewmodels.NameType;
import com.elverel.api.rest.viewmodels.ObjectFactory;
import com.elverel.api.rest.viewmodels.ProjectType;
import com.elverel.api.rest.viewmodels.SemanticsValueType;
import com.elverel.api.rest.viewmodels.SiteType;
import com.elverel.api.rest.viewmodels.TextPatternType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.UserType;
import com.elverel.api.rest.viewmodels.ValueCharacteristicsType;
import com.elverel.api.rest.viewmodels.ValueConceptCountType;
import com.elverel.api.rest.viewmodels.ValueConceptSignature;
import com.elverel.api.rest.viewmodels.ValueConceptType;
import com.elverel.api.rest.viewmodels.ValueMatchType;
import com.elverel.api.rest.viewmodels.ValueSourceType;
import com.elverel.domain.content.dataroles.IDataRole;
import com.elverel.domain.content.dataroles.model.CreateOrUpdateDataRoleParams;
import com.elverel.domain.content.dataroles.model.DataType;
import com.elverel.domain.content.dataroles.model.DistinctValue;
import com.elverel.domain.content.dataroles.model.FieldConcept;
import com.elverel.domain.content.dataroles.model.FieldRole;
import com.elverel.domain.content.dataroles.model.IndexingStatusResponseModel;
import com.elverel.domain.content.dataroles.model.ListDataRolesResponseModel;
import com.elverel.domain.content.dataroles.model.ListValueConceptsResponseModel;
import com.elverel.domain.content.dataroles.model.MatchValuesRequestParams;
import com.elverel.domain.content.dataroles.model.MatchValuesResponse;
import com.elverel.domain.content.dataroles.model.Name;
import com.elverel.domain.content.dataroles.model.NameCharacteristics;
import com.elverel.domain.content.dataroles.model.TextPattern;
import com.elverel.domain.content.dataroles.model.Value;
import com.elverel.domain.content.dataroles.model.ValueConcept;
import com.elverel.domain.content.dataroles.model.ValueConceptsSignature;
import com.elverel.domain.content.dataroles.model.ValueMatch;
import com.elverel.domain.content.dataroles.model.ValueSource;
import com.elverel.domain.content.dataroles.model.ValuesCharacteristics;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.util.IUrlBuilder;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Create domain objects and/or request models from (and to) Data Roles view models */
final class DataRoleViewModelFactory {
  /**
   * One factory serves every view node built here; it is static because all methods are static and
   * the constructor is private.
   */
  private static final ObjectFactory OBJECT_FACTORY = new ObjectFactory();

  private DataRoleViewModelFactory() {
    // private constructor to prevent external instantiation
  }

  /**
   * Creates a view model representing a data role
   *
   * @param dataRole       The domain object for the data role
   * @param project        The project that the data role belongs to
   * @param owner          The owner of the data role
   * @param site           The site that the data role belongs to
   * @param datasourceLuid The datasource that the data role is associated with
   * @return IDataRole's view model
   */
  public static TsResponse createDataRoleResponse(final IDataRole dataRole,
                                                  final IProject project,
                                                  final IUser owner,
                                                  final ISite site,
                                                  final String datasourceLuid,
                                                  final RestApiVersion restApiVersion,
                                                  final String url) {
    // Only the data role is checked here. A null owner just leaves out the owner node, but site
    // must be non-null because createDataRoleType reads its LUID.
    if (dataRole == null) {
      throw new IllegalArgumentException("data role can't be null");
    }

    TsResponse result = OBJECT_FACTORY.createTsResponse();

    // Passing null for the fields list makes createDataRoleType fall back to the default Semantics
    // fields for this API version, so a single-role response always embeds the default project and
    // owner fields.
    result.setDataRole(createDataRoleType(dataRole,
                                          project,
                                          owner,
                                          site,
                                          datasourceLuid,
                                          null,
                                          restApiVersion,
                                          url));

    return result;
  }

  /**
   * Convert a DataRoleType view model to CreateDataRoleParams
   *
   * @param dataRoleNode The data role view model object
   * @param projectId    The project ID to which the data role belongs
   * @param datasourceId The datasource ID for which the data role is defined
   * @return The created data role request model
   * @throws Exception If the conversion fails
   */
  public static CreateOrUpdateDataRoleParams convertDataRoleToCreateDataRoleParams(
      final DataRoleType dataRoleNode, final int projectId, final Integer datasourceId)
      throws Exception {
    // The field concept is required as well, since convertFromFieldConceptType rejects a missing
    // one.
    if (dataRoleNode == null) {
      throw new IllegalArgumentException("data role can't be null");
    }

    // Any datasource ID string in the view's value store is not used: the domain value source gets
    // the integer datasourceId argument, so the caller must resolve it beforehand
    // (getDatasourceLuidFromDataRoleType reads that string from the same node).
    return new CreateOrUpdateDataRoleParams(projectId, dataRoleNode.getName(),
                                            dataRoleNode.getDescription(),
                                            convertFromFieldConceptType(dataRoleNode.getFieldConcept(),
                                                                        datasourceId));
  }

  /**
   * Create a view model for list of data roles
   *
   * @param model                  The list data roles response model
   * @param dataRoleIdToProject    Projects corresponding to each data role
   * @param ownerIdToOwner         Owners of data roles corresponding to each data role
   * @param site                   Site of the data role. All data roles originate from the same site
   * @param datasourceIdToDatasource Map of data sources to datasource id
   * @param fieldsList The list of optional fields to be used
   * @param restApiVersion The API version to be used
   * @param urlBuilder The URL builder to be used
   * @return The full view model for list of data roles
   */
  public static TsResponse createListDataRolesResponse(final ListDataRolesResponseModel model,
                                                       final Map<Integer, IProject> dataRoleIdToProject,
                                                       final Map<Integer, IUser> ownerIdToOwner,
                                                       final ISite site,
                                                       final Map<Integer, IDatasource> datasourceIdToDatasource,
                                                       final RestApiFieldsList fieldsList,
                                                       final RestApiVersion restApiVersion,
                                                       final IUrlBuilder urlBuilder) {
    if (model == null) {
      throw new IllegalArgumentException("data roles can't be null");
    }

    TsResponse result = OBJECT_FACTORY.createTsResponse();

    ListDataRolesType node = OBJECT_FACTORY.createListDataRolesType();
    // Each data role is looked up in three maps: projects by data role id, owners by owner id and
    // datasources by the field concept's datasource id. A missing project or owner yields null and
    // is handled downstream, but a data role whose field concept names a datasource id needs an
    // entry in datasourceIdToDatasource, because getLuid is called on the lookup result.
    for (IDataRole dr : model.getDataRoles()) {
      IProject project = dataRoleIdToProject.get(dr.getId());
      IUser owner = ownerIdToOwner.get(dr.getOwnerId());
      // Empty rather than null when the data role has no datasource, so a value store, if present,
      // is written with an empty datasource ID.
      String datasourceLuid = "";
      // The link is built for each data role from the site and its id, and createDataRoleType sets
      // it only when non-empty.
      String webPageUrl = urlBuilder.createAbsoluteDataRoleUrl(site, dr.getId());
      Integer datasourceId = getDatasourceIdFromDataRole(dr);

      if (datasourceId != null) {
        datasourceLuid = datasourceIdToDatasource.get(datasourceId).getLuid();
      }

      node.getDataRoles().add(createDataRoleType(dr, project, owner, site, datasourceLuid,
                                                 fieldsList, restApiVersion, webPageUrl));
    }
    // The paging token is copied unchanged, null included.
    node.setNextPageToken(model.getNextPageToken());

    result.setListDataRoles(node);

    return result;
  }

  public static String getDatasourceLuidFromDataRoleType(DataRoleType node) {
    // Walks node, field concept, value source and value store in order and stops at the first
    // null, so a missing level at any depth yields null instead of an exception. The string
    // returned is the one createValueSource writes as datasourceID.
    if (node != null
        && node.getFieldConcept() != null
        && node.getFieldConcept().getValueSource() != null
        && node.getFieldConcept().getValueSource().getDatasourceValueStore() != null
        && node.getFieldConcept().getValueSource().getDatasourceValueStore().getDatasourceID()
           != null) {
      return node.getFieldConcept().getValueSource().getDatasourceValueStore().getDatasourceID();
    }

    return null;
  }

  public static Integer getDatasourceIdFromDataRole(IDataRole dataRole) {
    // Returns null both when the data role has no field concept and when the field concept carries
    // no datasource id; createListDataRolesResponse treats either case as having no datasource.
    if (dataRole.getFieldConcept() != null) {
      return dataRole.getFieldConcept().getDatasourceId();
    } else {
      return null;
    }
  }

  /**
   * Convert the match values request to domain
   *
   * @param distinctValues    Value view model object
   * @param fieldConceptKey   The fieldConceptKey
   * @param includeValueConcepts Should the value concepts be included in the response
   * @param includeSignature Should the signature be included in the response
   * @param valueMatchResponseSet Value match response set used to paginate match values
   * @return The created match values request model
   * @throws Exception If the conversion fails
   */
  public static MatchValuesRequestParams convertToMatchValueRequestModel(
      final DistinctValueListType distinctValues, final String fieldConceptKey,
      final boolean includeValueMatches, final boolean includeValueConcepts,
      final boolean includeSignature, final String valueMatchResponseSet) throws Exception {
    // The distinct values are converted first, so a null list or a time value that won't parse
    // fails before the params are built; the other arguments pass through unchanged.
    return new MatchValuesRequestParams(convertFromDistinctValueList(distinctValues),
                                        fieldConceptKey, includeValueMatches, includeValueConcepts,
                                        includeSignature, valueMatchResponseSet);
  }

  /**
   * Create a matching value response view model
   *
   * @param responseModel The match value response model from domain
   * @return The full view model for the value matches
   */
  public static TsResponse createMatchValuesResponse(MatchValuesResponse responseModel) {
    // There is no null check, so responseModel and its match list must be non-null. Matches are
    // converted in order, so the view list keeps the domain order.
    TsResponse response = OBJECT_FACTORY.createTsResponse();
    MatchValuesResultType node = OBJECT_FACTORY.createMatchValuesResultType();
    node.setAverageMatchWeight(responseModel.getAverageMatchWeight());
    for (ValueMatch match : responseModel.getMatches()) {
      node.getValueMatches().add(createValueMatch(match));
    }
    node.setMatchResponseSet(responseModel.getMatchResponseSet());
    response.setValueMatches(node);
    return response;
  }

  public static TsResponse createCountValueConceptsResponse(long count) {
    TsResponse result = OBJECT_FACTORY.createTsResponse();
    // The count is copied unchanged; a zero count still produces a count node.
    ValueConceptCountType countType = OBJECT_FACTORY.createValueConceptCountType();
    countType.setCount(count);
    result.setValueConceptCount(countType);
    return result;
  }

  /**
   * Create a view model for list of value concepts
   *
   * @param valueConceptsModel list value concepts response model
   * @return The full view model for list of value concepts
   */
  public static TsResponse createListValueConceptsResponse(
      final ListValueConceptsResponseModel valueConceptsModel) {
    if (valueConceptsModel == null) {
      throw new IllegalArgumentException("value concepts can't be null");
    }

    TsResponse result = OBJECT_FACTORY.createTsResponse();

    ListValueConceptsType nodes = OBJECT_FACTORY.createListValueConceptsType();
    // Value concepts are converted in list order; a null entry comes back from createValueConcept
    // as null and is added to the view list as null.
    for (ValueConcept vc : valueConceptsModel.getValueConceptList()) {
      nodes.getValueConcepts().add(createValueConcept(vc));
    }
    // The token is set only when present; otherwise the view field keeps its default.
    if (valueConceptsModel.getNextPageToken() != null) {
      nodes.setNextPageToken(valueConceptsModel.getNextPageToken());
    }

    result.setListValueConcepts(nodes);

    return result;
  }

  /**
   * Create a view model for getting an indexing status
   *
   * @param indexingStatusModel indexing status domain model
   * @return The full view model for an indexing status
   */
  public static TsResponse createGetIndexingStatusResponse(
      final IndexingStatusResponseModel indexingStatusModel) {
    if (indexingStatusModel == null) {
      throw new IllegalArgumentException("indexing status model can't be null");
    }

    TsResponse result = OBJECT_FACTORY.createTsResponse();

    IndexingStatusType node = OBJECT_FACTORY.createIndexingStatusType();
    // Both codes are read through value() with no null check, so the domain model must carry an
    // error code and a status code; the indexed version is copied as given.
    node.setIndexingErrorCode(indexingStatusModel.getFieldConceptIndexingErrorCode().value());
    node.setIndexingStatusCode(indexingStatusModel.getFieldConceptIndexingStatusCode().value());
    node.setIndexedValueConceptVersion(indexingStatusModel.getFieldConceptIndexedValueConceptVersion());

    result.setGetIndexingStatus(node);

    return result;
  }

  /**
   * Builds one data role node: an embedded project and an optional owner, both filtered through
   * the fields list, then a site carrying only its LUID, followed by name, description, field
   * concept, timestamps and URL.
   */
  private static DataRoleType createDataRoleType(final IDataRole dataRole,
                                                 final IProject project,
                                                 final IUser owner,
                                                 final ISite site,
                                                 final String datasourceLuid,
                                                 final RestApiFieldsList fieldsList,
                                                 final RestApiVersion restApiVersion,
                                                 final String url) {
    DataRoleType dataRoleNode = OBJECT_FACTORY.createDataRoleType();
    RestApiFieldsList freshFieldsList = fieldsList;
    // A null fields list means the caller chose no fields; the defaults for the Semantics resource
    // at this API version then apply to both the project and the owner.
    if (fieldsList == null) {
      freshFieldsList =
          new RestApiFieldsList(RestApiSupportedFields.getDefaultFields(restApiVersion,
                                                                        RestApiResourceType.Semantics));
    }

    // set the embedded top-level project object
    ProjectType projectType = OBJECT_FACTORY.createProjectType();
    // The project node is set on every data role, and only fields selected for the Project
    // resource type are copied onto it.
    PropertiesMapper.populatePublicObjectFromDomainObject(projectType,
                                                          RestApiProjectAdapter.adaptProject(project),
                                                          freshFieldsList,
                                                          RestApiResourceType.Project);

    // set the embedded top-level owner object, if an owner is given
    if (owner != null) {
      UserType ownerType = OBJECT_FACTORY.createUserType();
      PropertiesMapper.populatePublicObjectFromDomainObject(ownerType,
                                                            RestApiUserAdapter.adaptUser(restApiVersion,
                                                                                         owner),
                                                            freshFieldsList,
                                                            RestApiResourceType.User);
      dataRoleNode.setOwner(ownerType);
    }

    // set the embedded top-level site object
    SiteType siteType = OBJECT_FACTORY.createSiteType();
    // Only the site LUID is exposed, which is why site must be non-null.
    siteType.setId(site.getLuid());

    dataRoleNode.setName(dataRole.getName());
    dataRoleNode.setProject(projectType);
    dataRoleNode.setSite(siteType);
    dataRoleNode.setDescription(dataRole.getDescription());
    // createFieldConceptType throws IllegalArgumentException when the data role has no field
    // concept, so every data role rendered here needs one.
    FieldConceptType fc = createFieldConceptType(dataRole.getFieldConcept(), datasourceLuid);
    // Putting the owner's LUID here makes the field concept's ownerID match the embedded owner
    // node.
    if (owner != null) {
      fc.setOwnerID(owner.getLuid());
    }
    dataRoleNode.setFieldConcept(fc);

    // Timestamps go through convertDateToFormattedTime, so a null date leaves the field null
    // instead of failing.
    dataRoleNode.setCreatedAt(convertDateToFormattedTime(dataRole.getCreatedAt()));
    dataRoleNode.setUpdatedAt(convertDateToFormattedTime(dataRole.getUpdatedAt()));

    // An empty URL is treated like null and leaves the field unset.
    if (url != null && !url.isEmpty()) {
      dataRoleNode.setUrl(url);
    }

    return dataRoleNode;
  }

  private static FieldConceptType createFieldConceptType(final FieldConcept fieldConcept,
                                                         final String datasourceLuid) {

    if (fieldConcept == null) {
      throw new IllegalArgumentException("field concept can't be null");
    }

    // List fields are filled with addAll on the node's own lists. The names, data type, field role
    // and default format helpers return an empty list for null input, so addAll never receives
    // null.
    FieldConceptType node = OBJECT_FACTORY.createFieldConceptType();
    node.setUri(fieldConcept.getUri());
    node.setObjectConceptURI(fieldConcept.getObjectConceptUri());
    node.setNameCharacteristics(createNameCharacteristics(fieldConcept));
    node.getNames().addAll(createNames(fieldConcept.getNames()));
    node.setDescription(fieldConcept.getDescription());
    node.setParentFieldConceptURI(fieldConcept.getParentFieldConceptUri());
    node.getDataTypes().addAll(createDataTypes(fieldConcept.getDataTypes()));
    node.getFieldRoles().addAll(createFieldRoles(fieldConcept.getFieldRoles()));
    node.getDefaultFormats().addAll(createDefaultFormats(fieldConcept.getDefaultFormats()));
    node.setValueCharacteristics(createValueCharacteristics(fieldConcept));
    // the calling method overwrites ownerID when the owner is known
    node.setOwnerID(fieldConcept.getOwnerId());
    node.setCreatedAt(convertDateToFormattedTime(fieldConcept.getCreatedAt()));
    node.setUpdatedAt(convertDateToFormattedTime(fieldConcept.getUpdatedAt()));
    // The view value store gets the caller's datasource LUID, not the id held in the domain value
    // source; only the field name comes from the domain object.
    node.setValueSource(createValueSource(fieldConcept.getValueSource(), datasourceLuid));

    return node;
  }

  /**
   * Copies each name's text, locale, primary flag and weight in order. A null list gives an empty
   * list, so callers can pass the result straight to addAll.
   */
  private static List<NameType> createNames(List<Name> names) {
    List<NameType> nameList = new ArrayList<NameType>();
    if (names == null) {
      return nameList;
    }

    for (Name n : names) {
      NameType nameNode = OBJECT_FACTORY.createNameType();
      nameNode.setName(n.name);
      nameNode.setLocale(n.locale);
      nameNode.setIsPrimary(n.isPrimary);
      nameNode.setWeight(n.weight);
      nameList.add(nameNode);
    }
    return nameList;
  }

  private static NameCharacteristicsType createNameCharacteristics(FieldConcept fieldConcept) {
    // Null when the domain has no name characteristics. When it has them but the pattern or its
    // regexps are missing, a node is still returned, with a null text pattern.
    if (fieldConcept.getNameCharacteristics() == null) {
      return null;
    }

    NameCharacteristicsType node = OBJECT_FACTORY.createNameCharacteristicsType();
    node.setTextPattern(createTextPattern(fieldConcept.getNameCharacteristics().pattern));

    return node;
  }

  private static ValueCharacteristicsType createValueCharacteristics(FieldConcept fieldConcept) {
    // Same rule as createNameCharacteristics, applied to the value characteristics.
    if (fieldConcept.getValuesCharacteristics() == null) {
      return null;
    }

    ValueCharacteristicsType node = OBJECT_FACTORY.createValueCharacteristicsType();
    node.setTextPattern(createTextPattern(fieldConcept.getValuesCharacteristics().pattern));

    return node;
  }

  private static TextPatternType createTextPattern(TextPattern textPattern) {
    if (textPattern == null || textPattern.regexps == null) {
      return null;
    }

    TextPatternType node = OBJECT_FACTORY.createTextPatternType();
    // All regexps are copied in order into the node's list.
    node.getRegex().addAll(textPattern.regexps);

    return node;
  }

  private static List<DataTypeType> createDataTypes(List<DataType> dataTypes) {
    List<DataTypeType> dataTypeList = new ArrayList<DataTypeType>();

    if (dataTypes == null) {
      return dataTypeList;
    }

    // Each domain data type is matched by its toString text against the view enum's values, so the
    // view type must define the same text for every domain data type in use.
    dataTypeList =
        dataTypes.stream().map(dt -> DataTypeType.fromValue(dt.toString()))
            .collect(Collectors.toList());

    return dataTypeList;
  }

  private static List<FieldRoleType> createFieldRoles(List<FieldRole> fieldRoles) {
    List<FieldRoleType> fieldRoleList = new ArrayList<FieldRoleType>();

    if (fieldRoles == null) {
      return fieldRoleList;
    }

    // Same text-based mapping as createDataTypes, applied to field roles.
    fieldRoleList =
        fieldRoles.stream().map(fr -> FieldRoleType.fromValue(fr.toString()))
            .collect(Collectors.toList());

    return fieldRoleList;
  }

  private static List<String> createDefaultFormats(List<String> defaultFormats) {
    List<String> dfList = new ArrayList<String>();

    if (defaultFormats == null || defaultFormats.isEmpty()) {
      return dfList;
    }

    // Null and empty formats are dropped and order is kept, for example ["0.00", "", null] becomes
    // ["0.00"]; the result is a new list, separate from the input.
    for (String df : defaultFormats) {
      if (df != null && !df.isEmpty()) {
        dfList.add(df);
      }
    }
    return dfList;
  }

  private static ValueSourceType createValueSource(ValueSource vs, String datasourceLuid) {
    if (vs == null) {
      return null;
    }

    ValueSourceType node = OBJECT_FACTORY.createValueSourceType();
    DataSourceValueStoreType dsNode = OBJECT_FACTORY.createDataSourceValueStoreType();
    // From createListDataRolesResponse, a data role without a datasource id passes "", so
    // datasourceID is empty while fieldName still comes from the domain.
    dsNode.setDatasourceID(datasourceLuid);
    dsNode.setFieldName(vs.fieldName);
    node.setDatasourceValueStore(dsNode);

    return node;
  }

  private static FieldConcept convertFromFieldConceptType(
      final FieldConceptType fieldConceptNode, final Integer datasourceId) throws Exception {
    if (fieldConceptNode == null) {
      throw new IllegalArgumentException("field concept can't be null");
    }

    // The view is read field by field. The data type, field role and default format lists drop
    // null entries, and characteristics and value source come back null when absent.
    String uri = fieldConceptNode.getUri();
    String objectConceptUri = fieldConceptNode.getObjectConceptURI();
    List<Name> names = convertFromNamesType(fieldConceptNode.getNames());
    NameCharacteristics nc = convertFromNameCharacteristicsType(
        fieldConceptNode.getNameCharacteristics());
    String description = fieldConceptNode.getDescription();
    String parentFieldConceptUri = fieldConceptNode.getParentFieldConceptURI();
    List<DataType> dataTypes = convertFromDataTypeType(fieldConceptNode.getDataTypes());
    List<FieldRole> fieldRoles = convertFromFieldRoleType(fieldConceptNode.getFieldRoles());
    List<String> defaultFormats = convertFromDefaultFormatType(fieldConceptNode.getDefaultFormats());
    ValuesCharacteristics vc = convertFromValueCharacteristicsType(
        fieldConceptNode.getValueCharacteristics());
    String ownerId = fieldConceptNode.getOwnerID();
    // ValueSource is optional
    ValueSource vs = convertFromValueSourceType(fieldConceptNode.getValueSource(), datasourceId);

    return new FieldConcept(uri, objectConceptUri, names, nc, description, parentFieldConceptUri,
                            dataTypes, fieldRoles, defaultFormats, vc, ownerId, null, null, vs, 0,
                            "");
  }

  private static List<Name> convertFromNamesType(List<NameType> names) {
    List<Name> nameList = new ArrayList<Name>();
    if (names == null || names.isEmpty()) {
      return nameList;
    }

    for (NameType n : names) {
      // Only the list itself is checked, so each NameType entry must be non-null, unlike the data
      // type and field role entries, which are skipped when null.
      Name model = new Name(n.getLocale(), n.getName(), n.getWeight(), n.isIsPrimary());
      nameList.add(model);
    }
    return nameList;
  }

  private static NameCharacteristics convertFromNameCharacteristicsType(
      NameCharacteristicsType node) {
    // A characteristics node with no text pattern maps to null, so it is not kept as an empty
    // object after the inbound conversion.
    if (node == null || node.getTextPattern() == null) {
      return null;
    }

    return new NameCharacteristics(convertFromTextPatternType(node.getTextPattern()));
  }

  private static ValuesCharacteristics convertFromValueCharacteristicsType(
      ValueCharacteristicsType node) {
    // Same rule as the name characteristics, applied to the value characteristics.
    if (node == null || node.getTextPattern() == null) {
      return null;
    }

    return new ValuesCharacteristics(convertFromTextPatternType(node.getTextPattern()));
  }

  private static TextPattern convertFromTextPatternType(TextPatternType node) {
    if (node == null || node.getRegex() == null) {
      return null;
    }

    return new TextPattern(node.getRegex());
  }

  private static List<DataType> convertFromDataTypeType(List<DataTypeType> nodes) {
    List<DataType> dtList = new ArrayList<DataType>();
    if (nodes == null || nodes.isEmpty()) {
      return dtList;
    }

    for (DataTypeType dtNode : nodes) {
      if (dtNode != null) {
        // Inverse of createDataTypes: the text from value() on the view constant must be accepted
        // by DataType.valueOf, and null entries are skipped.
        dtList.add(DataType.valueOf(dtNode.value()));
      }
    }
    return dtList;
  }

  private static List<FieldRole> convertFromFieldRoleType(List<FieldRoleType> nodes) {
    List<FieldRole> frList = new ArrayList<FieldRole>();
    if (nodes == null || nodes.isEmpty()) {
      return frList;
    }

    for (FieldRoleType frNode : nodes) {
      if (frNode != null) {
        // Same conversion as the data types, applied to field roles.
        frList.add(FieldRole.valueOf(frNode.value()));
      }
    }

    return frList;
  }

  private static List<String> convertFromDefaultFormatType(List<String> nodes) {
    if (nodes == null) {
      return new ArrayList<String>();
    }

    // Both removals act on the view's own list, which is then returned; removeAll removes every
    // occurrence, so [null, "0.00", "", null] becomes ["0.00"].
    nodes.removeAll(Collections.singleton(null));
    nodes.removeAll(Collections.singleton(""));

    return nodes;
  }

  private static ValueSource convertFromValueSourceType(ValueSourceType node,
                                                        Integer datasourceId) {
    // Only the value store's field name is read; the datasource comes from the datasourceId
    // argument, which may be null.
    if (node != null && node.getDatasourceValueStore() != null) {
      return new ValueSource(datasourceId, node.getDatasourceValueStore().getFieldName());
    }

    return null;
  }

  private static Date convertFormattedTimeToDate(String time) throws Exception {
    if (time == null || time.isEmpty()) {
      return null;
    }

    // A new SimpleDateFormat is made on each call because instances of that class are not
    // thread-safe. The trailing X expects an ISO 8601 zone such as Z, and parse throws
    // ParseException on text that doesn't fit, which is why the callers declare throws Exception.
    return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX").parse(time);
  }

  private static String convertDateToFormattedTime(Date time) {
    if (time == null) {
      return null;
    }

    // Formats in the JVM default time zone with the same pattern as parsing, so X writes that
    // zone's offset, or Z when the zone is UTC.
    return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX").format(time);
  }

  private static List<DistinctValue> convertFromDistinctValueList(
      DistinctValueListType nodes) throws Exception {
    if (nodes == null) {
      throw new IllegalArgumentException("distinct values can't be null");
    }

    List<DistinctValue> result = new ArrayList<>();

    // Each entry keeps its frequency, and its value goes through convertFromValue, so a missing
    // value becomes a null Value and a malformed time string aborts the whole list.
    for (DistinctValueType node : nodes.getDistinctValue()) {
      DistinctValue dv = new DistinctValue(convertFromValue(node.getValue()), node.getFrequency());
      result.add(dv);
    }

    return result;
  }

  private static Value convertFromValue(SemanticsValueType valueType) throws Exception {
    if (valueType == null) {
      return null;
    } else if (valueType.getNumberValue() != null) {
      return new Value(valueType.getNumberValue());
    } else if (valueType.getStringValue() != null) {
      return new Value(valueType.getStringValue());
    } else if (valueType.getTimeValue() != null) {
      return new Value(convertFormattedTimeToDate(valueType.getTimeValue()));
    } else {
      return new Value(valueType.isBoolValue());
    }
  }

  private static ValueMatchType createValueMatch(ValueMatch valueMatch) {
    ValueMatchType node = OBJECT_FACTORY.createValueMatchType();
    // A null value or value concept turns into a null field through the helpers; the signature is
    // attached only when present.
    node.setValue(createValue(valueMatch.getValue()));
    node.setWeight(valueMatch.getWeight());
    node.setValueConcept(createValueConcept(valueMatch.getValueConcept()));

    if (valueMatch.getValueConceptSignature() != null) {
      node.setValueConceptSignature(
          createValueConceptSignature(valueMatch.getValueConceptSignature()));
    }

    return node;
  }

  private static ValueConceptSignature createValueConceptSignature(
      ValueConceptsSignature signature) {
    ValueConceptSignature node = OBJECT_FACTORY.createValueConceptSignature();
    // Only the field concept URI and the value concept URI are copied.
    node.setFieldConceptURI(signature.getFieldConceptUri());
    node.setValueConceptURI(signature.getValueConceptUri());

    return node;
  }

  private static ValueConceptType createValueConcept(ValueConcept valueConcept) {
    if (valueConcept == null) {
      return null;
    }

    ValueConceptType node = OBJECT_FACTORY.createValueConceptType();
    node.setUri(valueConcept.getUri());
    node.setFieldConceptURI(valueConcept.getFieldConceptUri());
    // Names reuse createNames, so a value concept with no names gets an empty list.
    node.getNames().addAll(createNames(valueConcept.getNames()));
    node.setDescription(valueConcept.getDescription());
    node.setParentValueConceptURI(valueConcept.getParentValueConceptUri());
    node.setValue(createValue(valueConcept.getValue()));

    return node;
  }

  private static SemanticsValueType createValue(Value value) {
    if (value == null) {
      return null;
    }

    SemanticsValueType node = OBJECT_FACTORY.createSemanticsValueType();
    // All four typed slots are copied without checking which one is set, and the time slot is
    // formatted like other dates. On the way back in, convertFromValue checks number first, then
    // string, then time.
    node.setNumberValue(value.getNumberValue());
    node.setStringValue(value.getStringValue());
    node.setTimeValue(convertDateToFormattedTime(value.getTimeValue()));
    node.setBoolValue(value.isBoolValue());

    return node;
  }
}
