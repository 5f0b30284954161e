/*
 * Converts between protobuf semantics messages and the REST view-model nodes built through
 * ObjectFactory, in both directions. The public create* methods wrap protobuf lists or objects in
 * a TsResponse, using private create* helpers that turn empty protobuf strings and unset messages
 * into absent (null) node fields. The convertFrom* methods go the other way, turning null node
 * strings into empty strings and skipping absent optional parts, because protobuf builders reject
 * null. The only shared state is the static ObjectFactory and logger. Date strings in both
 * directions use the pattern "yyyy-MM-dd'T'HH:mm:ssX".
 */
package com.elverel.api.rest.semantics;

import com.google.common.base.Strings;
import com.google.protobuf.Timestamp;
import com.vallalor.semantics.FieldConceptOuterClass.DataType;
import com.vallalor.semantics.FieldConceptOuterClass.FieldConcept;
import com.vallalor.semantics.FieldConceptOuterClass.FieldRole;
import com.vallalor.semantics.FieldConceptServiceOuterClass;
import com.vallalor.semantics.FieldConceptServiceOuterClass.Field;
import com.vallalor.semantics.MatchServiceOuterClass.FieldMatch;
import com.vallalor.semantics.MatchServiceOuterClass.ValueMatch;
import com.vallalor.semantics.NameOuterClass.Name;
import com.vallalor.semantics.NameOuterClass.NameCharacteristics;
import com.vallalor.semantics.NameOuterClass.TextPattern;
import com.vallalor.semantics.ValueConceptOuterClass.ValueConcept;
import com.vallalor.semantics.ValueOuterClass.DataSourceValueSource;
import com.vallalor.semantics.ValueOuterClass.DistinctValue;
import com.vallalor.semantics.ValueOuterClass.Value;
import com.vallalor.semantics.ValueOuterClass.ValueCharacteristics;
import com.vallalor.semantics.ValueOuterClass.ValueSource;
import com.elverel.api.rest.semantics.models.ListFieldConceptsResponseModel;
import com.elverel.api.rest.semantics.models.ListValueConceptsResponseModel;
import com.elverel.api.rest.semantics.models.MatchFieldResponseModel;
import com.elverel.api.rest.semantics.models.MatchValuesResponseModel;
import com.elverel.api.rest.viewmodels.DataSourceValueStoreType;
import com.elverel.api.rest.viewmodels.DataTypeType;
import com.elverel.api.rest.viewmodels.DistinctValueListType;
import com.elverel.api.rest.viewmodels.DistinctValueType;
import com.elverel.api.rest.viewmodels.FieldConceptType;
import com.elverel.api.rest.viewmodels.FieldMatchListType;
import com.elverel.api.rest.viewmodels.FieldMatchType;
import com.elverel.api.rest.viewmodels.FieldRoleType;
import com.elverel.api.rest.viewmodels.FieldType;
import com.elverel.api.rest.viewmodels.ListFieldConceptsType;
import com.elverel.api.rest.viewmodels.ListValueConceptsType;
import com.elverel.api.rest.viewmodels.MatchValuesResultType;
import com.elverel.api.rest.viewmodels.NameCharacteristicsType;
import com.elverel.api.rest.viewmodels.NameType;
import com.elverel.api.rest.viewmodels.ObjectFactory;
import com.elverel.api.rest.viewmodels.SemanticsValueType;
import com.elverel.api.rest.viewmodels.TextPatternType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.ValueCharacteristicsType;
import com.elverel.api.rest.viewmodels.ValueConceptCountType;
import com.elverel.api.rest.viewmodels.ValueConceptSignature;
import com.elverel.api.rest.viewmodels.ValueConceptType;
import com.elverel.api.rest.viewmodels.ValueMatchType;
import com.elverel.api.rest.viewmodels.ValueSourceType;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory to create TabObject view models from protobuf message
 */
final class SemanticsViewModelFactory {
  /**
   * One shared factory creates every view-model node in this class.
   */
  private static final ObjectFactory OBJECT_FACTORY = new ObjectFactory();
  private static final Logger S_LOGGER = LoggerFactory.getLogger(SemanticsViewModelFactory.class);

  /**
   * Not instantiable; every member is static.
   */
  private SemanticsViewModelFactory() {}

  /**
   * Creates the TSResponse object for a FieldConcept list.
   */
  public static TsResponse createFieldConceptsResponse(
      final ListFieldConceptsResponseModel fieldConceptsModel) {
    if (fieldConceptsModel == null) {
      throw new IllegalArgumentException("field concepts can't be null");
    }

    TsResponse result = OBJECT_FACTORY.createTsResponse();
    ListFieldConceptsType nodes = OBJECT_FACTORY.createListFieldConceptsType();

    // Each concept is converted in list order by createFieldConcept, so the response keeps the
    // model's ordering.
    for (FieldConcept fc : fieldConceptsModel.getFieldConceptList()) {
      nodes.getFieldConcepts().add(createFieldConcept(fc));
    }

    // An empty token means there is no further page, so the node's token is left unset instead of
    // being set to an empty string.
    if (!fieldConceptsModel.getNextPageToken().isEmpty()) {
      nodes.setNextPageToken(fieldConceptsModel.getNextPageToken());
    }

    result.setListFieldConcepts(nodes);

    return result;
  }

  /**
   * Builds a protobuf Field from a view-model field. The name is copied only when present, because
   * protobuf setters reject null. Each sample value always carries its frequency, while its value
   * is attached only when present. Throws IllegalArgumentException on a null node, and lets a date
   * parse failure from convertFromValue propagate.
   */
  public static Field convertFromFieldType(final FieldType node) throws Exception {
    if (node == null) {
      throw new IllegalArgumentException("field can't be null");
    }
    FieldConceptServiceOuterClass.Field.Builder builder =
        FieldConceptServiceOuterClass.Field.newBuilder();
    if (node.getName() != null) {
      builder.setName(node.getName());
    }
    for (DistinctValueType sampleValue : node.getSampleValues()) {
      DistinctValue.Builder distinctValueBuilder = DistinctValue.newBuilder()
          .setFrequency(sampleValue.getFrequency());
      if (sampleValue.getValue() != null) {
        distinctValueBuilder.setValue(convertFromValue(sampleValue.getValue()));
      }
      builder.addSampleValues(distinctValueBuilder.build());
    }
    return builder.build();
  }

  /**
   * Creates the TsResponse object for a FieldMatch list.
   */
  public static TsResponse createFieldMatchResponse(final MatchFieldResponseModel listFieldMatchesModel)
      throws Exception {
    if (listFieldMatchesModel == null) {
      throw new IllegalArgumentException("field matches can't be null");
    }

    TsResponse result = OBJECT_FACTORY.createTsResponse();
    FieldMatchListType nodes = OBJECT_FACTORY.createFieldMatchListType();

    // Each match goes through createFieldMatchType, which may embed a full field concept and its
    // value matches.
    for (FieldMatch fm : listFieldMatchesModel.getFieldMatches()) {
      nodes.getFieldMatch().add(createFieldMatchType(fm));
    }

    result.setFieldMatches(nodes);

    return result;
  }

  /**
   * Converts DistinctValueList to a Protobuf list
   */
  public static List<DistinctValue> convertFromDistinctValueList(final DistinctValueListType nodes)
      throws Exception {
    if (nodes == null) {
      throw new IllegalArgumentException("distinct values can't be null");
    }

    final List<DistinctValue> result = new ArrayList<>();
    // Same per-item conversion as the sample values in convertFromFieldType: frequency always,
    // value only when non-null.
    for (DistinctValueType distinctValue : nodes.getDistinctValue()) {
      DistinctValue.Builder builder = DistinctValue.newBuilder()
          .setFrequency(distinctValue.getFrequency());
      if (distinctValue.getValue() != null) {
        builder.setValue(convertFromValue(distinctValue.getValue()));
      }
      result.add(builder.build());
    }
    return result;
  }

  /**
   * Creates the TsResponse object for a MatchValuesReponse
   */
  public static TsResponse createMatchValuesResponse(final MatchValuesResponseModel model) {
    if (model == null) {
      throw new IllegalArgumentException("match values response can't be null");
    }

    TsResponse result = OBJECT_FACTORY.createTsResponse();
    MatchValuesResultType node = OBJECT_FACTORY.createMatchValuesResultType();

    // The average weight is copied unchanged, with no range check.
    node.setAverageMatchWeight(model.getAvgMatchWeight());

    for (ValueMatch vm : model.getValueMatches()) {
      node.getValueMatches().add(createValueMatch(vm));
    }

    result.setValueMatches(node);

    return result;
  }

  /**
   * Creates the TsResponse object for a ValueConceptCount response
   */
  public static TsResponse createCountValueConceptsResponse(final long count) {
    // The count is not validated, so zero or a negative number passes straight through.
    TsResponse result = OBJECT_FACTORY.createTsResponse();
    ValueConceptCountType countType = OBJECT_FACTORY.createValueConceptCountType();
    countType.setCount(count);
    result.setValueConceptCount(countType);

    return result;
  }

  /**
   * Creates the TsResponse object for a ValueConcept list.
   */
  public static TsResponse createListValueConceptsResponse(
      final ListValueConceptsResponseModel valueConceptsModel) {
    if (valueConceptsModel == null) {
      throw new IllegalArgumentException("value concepts can't be null");
    }

    TsResponse result = OBJECT_FACTORY.createTsResponse();
    ListValueConceptsType nodes = OBJECT_FACTORY.createListValueConceptsType();

    for (ValueConcept vc : valueConceptsModel.getValueConceptList()) {
      nodes.getValueConcepts().add(createValueConcept(vc));
    }

    // An empty token is treated as the last page, as in createFieldConceptsResponse.
    if (!valueConceptsModel.getNextPageToken().isEmpty()) {
      nodes.setNextPageToken(valueConceptsModel.getNextPageToken());
    }

    result.setListValueConcepts(nodes);

    return result;
  }

  /**
   * Creates the TsResponse object for a insert FieldConcept response.
   */
  public static TsResponse createInsertFieldConceptResponse(
      final FieldConcept fieldConcept) {
    if (fieldConcept == null) {
      throw new IllegalArgumentException("field concept can't be null");
    }

    // The insert and update responses are built the same way: a TsResponse holding the converted
    // concept.
    TsResponse result = OBJECT_FACTORY.createTsResponse();

    result.setFieldConcept(createFieldConcept(fieldConcept));

    return result;
  }

  /**
   * Creates the TsResponse object for an update FieldConcept response.
   */
  public static TsResponse createUpdateFieldConceptResponse(
      final FieldConcept fieldConcept) {
    if (fieldConcept == null) {
      throw new IllegalArgumentException("field concept can't be null");
    }
    TsResponse result = OBJECT_FACTORY.createTsResponse();
    result.setFieldConcept(createFieldConcept(fieldConcept));

    return result;
  }

  /**
   * Convert FieldConcept JAXB node into protobuf Message
   */
  public static FieldConcept convertFromFieldConcept(final FieldConceptType node,
      int datasourceID) throws Exception {
    if (node == null) {
      throw new IllegalArgumentException("field concept can't be null");
    }

    FieldConcept.Builder builder = FieldConcept.newBuilder();

    // nullToEmpty is needed because protobuf setters throw on null, so a missing URI becomes an
    // empty string.
    builder.setUri(Strings.nullToEmpty(node.getUri()));
    builder.setObjectConceptUri(Strings.nullToEmpty(node.getObjectConceptURI()));
    builder.addAllNames(convertFromNames(node.getNames()));
    // Name characteristics are optional, but when present they must hold a text pattern, or
    // convertFromNameCharacteristics throws.
    if (node.getNameCharacteristics() != null) {
      builder.setNameCharacteristics(convertFromNameCharacteristics(node.getNameCharacteristics()));
    }
    builder.setDescription(Strings.nullToEmpty(node.getDescription()));
    builder.setParentFieldConceptUri(Strings.nullToEmpty(node.getParentFieldConceptURI()));
    builder.addAllDataTypes(convertFromDataTypes(node.getDataTypes()));
    builder.addAllFieldRoles(convertFromFieldRoles(node.getFieldRoles()));

    if (node.getDefaultFormats() != null && !node.getDefaultFormats().isEmpty()) {
      builder.addAllDefaultFormats(node.getDefaultFormats());
    }

    if (node.getValueCharacteristics() != null) {
      builder.setValueCharacteristics(convertFromValueCharacteristics(
          node.getValueCharacteristics()));
    }

    // Empty date strings are skipped, so the message keeps no createdAt. Any other value must
    // parse fully, zone designator included, or the whole conversion fails.
    if (node.getCreatedAt() != null && !node.getCreatedAt().isEmpty()) {
      builder.setCreatedAt(convertDatetimeToTimestamp(node.getCreatedAt()));
    }

    if (node.getUpdatedAt() != null && !node.getUpdatedAt().isEmpty()) {
      builder.setUpdatedAt(convertDatetimeToTimestamp(node.getUpdatedAt()));
    }

    if (node.getValueSource() != null) {
      builder.setValueSource(convertFromValueSource(node.getValueSource(), datasourceID));
    }

    return builder.build();
  }

  /**
   * Get datasource id from field concept structure
   */
  public static String getDatasourceIdFromFieldConcept(FieldConceptType node) {
    if (node != null && node.getValueSource() != null
        && node.getValueSource().getDatasourceValueStore() != null
        && node.getValueSource().getDatasourceValueStore().getDatasourceID() != null) {
      return node.getValueSource().getDatasourceValueStore().getDatasourceID();
    }
    return "";
  }

  /**
   * Set datasource LUID in field concept structure
   */
  public static void setDatasourceIdInFieldConcept(FieldConceptType node,
                                                   String datasourceLuid) {
    // Does nothing when the value source or its datasource store is absent, so no store node is
    // created just to hold the ID.
    if (node != null && node.getValueSource() != null
        && node.getValueSource().getDatasourceValueStore() != null) {
      node.getValueSource().getDatasourceValueStore().setDatasourceID(datasourceLuid);
    }
  }

  /**
   * Create FieldConcept JAXB node from protobuf Message
   */
  private static FieldConceptType createFieldConcept(final FieldConcept fieldConcept) {
    if (fieldConcept == null) {
      throw new IllegalArgumentException("field concept can't be null");
    }

    FieldConceptType node = OBJECT_FACTORY.createFieldConceptType();

    if (!fieldConcept.getUri().isEmpty()) {
      node.setUri(fieldConcept.getUri());
    }

    if (!fieldConcept.getObjectConceptUri().isEmpty()) {
      node.setObjectConceptURI(fieldConcept.getObjectConceptUri());
    }

    // May set null when the message has no name characteristics or no regexps.
    node.setNameCharacteristics(createNameCharacteristics(fieldConcept));

    node.getNames().addAll(createNames(fieldConcept.getNamesList()));

    if (!fieldConcept.getDescription().isEmpty()) {
      node.setDescription(fieldConcept.getDescription());
    }

    if (!fieldConcept.getParentFieldConceptUri().isEmpty()) {
      node.setParentFieldConceptURI(fieldConcept.getParentFieldConceptUri());
    }

    node.getDataTypes().addAll(createDataTypes(fieldConcept.getDataTypesList()));

    node.getFieldRoles().addAll(createFieldRoles(fieldConcept.getFieldRolesList()));

    // Copied without a check, since an empty protobuf list adds nothing.
    node.getDefaultFormats().addAll(fieldConcept.getDefaultFormatsList());

    node.setValueCharacteristics(createValueCharacteristics(fieldConcept));

    // hasCreatedAt separates an unset timestamp from one set to epoch zero, so an unset one is not
    // rendered as an epoch date string.
    if (fieldConcept.hasCreatedAt()) {
      node.setCreatedAt(convertTimestampToDatetime(fieldConcept.getCreatedAt()));
    }

    if (fieldConcept.hasUpdatedAt()) {
      node.setUpdatedAt(convertTimestampToDatetime(fieldConcept.getUpdatedAt()));
    }

    // getValueSource returns a default instance when unset, whose kind is KIND_NOT_SET, so
    // createValueSource reaches its default branch and the node's value source becomes null.
    node.setValueSource(createValueSource(fieldConcept.getValueSource()));

    return node;
  }

  /**
   * Copies name, locale, weight and primary flag for each name, and returns an empty list for a
   * null input.
   */
  private static List<NameType> createNames(final List<Name> names) {
    List<NameType> nameList = new ArrayList<>();

    if (names == null) {
      return nameList;
    }

    for (Name n : names) {
      NameType name = OBJECT_FACTORY.createNameType();
      name.setName(n.getName());
      name.setLocale(n.getLocale());
      name.setWeight(n.getWeight());
      name.setIsPrimary(n.getIsPrimary());
      nameList.add(name);
    }

    return nameList;
  }

  private static NameCharacteristicsType createNameCharacteristics(
      final FieldConcept fieldConcept) {
    // A present characteristics message whose pattern has no regexps is treated as absent, so it
    // is not sent back as an empty node.
    if (!fieldConcept.hasNameCharacteristics()
        || fieldConcept.getNameCharacteristics().getTextPattern().getRegexpsList().isEmpty()) {
      return null;
    }

    NameCharacteristicsType nameChar = OBJECT_FACTORY.createNameCharacteristicsType();
    nameChar.setTextPattern(createTextPattern(fieldConcept.getNameCharacteristics()
      .getTextPattern()));

    return nameChar;
  }

  private static ValueCharacteristicsType createValueCharacteristics(
      final FieldConcept fieldConcept) {
    if (!fieldConcept.hasValueCharacteristics()) {
      return null;
    }

    ValueCharacteristicsType valueChar = OBJECT_FACTORY.createValueCharacteristicsType();
    // The value-characteristics node is returned whenever the message has characteristics, even
    // when no text pattern is set or the pattern has no regexps.
    if (fieldConcept.getValueCharacteristics().hasTextPattern()) {
      valueChar.setTextPattern(createTextPattern(fieldConcept.getValueCharacteristics()
          .getTextPattern()));
    }

    return valueChar;
  }

  private static TextPatternType createTextPattern(final TextPattern textPattern) {
    // An empty regex list yields null, not an empty pattern node.
    if (textPattern == null || textPattern.getRegexpsList().isEmpty()) {
      return null;
    }

    TextPatternType tpNode = OBJECT_FACTORY.createTextPatternType();
    if (textPattern.getRegexpsList() != null && !textPattern.getRegexpsList().isEmpty()) {
      tpNode.getRegex().addAll(textPattern.getRegexpsList());
    }

    return tpNode;
  }

  private static List<DataTypeType> createDataTypes(final List<DataType> dataTypes) {
    List<DataTypeType> dataTypeList = new ArrayList<>();

    if (dataTypes == null) {
      return dataTypeList;
    }

    // Each protobuf enum constant's name is passed to DataTypeType.fromValue, so the two enums
    // must spell their constants the same way.
    dataTypeList = dataTypes.stream()
        .map(dt -> DataTypeType.fromValue(dt.toString()))
        .collect(Collectors.toList());

    return dataTypeList;
  }

  private static List<FieldRoleType> createFieldRoles(final List<FieldRole> fieldRoles) {
    List<FieldRoleType> fieldRoleList = new ArrayList<>();

    if (fieldRoles == null) {
      return fieldRoleList;
    }

    // Same name-based mapping as createDataTypes, so FieldRoleType values must match the FieldRole
    // constant names.
    fieldRoleList = fieldRoles.stream()
        .map(fr -> FieldRoleType.fromValue(fr.toString()))
        .collect(Collectors.toList());

    return fieldRoleList;
  }

  private static FieldMatchType createFieldMatchType(
      final FieldMatch fieldMatch) {
    FieldMatchType node = OBJECT_FACTORY.createFieldMatchType();

    // The embedded concept is added only when its URI is non-empty, since protobuf returns a
    // default instance rather than null for an unset message.
    if (fieldMatch.getFieldConcept() != null
        && !fieldMatch.getFieldConcept().getUri().isEmpty()) {
      node.setFieldConcept(createFieldConcept(fieldMatch.getFieldConcept()));
    }

    // The URI is copied even when empty, because protobuf string getters return an empty string
    // for unset fields.
    if (fieldMatch.getFieldConceptUri() != null) {
      node.setFieldConceptURI(fieldMatch.getFieldConceptUri());
    }

    // Only positive weights are set. Zero, which is also the protobuf default, leaves the weight
    // unset.
    if (fieldMatch.getWeight() > 0) {
      node.setWeight(fieldMatch.getWeight());
    }

    for (ValueMatch vm : fieldMatch.getValueMatchesList()) {
      node.getValueMatches().add(createValueMatch(vm));
    }

    return node;
  }

  /**
   * Exactly one kind is set, checked in the order number, string, time, and falls back to bool. A
   * node with both a number and a string yields only the number, and a node with none of them
   * becomes a bool value.
   */
  private static Value convertFromValue(final SemanticsValueType valueType) throws Exception {
    if (valueType == null) {
      return null;
    }
    Value.Builder valueBuilder = Value.newBuilder();

    if (valueType.getNumberValue() != null) {
      valueBuilder.setNumberValue(valueType.getNumberValue());
    } else if (valueType.getStringValue() != null) {
      valueBuilder.setStringValue(valueType.getStringValue());
    } else if (valueType.getTimeValue() != null) {
      valueBuilder.setTimeValue(convertDatetimeToTimestamp(valueType.getTimeValue()));
    } else {
      valueBuilder.setBoolValue(valueType.isBoolValue());
    }
    return valueBuilder.build();
  }

  private static Timestamp convertDatetimeToTimestamp(final String time) throws Exception {
    // A new SimpleDateFormat is made per call because the class is not thread-safe. The pattern
    // has second precision, so the millisecond remainder is normally zero. For example, millis
    // 1500 would give seconds 1 and nanos 500,000,000.
    final long millis = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX").parse(time).getTime();
    Timestamp timestamp = Timestamp.newBuilder().setSeconds(millis / 1000).
      setNanos((int) ((millis % 1000) * 1000000)).build();
    return timestamp;
  }

  private static String convertTimestampToDatetime(final Timestamp timestamp) {
    // Sub-second nanos are dropped by the pattern. The date is rendered in the JVM's default time
    // zone, with X printing that offset or Z.
    Instant inst = Instant.ofEpochSecond(timestamp.getSeconds(), timestamp.getNanos());
    return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX").format(Date.from(inst));
  }

  private static ValueMatchType createValueMatch(
      final ValueMatch valueMatch) {
    ValueMatchType node = OBJECT_FACTORY.createValueMatchType();

    // The value may be null when the match has none, and the concept may be null when its URI is
    // empty.
    node.setValue(createValue(valueMatch));

    node.setWeight(valueMatch.getWeight());

    node.setValueConcept(createValueConcept(valueMatch.getValueConcept()));

    // The signature node is always attached. When the match has no signature, both its URIs stay
    // unset.
    ValueConceptSignature vcSignature = new ValueConceptSignature();
    if (valueMatch.hasSignature()) {
      vcSignature.setValueConceptURI(valueMatch.getSignature().getValueConceptUri());
      vcSignature.setFieldConceptURI(valueMatch.getSignature().getFieldConceptUri());
    }

    node.setValueConceptSignature(vcSignature);

    return node;
  }

  private static SemanticsValueType createValue(final ValueMatch valueMatch) {
    if (!valueMatch.hasValue()) {
      return null;
    }

    Value value = valueMatch.getValue();
    SemanticsValueType node = OBJECT_FACTORY.createSemanticsValueType();

    // Switches on the protobuf oneof case. KIND_NOT_SET falls to the default branch, which only
    // logs, so an empty value node is returned instead of null.
    switch (value.getKindCase()) {
    case NUMBER_VALUE:
        node.setNumberValue(value.getNumberValue());
        break;
    case STRING_VALUE:
        node.setStringValue(value.getStringValue());
      break;
    case TIME_VALUE:
        node.setTimeValue(convertTimestampToDatetime(value.getTimeValue()));
      break;
    case BOOL_VALUE:
        node.setBoolValue(value.getBoolValue());
      break;
    default:
        S_LOGGER.debug("invalid value type");
    };

    return node;
  }

  private static ValueConceptType createValueConcept(
      final ValueConcept valueConcept) {
    // An empty URI marks an absent concept, because the protobuf getter never returns null for an
    // unset message.
    if (valueConcept == null || valueConcept.getUri().isEmpty()) {
      return null;
    }

    ValueConceptType node = OBJECT_FACTORY.createValueConceptType();

    node.setUri(valueConcept.getUri());

    // Copied even when empty, unlike description and parent URI below.
    node.setFieldConceptURI(valueConcept.getFieldConceptUri());

    if (!valueConcept.getNamesList().isEmpty()) {
      node.getNames().addAll(createNames(valueConcept.getNamesList()));
    }

    if (!valueConcept.getDescription().isEmpty()) {
      node.setDescription(valueConcept.getDescription());
    }
    if (!valueConcept.getParentValueConceptUri().isEmpty()) {
      node.setParentValueConceptURI(valueConcept.getParentValueConceptUri());
    }

    return node;
  }

  private static List<Name> convertFromNames(List<NameType> names) {
    List<Name> nameList = new ArrayList<>();
    if (names == null || names.isEmpty()) {
      return nameList;
    }

    for (NameType n : names) {
      Name.Builder nameBuilder = Name.newBuilder();
      // Null strings become empty. Weight and primary flag are boxed, so they are set only when
      // present, leaving protobuf defaults otherwise.
      nameBuilder.setName(Strings.nullToEmpty(n.getName()));
      nameBuilder.setLocale(Strings.nullToEmpty(n.getLocale()));
      if (n.getWeight() != null) {
        nameBuilder.setWeight(n.getWeight());
      }

      if (n.isIsPrimary() != null) {
        nameBuilder.setIsPrimary(n.isIsPrimary());
      }

      nameList.add(nameBuilder.build());
    }

    return nameList;
  }

  private static NameCharacteristics convertFromNameCharacteristics(
      final NameCharacteristicsType node) {
    // A characteristics node without a text pattern is rejected instead of being converted to an
    // empty pattern.
    if (node.getTextPattern() == null) {
      throw new IllegalArgumentException("invalid NameCharacteristics");
    }

    NameCharacteristics.Builder builder = NameCharacteristics.newBuilder()
      .setTextPattern(convertFromTextPattern(node.getTextPattern()));

    return builder.build();
  }

  private static ValueCharacteristics convertFromValueCharacteristics(
      final ValueCharacteristicsType node) {
    // Same rule as for name characteristics: the text pattern is required.
    if (node.getTextPattern() == null) {
      throw new IllegalArgumentException("invalid ValueCharacteristics");
    }

    ValueCharacteristics.Builder builder = ValueCharacteristics.newBuilder()
      .setTextPattern(convertFromTextPattern(node.getTextPattern()));

    return builder.build();
  }

  private static TextPattern convertFromTextPattern(final TextPatternType node) {
    TextPattern.Builder builder = TextPattern.newBuilder();

    // A null or empty regex list gives a TextPattern with no regexps.
    if (node.getRegex() != null && !node.getRegex().isEmpty()) {
      builder.addAllRegexps(node.getRegex());
    }

    return builder.build();
  }

  private static List<DataType> convertFromDataTypes(final List<DataTypeType> dataTypes) {
    List<DataType> dtList = new ArrayList<>();
    if (dataTypes == null || dataTypes.isEmpty()) {
      return dtList;
    }

    for (DataTypeType dtNode : dataTypes) {
      // Null entries are rejected. DataType.valueOf throws IllegalArgumentException when the
      // node's value names no enum constant.
      if (dtNode == null) {
        throw new IllegalArgumentException("invalid DataType");
      }

      dtList.add(DataType.valueOf(dtNode.value()));
    }

    return dtList;
  }

  private static List<FieldRole> convertFromFieldRoles(final List<FieldRoleType> fieldRoles) {
    List<FieldRole> frList = new ArrayList<>();
    if (fieldRoles == null || fieldRoles.isEmpty()) {
      return frList;
    }

    for (FieldRoleType frNode : fieldRoles) {
      // Same checks as convertFromDataTypes, applied to field roles.
      if (frNode == null) {
        throw new IllegalArgumentException("invalid FieldRole");
      }

      frList.add(FieldRole.valueOf(frNode.value()));
    }

    return frList;
  }

  private static ValueSource convertFromValueSource(final ValueSourceType node,
      int datasourceID) {
    // Requires a datasource store with a field name and a datasourceID other than -1. The store's
    // own string ID is ignored, and the passed integer is used instead.
    if (node == null || node.getDatasourceValueStore() == null
        || datasourceID == -1 || node.getDatasourceValueStore().getFieldName() == null) {
      throw new IllegalArgumentException("invalid ValueSource");
    }

    ValueSource.Builder builder = ValueSource.newBuilder();
    // Only the datasource kind of value source is ever built here.
    builder.setDataSource(DataSourceValueSource.newBuilder().setPublishedDatasourceId(datasourceID)
        .setFieldName(node.getDatasourceValueStore().getFieldName()).build());

    return builder.build();
  }

  private static ValueSourceType createValueSource(final ValueSource vs) {
    if (vs == null) {
      return null;
    }

    ValueSourceType node = OBJECT_FACTORY.createValueSourceType();
    // Only DATA_SOURCE is mapped, with the integer ID rendered in decimal, so 42 becomes "42". Any
    // other kind, including unset, is logged and yields null.
    switch (vs.getKindCase()) {
      case DATA_SOURCE:
        DataSourceValueStoreType dsStoreNode = OBJECT_FACTORY.createDataSourceValueStoreType();
        dsStoreNode.setDatasourceID(String.valueOf(vs.getDataSource().getPublishedDatasourceId()));
        dsStoreNode.setFieldName(vs.getDataSource().getFieldName());
        node.setDatasourceValueStore(dsStoreNode);
        break;
      default:
        S_LOGGER.debug("invalid ValueSource type");
        return null;
    }

    return node;
  }
}
