package com.elverel.domain.content.dataroles.grpc;

import com.google.common.base.Strings;
import com.vallalor.semantics.FieldConceptOuterClass;
import com.vallalor.semantics.FieldConceptServiceOuterClass;
import com.vallalor.semantics.NameOuterClass;
import com.vallalor.semantics.ValueOuterClass;
import com.elverel.domain.PagingParamsWithToken;
import com.elverel.domain.content.dataroles.model.DataType;
import com.elverel.domain.content.dataroles.model.FieldConcept;
import com.elverel.domain.content.dataroles.model.FieldConceptFilter;
import com.elverel.domain.content.dataroles.model.FieldRole;
import com.elverel.domain.content.dataroles.model.ListFieldConceptsResponseModel;
import com.elverel.domain.content.dataroles.model.Name;
import com.elverel.domain.content.dataroles.model.NameCharacteristics;
import com.elverel.domain.content.dataroles.model.TextPattern;
import com.elverel.domain.content.dataroles.model.ValueSource;
import com.elverel.domain.content.dataroles.model.ValuesCharacteristics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class to convert FieldConcept model objects to proto objects and vice versa.
 */
public final class FieldConceptConverter {
  private static final Logger S_LOGGER = LoggerFactory.getLogger(FieldConceptConverter.class);

  private FieldConceptConverter() {
    // protects it from being instantiated
  }

  /**
   * Convert FieldConcept model object to proto object.
   *
   * @param fcModel FieldConcept model object to convert
   *
   * @return proto for FieldConcept
   */
  public static FieldConceptOuterClass.FieldConcept convertFieldConceptModelToProto(FieldConcept fcModel,
      String fieldConceptUri, int dataroleId) {
    // The model is required; null fails here rather than partway through building.
    if (fcModel == null) {
      throw new IllegalArgumentException("field concept can't be null");
    }
    FieldConceptOuterClass.FieldConcept.Builder builder = FieldConceptOuterClass.FieldConcept.newBuilder();

    // A non-empty field concept uri given by the caller takes precedence over the model's uri.
    if (!fieldConceptUri.isEmpty()) {
      builder.setUri(fieldConceptUri);
    } else {
      // Protobuf setters reject null, so every optional string is mapped to "" before it is set.
      builder.setUri(Strings.nullToEmpty(fcModel.getUri()));
    }
    builder.setObjectConceptUri(Strings.nullToEmpty(fcModel.getObjectConceptUri()));
    builder.addAllNames(convertFromNames(fcModel.getNames()));

    // Name characteristics are set only when present. A present one with a null pattern throws
    // IllegalArgumentException.
    if (fcModel.getNameCharacteristics() != null) {
      builder.setNameCharacteristics(convertFromNameCharacteristics(fcModel.getNameCharacteristics()));
    }
    builder.setDescription(Strings.nullToEmpty(fcModel.getDescription()));
    builder.setParentFieldConceptUri(Strings.nullToEmpty(fcModel.getParentFieldConceptUri()));
    builder.addAllDataTypes(convertFromDataTypes(fcModel.getDataTypes()));
    builder.addAllFieldRoles(convertFromFieldRoles(fcModel.getFieldRoles()));

    // An empty format list adds nothing, the same as a null one.
    if (fcModel.getDefaultFormats() != null && !fcModel.getDefaultFormats().isEmpty()) {
      builder.addAllDefaultFormats(fcModel.getDefaultFormats());
    }

    if (fcModel.getValuesCharacteristics() != null) {
      builder.setValueCharacteristics(convertFromValueCharacteristics(fcModel.getValuesCharacteristics()));
    }

    builder.setOwnerId(Strings.nullToEmpty(fcModel.getOwnerId()));

    // An absent date leaves the field unset rather than setting the epoch.
    if (fcModel.getCreatedAt() != null) {
      builder.setCreatedAt(ConverterHelper.convertDateToTimestamp(fcModel.getCreatedAt()));
    }

    if (fcModel.getUpdatedAt() != null) {
      builder.setUpdatedAt(ConverterHelper.convertDateToTimestamp(fcModel.getUpdatedAt()));

    }

    if (fcModel.getValueSource() != null) {
      builder.setValueSource(convertFromValueSource(fcModel.getValueSource()));
    }

    // getKey() must be non-null here. An empty key leaves the proto field unset.
    if (!fcModel.getKey().isEmpty()) {
      builder.setKey(fcModel.getKey());
    }

    // The data role id is always set, including 0.
    builder.setDataRoleId(dataroleId);

    return builder.build();
  }

  /**
   * Convert FieldConcept proto object to model.
   *
   * @param fieldConcept fieldConcept proto object
   *
   * @return FieldConcept model object
   */
  public static FieldConcept convertFieldConceptProtoToModel(FieldConceptOuterClass.FieldConcept fieldConcept) {
    if (fieldConcept == null) {
      throw new IllegalArgumentException("field concept can't be null");
    }

    // Proto getters return "" for unset strings, so none of the strings passed to the model are
    // null.
    String uri = fieldConcept.getUri();
    String objectConceptUri = fieldConcept.getObjectConceptUri();
    List<Name> names = ConverterHelper.createNames(fieldConcept.getNamesList());
    NameCharacteristics nc = createNameCharacteristics(fieldConcept);
    String description = fieldConcept.getDescription();
    String parentFieldConceptUri = fieldConcept.getParentFieldConceptUri();
    List<DataType> dataTypes = createDataTypes(fieldConcept.getDataTypesList());
    List<FieldRole> fieldRoles = createFieldRoles(fieldConcept.getFieldRolesList());
    // This is the proto getter's list as returned; it is not copied here.
    List<String> defaultFormats = fieldConcept.getDefaultFormatsList();
    ValuesCharacteristics vc = createValueCharacteristics(fieldConcept);
    String ownerId = fieldConcept.getOwnerId();
    // A proto getter never returns null, so an unset createdAt or updatedAt becomes a Date at the
    // epoch, not null.
    Date createdAt = ConverterHelper.convertTimestampToDate(fieldConcept.getCreatedAt());
    Date updatedAt = ConverterHelper.convertTimestampToDate(fieldConcept.getUpdatedAt());
    ValueSource vs = createValueSource(fieldConcept);
    Integer dataRoleId = (int) fieldConcept.getDataRoleId();
    String key = fieldConcept.getKey();

    return new FieldConcept(uri, objectConceptUri, names, nc, description, parentFieldConceptUri, dataTypes,
        fieldRoles, defaultFormats, vc, ownerId, createdAt, updatedAt, vs, dataRoleId, key);
  }

  /**
   * Create a list of names proto object based on models.
   *
   * @param names models to convert
   *
   * @return list of names proto object
   */
  private static List<NameOuterClass.Name> convertFromNames(List<Name> names) {
    List<NameOuterClass.Name> nameList = new ArrayList<>();
    // A null or empty list gives an empty list, so addAllNames adds nothing.
    if (names == null || names.isEmpty()) {
      return nameList;
    }
    for (Name n : names) {
      NameOuterClass.Name.Builder nameBuilder = NameOuterClass.Name.newBuilder();
      // A null name or locale is sent as "", because the proto setters reject null.
      nameBuilder.setName(Strings.nullToEmpty(n.name));
      nameBuilder.setLocale(Strings.nullToEmpty(n.locale));
      nameBuilder.setWeight(n.weight);
      nameBuilder.setIsPrimary(n.isPrimary);
      nameList.add(nameBuilder.build());
    }
    return nameList;
  }

  /**
   * Combine the filter and paging param into a list fields request.
   *
   * @param filter filter with search condition
   *
   * @param param paging param
   *
   * @return list Fields request
   */
  public static FieldConceptServiceOuterClass.ListFieldConceptsRequest createListFieldConceptsRequest(
      FieldConceptFilter filter, PagingParamsWithToken param) {
    FieldConceptServiceOuterClass.ListFieldConceptsRequest.Builder builder =
        FieldConceptServiceOuterClass.ListFieldConceptsRequest.newBuilder();
    // filter and param must both be non-null; neither converter checks for null.
    builder.setFilter(convertFieldConceptFilterModelToProto(filter));
    builder.setPageParams(ConverterHelper.convertPageParamModelToProto(param));
    return builder.build();
  }

  /**
   * Convert list FieldConcept proto object to a list of FieldConcept objects.
   *
   * @param response response proto object
   *
   * @return model object of ListFieldConceptsResponse (contains a list of field concept model)
   */
  public static ListFieldConceptsResponseModel convertToListFieldConceptResponseModel(
      FieldConceptServiceOuterClass.ListFieldConceptsResponse response) {
    List<FieldConcept> modelList = new ArrayList<>();
    // A failure converting any element throws, so no partial page is returned.
    for (FieldConceptOuterClass.FieldConcept fc : response.getFieldConceptsList()) {
      modelList.add(convertFieldConceptProtoToModel(fc));
    }

    // The next page token is passed through as is; it is "" when the response did not set it.
    ListFieldConceptsResponseModel model =
        new ListFieldConceptsResponseModel(modelList, response.getNextPageToken());
    return model;
  }

  /**
   * Convert NameCharacteristics model object to proto object.
   *
   * @param model NameCharacteristics model
   *
   * @return NameCharacteristics proto object
   */
  private static NameOuterClass.NameCharacteristics convertFromNameCharacteristics(
      com.elverel.domain.content.dataroles.model.NameCharacteristics model) {
    // A present characteristics object must carry a pattern; there is no fallback to an empty one.
    if (model == null || model.pattern == null) {
      throw new IllegalArgumentException("invalid NameCharacteristics");
    }
    NameOuterClass.NameCharacteristics.Builder builder = NameOuterClass.NameCharacteristics.newBuilder()
        .setTextPattern(convertFromTextPattern(model.pattern));
    return builder.build();
  }

  /**
   * Convert ValueCharacteristics model object to proto object.
   *
   * @param model ValueCharacteristics model object
   *
   * @return ValueCharacteristics proto object
   */
  private static ValueOuterClass.ValueCharacteristics convertFromValueCharacteristics(
      com.elverel.domain.content.dataroles.model.ValuesCharacteristics model) {

    if (model == null || model.pattern == null) {
      throw new IllegalArgumentException("invalid ValueCharacteristics");
    }

    ValueOuterClass.ValueCharacteristics.Builder builder = ValueOuterClass.ValueCharacteristics.newBuilder()
        .setTextPattern(convertFromTextPattern(model.pattern));
    return builder.build();

  }

  /**
   * Convert TextPattern model object to proto object.
   *
   * @param node TextPattern model object
   *
   * @return TextPattern proto object
   */
  private static NameOuterClass.TextPattern convertFromTextPattern(
      com.elverel.domain.content.dataroles.model.TextPattern node) {
    NameOuterClass.TextPattern.Builder builder = NameOuterClass.TextPattern.newBuilder();
    // node must be non-null; both callers check this first. A null or empty regexp list gives a
    // TextPattern with no regexps.
    if (node.regexps != null && !node.regexps.isEmpty()) {
      builder.addAllRegexps(node.regexps);
    }
    return builder.build();

  }

  /**
   * Convert a list of datatype model object to a list of datatype enum proto object.
   *
   * @param dataTypes a list of datatype model objects
   *
   * @return datatype proto object
   */
  private static List<com.vallalor.semantics.FieldConceptOuterClass.DataType> convertFromDataTypes(
      List<DataType> dataTypes) {
    List<com.vallalor.semantics.FieldConceptOuterClass.DataType> dtList = new ArrayList<>();
    if (dataTypes == null || dataTypes.isEmpty()) {
      return dtList;
    }
    for (DataType dtNode : dataTypes) {
      // A null entry throws rather than being skipped, so the output keeps one element per input
      // element.
      if (dtNode == null) {
        throw new IllegalArgumentException("invalid DataType");
      }
      // The model's value() string must equal a proto enum constant name exactly, or valueOf
      // throws IllegalArgumentException.
      dtList.add(com.vallalor.semantics.FieldConceptOuterClass.DataType.valueOf(dtNode.value()));
    }
    return dtList;
  }

  /**
   * Convert a list field roles model object to a list field roles enum proto object.
   *
   * @param fieldRoles a list of field role model objects
   *
   * @return a list of FieldRoles proto enum objects
   */
  private static List<com.vallalor.semantics.FieldConceptOuterClass.FieldRole> convertFromFieldRoles(
      List<FieldRole> fieldRoles) {
    List<com.vallalor.semantics.FieldConceptOuterClass.FieldRole> frList = new ArrayList<>();
    if (fieldRoles == null || fieldRoles.isEmpty()) {
      return frList;
    }
    for (FieldRole frNode : fieldRoles) {
      if (frNode == null) {
        throw new IllegalArgumentException("invalid FieldRole");
      }
      // The same name-matching rule as for data types applies: value() must equal a proto
      // FieldRole constant name.
      frList.add(com.vallalor.semantics.FieldConceptOuterClass.FieldRole.valueOf(frNode.value()));
    }
    return frList;
  }

  /**
   * Convert a ValueSource model object to proto object.
   *
   * @param vsModel ValueSource model
   *
   * @return valueSource proto object
   */
  private static ValueOuterClass.ValueSource convertFromValueSource(
      com.elverel.domain.content.dataroles.model.ValueSource vsModel) {
    if (vsModel == null) {
      throw new IllegalArgumentException("invalid ValueSource");
    }
    ValueOuterClass.ValueSource.Builder builder = ValueOuterClass.ValueSource.newBuilder();
    // datasourceId is unboxed, so null throws a NullPointerException. fieldName must also be
    // non-null for the proto setter.
    builder.setDataSource(ValueOuterClass.DataSourceValueSource.newBuilder()
        .setPublishedDatasourceId(vsModel.datasourceId.intValue()).setFieldName(vsModel.fieldName)
        .build());
    return builder.build();
  }

  /**
   * Extract NameCharacteristic info from the given FieldConcept proto object.
   *
   * @param fieldConcept FieldConcept proto object
   *
   * @return the corresponding NameCharacteristic model object
   */
  private static NameCharacteristics createNameCharacteristics(FieldConceptOuterClass.FieldConcept fieldConcept) {

    // An unset message maps to null, which the writer side treats as "leave unset".
    if (!fieldConcept.hasNameCharacteristics()) {
      return null;
    }
    // If the pattern has no regexps, createTextPattern returns a pattern with an empty regexp list.
    return new NameCharacteristics(createTextPattern(fieldConcept.getNameCharacteristics().getTextPattern()));
  }

  /**
   * Create value characteristics model based on FieldConcept proto object.
   *
   * @param fieldConcept field concept proto
   *
   * @return value characteristics model
   */
  private static ValuesCharacteristics createValueCharacteristics(FieldConceptOuterClass.FieldConcept fieldConcept) {
    if (!fieldConcept.hasValueCharacteristics()) {
      return null;
    }
    return new ValuesCharacteristics(createTextPattern(fieldConcept.getValueCharacteristics().getTextPattern()));

  }

  /**
   * Create TextPattern model based on proto object.
   *
   * @param textPattern text pattern proto object
   *
   * @return text pattern model object
   */
  private static TextPattern createTextPattern(
      com.vallalor.semantics.NameOuterClass.TextPattern textPattern) {
    // An empty regexp list maps to a pattern with no regexps; only an absent pattern maps to null.
    if (textPattern == null) {
      return null;
    }
    return new TextPattern(textPattern.getRegexpsList());
  }

  /**
   * Create a list of DataType model object based on a list of DataType proto object.
   *
   * @param dataTypes a list of DataType proto object
   *
   * @return a list of DataType model object
   */
  private static List<DataType> createDataTypes(
      List<com.vallalor.semantics.FieldConceptOuterClass.DataType> dataTypes) {
    List<DataType> dataTypeList = new ArrayList<>();
    // Proto list getters do not return null, so this branch only matters for other callers.
    if (dataTypes == null) {
      return dataTypeList;
    }
    // DataType.fromValue must accept every proto constant name that toString() can produce.
    dataTypeList = dataTypes.stream().map(dt -> DataType.fromValue(dt.toString())).collect(Collectors.toList());
    return dataTypeList;
  }

  /**
   * create a list of field role model objects, based on a list of field role enum proto objects.
   *
   * @param fieldRoles list of FieldRole proto enum object
   *
   * @return a list of FieldRole model objects
   */
  private static List<FieldRole> createFieldRoles(
      List<com.vallalor.semantics.FieldConceptOuterClass.FieldRole> fieldRoles) {
    List<FieldRole> fieldRoleList = new ArrayList<>();
    if (fieldRoles == null) {
      return fieldRoleList;
    }

    // As with data types, FieldRole.fromValue must accept every proto constant name.
    fieldRoleList = fieldRoles.stream().map(fr -> FieldRole.fromValue(fr.toString())).collect(Collectors.toList());
    return fieldRoleList;
  }

  /**
   * Create ValueSource model based on proto object.
   *
   * @param fc field concept proto object
   *
   * @return Value source model object
   */
  private static ValueSource createValueSource(FieldConceptOuterClass.FieldConcept fc) {
    if (!fc.hasValueSource()) {
      return null;
    }

    com.vallalor.semantics.ValueOuterClass.ValueSource valueSource = fc.getValueSource();
    // Only the DATA_SOURCE kind is mapped. Any other case, including an unset oneof, is logged at
    // debug level and yields null.
    switch (valueSource.getKindCase()) {
      case DATA_SOURCE:
        if (!valueSource.hasDataSource()) {
          throw new IllegalArgumentException("invalid datasource");
        }
        ValueOuterClass.DataSourceValueSource dsValueSource = valueSource.getDataSource();
        return new ValueSource(dsValueSource.getPublishedDatasourceId(), dsValueSource.getFieldName());

      default:
        S_LOGGER.debug("invalid ValueSource type");
        break;
    }
    return null;
  }

  /**
   * Convert a FieldConceptModel DataType enum to proto format.
   *
   * @param dataType the DataType enum model object
   * @return a enum value of DataType
   */
  private static com.vallalor.semantics.FieldConceptOuterClass.DataType convertDataTypeModelToProto(
      DataType dataType) {
    // The filter converter checks for null before calling this, because the builder setter rejects
    // null.
    if (dataType == null) {
      return null;
    }
    return com.vallalor.semantics.FieldConceptOuterClass.DataType.valueOf(dataType.value());
  }

  /**
   * Convert a FieldConceptModel FieldRole enum to proto format.
   *
   * @param fr the FieldRole enum model object
   * @return a enum value of FieldRole
   */
  private static com.vallalor.semantics.FieldConceptOuterClass.FieldRole convertFieldRoleModelToProto(
      FieldRole fr) {
    // This null branch is never reached from the filter converter, which checks first.
    if (fr == null) {
      return null;
    }
    return com.vallalor.semantics.FieldConceptOuterClass.FieldRole.valueOf(fr.value());
  }

  /**
   * Convert a FieldConceptFilter model object to proto format.
   *
   * @param filterModel filter model
   * @return a gRPC FieldConceptFilter model object
   */
  private static FieldConceptServiceOuterClass.FieldConceptFilter convertFieldConceptFilterModelToProto(
      FieldConceptFilter filterModel) {
    FieldConceptServiceOuterClass.FieldConceptFilter.Builder builder =
        FieldConceptServiceOuterClass.FieldConceptFilter.newBuilder();

    // filterModel must be non-null. Each criterion is set only when present; absent ones keep
    // proto defaults.
    if (filterModel.getDataType() != null) {
      builder.setDataType(FieldConceptConverter.convertDataTypeModelToProto(filterModel.getDataType()));
    }
    if (filterModel.getFieldRole() != null) {
      builder.setFieldRole(FieldConceptConverter.convertFieldRoleModelToProto(filterModel.getFieldRole()));
    }
    // The URIs are appended as given. The protobuf addAll rejects null elements.
    if (filterModel.getFieldConceptUris() != null) {
      builder.addAllFieldConceptUris(filterModel.getFieldConceptUris());
    }

    return builder.build();
  }
}
