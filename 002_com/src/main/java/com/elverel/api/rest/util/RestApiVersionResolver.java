/*
 * Resolves Spring MVC handler parameters annotated with RestApiVersionParam into a RestApiVersion
 * parsed from the "apiVersion" path variable. supportsParameter picks the parameters, and
 * resolveArgument parses the version. When the handler method has no RestApiMethod annotation, it
 * falls back to the default version. Otherwise it rejects unknown versions and versions outside
 * the method's range through validateSupportedApiVersion, and those failures surface as
 * ResourceNotFoundRestException.
 */
package com.elverel.api.rest.util;

import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.util.ClientAppUtils;

import java.util.HashMap;
import java.util.Map;

import org.springframework.core.MethodParameter;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * Converts a {@link RestApiVersionParam} method parameter into the parsed {@link RestApiVersion}
 * enum value.
 */
@Component
public class RestApiVersionResolver implements HandlerMethodArgumentResolver {

  public static final String API_VERSION_PARAM_NAME = "apiVersion";

  public boolean supportsParameter(final MethodParameter parameter) {
    return parameter.hasParameterAnnotation(RestApiVersionParam.class);
  }

  public Object resolveArgument(final MethodParameter parameter, final ModelAndViewContainer mavContainer,
                                final NativeWebRequest webRequest,
                                final WebDataBinderFactory binderFactory) throws Exception {
    Map<String, String> pathVariables = ClientAppUtils.getPathVariables(webRequest);

    // A null map is swapped for an empty one so the lookup below yields null instead of failing.
    if (pathVariables == null) {
      pathVariables = new HashMap<String, String>();
    }

    final String apiVersionParam = pathVariables.get(API_VERSION_PARAM_NAME);
    // Since undefined is registered under a null name, a missing path variable resolves to
    // undefined, while an unrecognised string resolves to null.
    RestApiVersion apiVersion = RestApiVersion.fromString(apiVersionParam);

    final RestApiMethod apiMethodAnnotation = parameter.getMethodAnnotation(RestApiMethod.class);
    // Without RestApiMethod there is no range check, and missing or unknown versions become
    // getDefault(), currently V3_15.
    if (apiMethodAnnotation == null) {
      if (apiVersion == null || apiVersion == RestApiVersion.undefined) {
        apiVersion = RestApiVersion.getDefault();
      }
    } else {
      // Only unrecognised strings reach this throw; a missing variable gives undefined, which the
      // range check below then handles.
      if (apiVersion == null) {
        throw new ResourceNotFoundRestException("REST API version not found", RestApiErrorResponseCode.VERSION_NOT_FOUND,
          "errors.resource_not_found.detail.version", apiVersionParam);
      }

      final RestApiVersion validStartingFromVersion = apiMethodAnnotation.validStartingFromVersion();
      final RestApiVersion deprecatedIn = apiMethodAnnotation.droppedIn();

      validateSupportedApiVersion(apiVersion, validStartingFromVersion, deprecatedIn);
    }

    return apiVersion;
  }

  /**
   * Rejects versions earlier than the starting version or equal to or later than the dropped
   * version. Example: valid from V3_0 (11), dropped in V3_5 (16): V3_4 (15) passes, while V3_5 and
   * V2_8 throw.
   */
  void validateSupportedApiVersion(final RestApiVersion apiVersion, final RestApiVersion validStartingFromVersion,
                                   final RestApiVersion deprecatedIn) {
    final boolean notImplementedInCurrentVersion = apiVersion.isBefore(validStartingFromVersion);
    // The undefined guard is required because every version's sequence is at least undefined's 0,
    // so it means never dropped.
    final boolean alreadyDeprecated = apiVersion.isEqualToOrAfter(deprecatedIn) && deprecatedIn != RestApiVersion.undefined;

    if (notImplementedInCurrentVersion || alreadyDeprecated) {
      throw new ResourceNotFoundRestException("Not implemented or already deprecated API version",
        RestApiErrorResponseCode.OPERATION_NOT_SUPPORTED, "errors.resource_not_found.detail.unsupported_operation",
        apiVersion.getName());
    }
  }
}
