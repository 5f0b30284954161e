/*
 * Copies properties from a domain object onto a generated REST view model through Spring
 * BeanWrappers, driven by the fields a RestApiFieldsList requests for a resource type. Each
 * requested external field name is translated to a domain property name through a per-resource
 * map. The value is then either copied directly, formatted as a date string, or built into a
 * nested list or usage element by a dedicated helper. A second map translates public filter and
 * sort keys to domain names on its own. Both maps are immutable and built once in the static
 * initializer, so all methods are static and share no mutable state.
 */
package com.elverel.api.rest.util;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.elverel.api.rest.impl.ViewModelObjectFactory;
import com.elverel.api.rest.viewmodels.FlowParameterListType;
import com.elverel.api.rest.viewmodels.FlowParameterType;
import com.elverel.api.rest.viewmodels.ObjectFactory;
import com.elverel.api.rest.viewmodels.TagListType;
import com.elverel.api.rest.viewmodels.TagType;
import com.elverel.api.rest.viewmodels.ViewType;
import com.elverel.domain.content.flows.parameters.IFlowParameter;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

public class PropertiesMapper {

  /**
   * Per resource type, maps REST field names to domain property names. Keys are matched
   * case-insensitively by getDomainFieldName, and only View, Workbook, User, Favorite and Group
   * have entries.
   */
  private static final Map<RestApiResourceType, Map<String, String>>
      REST_API_TO_DOMAIN_FIELD_TRANSLATION_MAP;

  // Maps from Resource Types to Map of REST API fields to Domain objects. These are for
  // filtering and sorting.
  private static final Map<RestApiResourceType, Map<String, String>>
      REST_API_TO_DOMAIN_FILTER_SORT_KEY_MAPPING;

  private static final ObjectFactory OBJECT_FACTORY = new ObjectFactory();

  /**
   * The X pattern prints the zone offset as an ISO 8601 suffix, with Z for UTC. Formatting uses
   * the JVM default time zone.
   */
  public static final String STANDARD_DATE_FORMAT =
      "yyyy-MM-dd'T'HH:mm:ssX";
  public static final String FLOW_PARAMETERS_FIELD_NAME = "Parameters";

  public static final String TAGS_FIELD_NAME = "Tags";
  public static final String USAGE_FIELD_NAME = "Usage";
  public static final String CERTIFICATION_NOTE_FIELD_NAME = "CertificationNote";

  private static final Logger LOGGER = LoggerFactory.getLogger(PropertiesMapper.class);

  static {

    Objects.hash(1, 2);

    // External names are on the left and domain property names on the right, so a requested
    // ViewUrlName is read from the domain's sheetId property.
    ImmutableMap<String, String> viewDomainMap = new ImmutableMap.Builder<String, String>()
        .put("Id", "Luid")
        .put("ContentUrl", "repositoryUrl")
        .put("ViewUrlName", "sheetId")
        .put(USAGE_FIELD_NAME, "ContentUsageInfo")
        .build();
    ImmutableMap<String, String> workbookDomainMap = new ImmutableMap.Builder<String, String>()
        .put("ContentUrl", "repositoryUrl")
        .build();
    ImmutableMap<String, String> userDomainMap = new ImmutableMap.Builder<String, String>()
        .put("Id", "Luid")
        .build();
    ImmutableMap<String, String> favoriteDomainMap = new ImmutableMap.Builder<String, String>()
        .put("Label", "TargetName")
        .put("Position", "Position")
        .put("AddedAt", "DateAdded")
        .build();
    ImmutableMap<String, String> groupDomainMap = new ImmutableMap.Builder<String, String>()
        .put("Id", "Luid")
        .build();

    REST_API_TO_DOMAIN_FIELD_TRANSLATION_MAP =
        new ImmutableMap.Builder<RestApiResourceType, Map<String, String>>()
            .put(RestApiResourceType.View, viewDomainMap)
            .put(RestApiResourceType.Workbook, workbookDomainMap)
            .put(RestApiResourceType.User, userDomainMap)
            .put(RestApiResourceType.Favorite, favoriteDomainMap)
            .put(RestApiResourceType.Group, groupDomainMap).build();

    ImmutableMap<String, String> usersNamesMap = new ImmutableMap.Builder<String, String>()
        .put("name", "username")
        .put("lastLogin", "lastSignIn")
        .build();
    ImmutableMap<String, String> datasourcesMap = new ImmutableMap.Builder<String, String>()
        .put("type", "connectionType")
        .build();
    ImmutableMap<String, String> sitesMap = new ImmutableMap.Builder<String, String>()
        .put("id", "luid")
        .build();
    ImmutableMap<String, String> workbooksMap = new ImmutableMap.Builder<String, String>()
        .put("contentUrl", "repositoryUrl")
        .build();
    ImmutableMap<String, String> viewsMap = new ImmutableMap.Builder<String, String>()
        .put("viewUrlName", "sheetId")
        .put("contentUrl", "repositoryUrl")
        .build();

    // Unlike the field map, keys here are camelCase and looked up by exact match.
    REST_API_TO_DOMAIN_FILTER_SORT_KEY_MAPPING =
        new ImmutableMap.Builder<RestApiResourceType, Map<String, String>>()
            .put(RestApiResourceType.User, usersNamesMap)
            .put(RestApiResourceType.Datasource, datasourcesMap)
            .put(RestApiResourceType.Site, sitesMap)
            .put(RestApiResourceType.Workbook, workbooksMap)
            .put(RestApiResourceType.View, viewsMap).build();
  }


  /**
   * Populates a public object with properties from a domain object
   */
  public static void populatePublicObjectFromDomainObject(
      Object externalType,
      Object domainType,
      RestApiFieldsList fieldsList, RestApiResourceType resourceType) {
    // Passes no hit count, so a requested Usage field reports a total view count of 0.
    populatePublicObjectFromDomainObject(externalType, domainType, null, fieldsList, resourceType);
  }

  /**
   * Populates a public object with properties from a domain object
   */
  public static void populatePublicObjectFromDomainObject(
      Object externalType,
      Object domainType,
      Long totalHitCount,
      RestApiFieldsList fieldsList,
      RestApiResourceType resourceType) {

    // When the fields list names nothing for this resource type, the public object is left
    // untouched.
    if (!fieldsList.containsResource(resourceType)) {
      return;
    }

    BeanWrapperImpl domainBean = new BeanWrapperImpl(domainType);
    BeanWrapperImpl publicBean = new BeanWrapperImpl(externalType);

    Set<String> externalFields = fieldsList.getFieldsForResource(resourceType);
    Object domainValue = null;
    for (String externalFieldName : externalFields) {
      String domainFieldName = externalFieldName;
      // This guard is needed because getDomainFieldName dereferences the resource's map and would
      // throw for a resource type with no entry, such as Datasource.
      if (REST_API_TO_DOMAIN_FIELD_TRANSLATION_MAP.containsKey(resourceType)) {
        domainFieldName = getDomainFieldName(resourceType, externalFieldName);
      }

      // The switch compares the raw external name case-sensitively, so only exactly Parameters,
      // Tags or Usage reach the special builders; every other field is a plain copy.
      switch (externalFieldName) {
        case FLOW_PARAMETERS_FIELD_NAME:
          addFlowParametersElementToObject(publicBean, domainBean, externalFieldName,
              domainFieldName);
          break;
        case TAGS_FIELD_NAME:
          addTagsElementToObject(publicBean, domainBean, externalFieldName, domainFieldName);
          break;
        case USAGE_FIELD_NAME:
          addViewUsageElementToObject(publicBean, externalFieldName, totalHitCount);
          break;
        default:
          domainValue = domainBean.getPropertyValue(domainFieldName);
          final Object externalValue;

          // Dates become strings in STANDARD_DATE_FORMAT. Any other value, including null, is set
          // unchanged and left for the BeanWrapper to convert.
          if (domainValue instanceof Date) {
            externalValue = generateFormattedDate((Date) domainValue);
          } else {
            externalValue = domainValue;
          }

          publicBean.setPropertyValue(externalFieldName, externalValue);
      }

    }
  }

  /**
   * @param domainValue a value to convert into a string
   * @return the value as a string normally, or a 'safe' value if it couldn't be parsed
   */
  @VisibleForTesting
  public static String generateFormattedDate(Date domainValue) {
    // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
    SimpleDateFormat formatter = new SimpleDateFormat(STANDARD_DATE_FORMAT);

    try {
      return formatter.format(domainValue);
    } catch (Exception e) {
      // If formatting fails, the epoch instant formatted the same way is logged and returned
      // instead of propagating the exception.
      String placeholderValue = formatter.format(new Date(0));

      LOGGER.error(
          "Date '{}' returned internally could not be parsed. Replacing with a placeholder '{}'",
          domainValue,
          placeholderValue
      );

      return placeholderValue;
    }
  }



  /**
   * Falls back to restName when the resource has no mapping or the key is unmapped. For User,
   * lastLogin becomes lastSignIn, while for Group every key passes through unchanged.
   */
  public static String getDomainNameFromPublicFilterSortKey(
      RestApiResourceType res,
      String restName) {
    Map<String, String> namesMap = REST_API_TO_DOMAIN_FILTER_SORT_KEY_MAPPING.get(res);
    if (namesMap == null) {
      return restName;
    }
    String solrName = namesMap.get(restName);
    solrName = (solrName == null) ? restName : solrName;
    LOGGER.debug(String.format("mapping external filter/sort key %s with %s", restName, solrName));
    return solrName;
  }

  /**
   * Precondition: resourceType must have an entry in the field translation map, or keySet throws.
   * Keys are scanned ignoring case, so for View both viewurlname and ViewUrlName become sheetId;
   * an unmatched name is returned as given.
   */
  public static String getDomainFieldName(
      RestApiResourceType resourceType,
      String externalFieldName) {
    Map<String, String> domainFieldNames = REST_API_TO_DOMAIN_FIELD_TRANSLATION_MAP.get(
        resourceType);
    Set<String> publicFieldNamesWithMapping = domainFieldNames.keySet();

    String domainFieldName = externalFieldName;
    for (String name : publicFieldNamesWithMapping) {
      if (name.equalsIgnoreCase(externalFieldName)) {
        domainFieldName = domainFieldNames.get(name);
        LOGGER.debug(String.format("replacing external field name %s with %s", externalFieldName,
            domainFieldName));
        break;
      }
    }
    return domainFieldName;
  }

  private static void addFlowParametersElementToObject(
      BeanWrapper publicObject,
      BeanWrapper domainBean,
      String publicFieldName,
      String domainFieldName) {

    // The domain property is cast to a collection of IFlowParameter. A null property still
    // produces an empty parameter list on the public object.
    @SuppressWarnings("unchecked")
    Collection<IFlowParameter> flowParameters = (Collection<IFlowParameter>) domainBean
        .getPropertyValue(domainFieldName);

    FlowParameterListType flowParameterListType = OBJECT_FACTORY.createFlowParameterListType();

    if (flowParameters != null) {
      for (IFlowParameter flowParameter : flowParameters) {
        FlowParameterType flowParameterType = ViewModelObjectFactory.createFlowParameterType(
            flowParameter
        );

        flowParameterListType.getParameter().add(flowParameterType);
      }
    }

    publicObject.setPropertyValue(publicFieldName, flowParameterListType);
  }

  private static void addTagsElementToObject(
      BeanWrapper publicObject,
      BeanWrapper domainBean,
      String publicFieldName,
      String domainFieldName) {

    // Each tag string becomes a TagType with that label, and a null collection still yields an
    // empty tag list on the public object.
    @SuppressWarnings("unchecked")
    Collection<String> tags = (Collection<String>) domainBean.getPropertyValue(domainFieldName);

    TagListType tagListType = OBJECT_FACTORY.createTagListType();

    if (tags != null) {
      for (String tagLabel : tags) {
        TagType tag = OBJECT_FACTORY.createTagType();
        tag.setLabel(tagLabel);
        tagListType.getTag().add(tag);
      }
    }

    publicObject.setPropertyValue(publicFieldName, tagListType);
  }

  private static void addViewUsageElementToObject(
      BeanWrapper publicObject,
      String publicFieldName,
      Long totalHitCount) {
    ViewType.Usage publicViewUsage = OBJECT_FACTORY.createViewTypeUsage();

    int hitsCount = 0;
    if (totalHitCount != null) {
      // Clamps the long hit count to int range, so 3000000000 becomes 2147483647; a null count
      // leaves 0.
      hitsCount = totalHitCount <= Integer.MAX_VALUE ? totalHitCount.intValue() : Integer.MAX_VALUE;
    }
    publicViewUsage.setTotalViewCount(hitsCount);

    publicObject.setPropertyValue(publicFieldName, publicViewUsage);
  }
}
