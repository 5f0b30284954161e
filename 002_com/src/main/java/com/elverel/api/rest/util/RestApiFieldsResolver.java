/*
 * For controller parameters annotated with RestApiFieldsParam, turns the fields query parameter
 * into a RestApiFieldsList; the annotation's type names the main resource. resolveArgument reads
 * the API version from the path and splits the parameter on commas. It starts from the default
 * fields, all fields or an empty list, then files each remaining entry under the main resource or
 * a named sub-resource. validateFields checks the result against RestApiSupportedFields for that
 * version and main resource, and an unknown name ends in BadRequestRestException.
 */
package com.elverel.api.rest.util;

import com.google.common.collect.Maps;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.util.ClientAppUtils;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.MethodParameter;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * Resolves {@link RestApiFieldsList} from the url query parameters
 * The supported values for the fields parameter are:
 *   ?fields=_all_ - returns all schema fields
 *   &fields=_default_ - the returned schema will contain the unchanged default fields.
 *   &fields=_default_[,additionalPropertyA][,additionalPropertyB] - returned schema will contain the default
 *   fields + the additionally listed fields.
 *   &fields=[propertyA][,propertyB...] - returned schema will include only the listed fields
 *
 */
@Component
public class RestApiFieldsResolver implements HandlerMethodArgumentResolver {

  public static final String FIELDS_KEY = "fields";
  public static final String ALL_FIELDS = "_all_";
  public static final String DEFAULT_FIELDS = "_default_";
  // Maps field names used in the schema to the resource names of the internal implementation
  private static final Map<String, String> FIELD_TO_INTERNAL_RESOURCE_NAME_MAPPING = Maps.newHashMap();
  static {
    // The lookup happens after capitalization, so "owner" becomes Owner and then User.
    FIELD_TO_INTERNAL_RESOURCE_NAME_MAPPING.put("Owner", "User");
  }

  private final Logger m_logger = LoggerFactory.getLogger(RestApiFieldsResolver.class);

  @Override
  public boolean supportsParameter(final MethodParameter parameter) {
    return parameter.hasParameterAnnotation(RestApiFieldsParam.class);
  }

  /**
   * The match is case-sensitive against each constant's string form, which is why resolveArgument
   * capitalizes names before calling this.
   */
  private boolean isResourceType(final String fieldName) {
    for (final RestApiResourceType resourceType : RestApiResourceType.values()) {
      if (resourceType.toString().equals(fieldName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * A name with no mapping passes through unchanged; only Owner is rewritten, to User.
   */
  public String getResourceNameFromField(final String fieldElement) {
    final String resourceName = FIELD_TO_INTERNAL_RESOURCE_NAME_MAPPING.get(fieldElement);
    return (resourceName == null) ? fieldElement : resourceName;
  }

  /**
   * Checks only the resources present in the list. Each resource's input set must be a subset of
   * that resource's valid names for this version and main resource, and the error message shows
   * both sets.
   */
  private void validateFields(final RestApiVersion apiVersion, final RestApiResourceType mainResource,
      final RestApiFieldsList fieldsList) {
    final Map<RestApiResourceType, Set<String>> validFieldsMap = RestApiSupportedFields.getAllFieldsForResource(
        apiVersion, mainResource);

    for (final RestApiResourceType resourceType : RestApiResourceType.values()) {
      if (fieldsList.containsResource(resourceType)) {
        final Set<String> validFields = validFieldsMap.get(resourceType);
        final Set<String> inputFields = fieldsList.getFieldsForResource(resourceType);

        if (!validFields.containsAll(inputFields)) {
          final String errMessage = String.format(
              "Invalid field names '%s' for %s. Valid field names are: %s.",
              inputFields, resourceType.toString(), validFields);
          throw new BadRequestRestException(errMessage, RestApiErrorResponseCode.INVALID_PARAMETER,
              "errors.invalid_parameter_error.summary");
        }
      }
    }
  }

  @Override
  public Object resolveArgument(final MethodParameter parameter, final ModelAndViewContainer mavContainer,
      final NativeWebRequest webRequest, final WebDataBinderFactory binderFactory) throws Exception {

    final RestApiFieldsParam parameterAnnotation = parameter.getParameterAnnotation(RestApiFieldsParam.class);

    final Map<String, String> pathVariables = ClientAppUtils.getPathVariables(webRequest);
    final String apiVersionParam = pathVariables.get("apiVersion");
    final RestApiVersion apiVersion = RestApiVersion.fromString(apiVersionParam);

    // The annotation's type chooses the main resource used for the default, all-field and
    // valid-field lookups.
    final RestApiResourceType resourceType = parameterAnnotation.type();

    final String fieldsQueryString = webRequest.getParameter(FIELDS_KEY);

    // A missing parameter, or a version before V2_5, skips all parsing and falls through to return
    // null.
    if (fieldsQueryString != null && !apiVersion.isBefore(RestApiVersion.V2_5)) {
      m_logger.debug("Resolving fields parameter: " + fieldsQueryString);

      // Split the query param string into fields
      final String[] fields = fieldsQueryString.split(",");
      int initialFieldIndex = 0;
      RestApiFieldsList fieldsList;

      // Only the first entry can be a keyword, and the match is case-sensitive. _default_ seeds
      // the list with copies of the defaults and skips that entry. _all_ returns every field
      // immediately, ignoring later entries and skipping validation. For example, "_default_,tags"
      // keeps the defaults and adds Tags. An empty parameter splits into one empty entry, which
      // becomes an empty field name.
      if (fields[initialFieldIndex].equals(DEFAULT_FIELDS)) {
        fieldsList = new RestApiFieldsList(RestApiSupportedFields.getDefaultFields(apiVersion, resourceType));
        initialFieldIndex++;
      } else if (fields[initialFieldIndex].equals(ALL_FIELDS)) {
        return new RestApiFieldsList(RestApiSupportedFields.getAllFieldsForResource(apiVersion, resourceType));
      } else {
        fieldsList = new RestApiFieldsList();
      }

      String field;
      // Both branches reset subField for every entry, so a dotted entry cannot pass its sub-field
      // on to the next entry.
      String subField = null;
      for (int i = initialFieldIndex; i < fields.length; i++) {
        String fieldNested = fields[i];

        // "owner.name" splits into Owner and Name, and in "a.b.c" only "a" and "b" are used.
        // Trailing empty parts are dropped by split, so "owner." or "." has fewer than two parts
        // and is rejected.
        if (fieldNested.contains(".")) {
          final String[] fieldParts = fieldNested.split("\\.");
          if (fieldParts.length < 2) {
            throw new BadRequestRestException(String.format("Invalid field name '%s'.", fieldNested),
                RestApiErrorResponseCode.INVALID_PARAMETER, "errors.invalid_parameter_error.summary");
          }
          field = fieldParts[0];
          subField = fieldParts[1];
          // capitalize only upper-cases the first character, so "lastName" becomes LastName and
          // the rest of the name must already match the schema's casing.
          field = StringUtils.capitalize(field);
          subField = StringUtils.capitalize(subField);
        } else {
          field = StringUtils.capitalize(fieldNested);
          subField = null;
        }

        // Map the field names used in the schema (e.g. Owner) to the internal resource names (e.g. User)
        field = getResourceNameFromField(field);

        // An entry whose name matches a resource type is treated as a sub-resource; any other
        // entry is a field of the main resource.
        if (isResourceType(field)) {
          final RestApiResourceType subResourceType = RestApiResourceType.valueOf(field);
          if (subResourceType == null) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, field);
          }
          // A bare sub-resource name adds that sub-resource's default fields for this main
          // resource. When none are defined, nothing is added and validation skips it. A dotted
          // entry adds only its one sub-field.
          if (subField == null) {
            // If this is a sub-resource we add it with its default fields
            final Set<String> subResourceFields = RestApiSupportedFields.getDefaultFieldsForSubResource(apiVersion,
                resourceType, subResourceType);
            if (subResourceFields != null) {
              fieldsList.addFieldsForResource(subResourceType, subResourceFields);
            }
          } else {
            // Add the sub-resource field to the sub resource list
            fieldsList.addFieldForResource(subResourceType, subField);
          }
        } else {
          // If not a sub-resource, add the field normally
          fieldsList.addFieldForResource(resourceType, field);
        }
      }

      // Covers the plain and _default_ paths. For example, "fields=name,foo" fails unless both
      // Name and Foo are valid field names of the main resource.
      validateFields(apiVersion, resourceType, fieldsList);

      return fieldsList;
    }

    return null;
  }
}
