/*
 * For controller parameters annotated with RestApiDataExportParams, builds a
 * RestApiDataExportProperties from the type, format and maxAge query parameters. Spring calls
 * supportsParameter first and calls resolveArgument only for parameters that match.
 * resolveArgument validates type and format and parses maxAge. It then adds any visual-filter
 * parameters as a show-command string. A bad type, format or filter input ends in a
 * BadRequestRestException with the INVALID_PARAMETER code.
 */
package com.elverel.api.rest.util;

import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.util.RestApiDataExportProperties.RestApiDataExportFormat;
import com.elverel.api.rest.util.RestApiDataExportProperties.RestApiDataExportType;
import com.elverel.api.rest.vizexport.util.ExportTypeExtensionsHelper;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.core.MethodParameter;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * Resolves {@link RestApiDataExportParams} type from the url query parameters
 *
 */
@Component
public class RestApiDataExportParamsResolver implements HandlerMethodArgumentResolver {
  private static final String DATA_EXPORT_TYPE = "type";
  private static final String DATA_EXPORT_FORMAT = "format";
  private static final String MAX_AGE = "maxAge";

  @Override
  public boolean supportsParameter(final MethodParameter parameter) {
    return parameter.hasParameterAnnotation(RestApiDataExportParams.class);
  }

  @Override
  public Object resolveArgument(final MethodParameter parameter, final ModelAndViewContainer mavContainer,
      final NativeWebRequest webRequest, final WebDataBinderFactory binderFactory) throws Exception {

    // getParameter returns null for an absent parameter; the type and format parsers treat null
    // like an empty value and fall back to DEFAULT.
    final String dataType = webRequest.getParameter(DATA_EXPORT_TYPE);
    final String dataFormat = webRequest.getParameter(DATA_EXPORT_FORMAT);
    final String maxAgeParam = webRequest.getParameter(MAX_AGE);

    // Java evaluates constructor arguments left to right, so type is checked before format; if
    // both are invalid, the error reports type.
    final RestApiDataExportProperties exportProperties = new RestApiDataExportProperties(parseTypeParam(dataType),
        parseFormatParam(dataFormat), RestApiUtils.parseIntegerParameter(maxAgeParam));

    // Filters go through a setter after construction; with no filter parameters the show-command
    // string stays empty and hasShowCommands returns false.
    parseVisualFilters(exportProperties, webRequest);

    return exportProperties;
  }

  private void parseVisualFilters(final RestApiDataExportProperties exportProperties,
      final NativeWebRequest webRequest) {
    final Map<String, String> vizFilters = RestApiUtils.getVisualFiltersParamMap(webRequest);
    // An empty filter map is skipped. For a non-empty map, any failure while turning it into a
    // query string becomes a BadRequestRestException with the generic query-view export message
    // key.
    if (vizFilters.size() != 0) {
      try {
        final String queryStr = RestApiUtils.doURLify(vizFilters);
        exportProperties.setShowCommandString(queryStr);
      } catch (final Exception e) {
        // Catch any exceptions from parsing the map
        throw new BadRequestRestException("Error occurred while parsing the visual filter parameters",
            RestApiErrorResponseCode.INVALID_PARAMETER,
            "errors.bad_request.detail.generic_query_view_export_error");
      }
    }
  }

  private RestApiDataExportType parseTypeParam(final String dataType) {
    // An absent or empty type gives DEFAULT, which prints as SUMMARY. Otherwise the text is
    // checked case-insensitively against the enum strings before it is mapped: "summary" passes,
    // while "detail" throws and names the type parameter.
    RestApiDataExportType det = RestApiDataExportType.DEFAULT;

    if (!StringUtils.isEmpty(dataType)) {
      if (!RestApiDataExportProperties.isSupportedExportType(dataType)) {
        throw new BadRequestRestException(String.format("Invalid value %s for request parameter 'type'.", dataType),
            RestApiErrorResponseCode.INVALID_PARAMETER, "errors.bad_request.detail.invalid_type_parameter", "type");
      }
      det = ExportTypeExtensionsHelper.getDataTypeEnum(dataType);
    }
    return det;
  }

  private RestApiDataExportFormat parseFormatParam(final String dataFormat) {
    // Works the same way as parseTypeParam: an empty value gives DEFAULT, which prints as CSV.
    // "csv" and "CSV" pass the check, and any other text throws and names the format parameter.
    RestApiDataExportFormat def = RestApiDataExportFormat.DEFAULT;

    if (!StringUtils.isEmpty(dataFormat)) {
      if (!RestApiDataExportProperties.isSupportedExportFormat(dataFormat)) {
        throw new BadRequestRestException(String.format("Invalid value %s for request parameter 'format'.", dataFormat),
            RestApiErrorResponseCode.INVALID_PARAMETER, "errors.bad_request.detail.invalid_type_parameter", "format");
      }
      def = ExportTypeExtensionsHelper.getDataFormatEnum(dataFormat);
    }
    return def;
  }
}
