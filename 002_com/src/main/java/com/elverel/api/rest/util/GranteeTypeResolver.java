/*
 * Supplies handler arguments annotated with GranteeTypeParam: supportsParameter selects them,
 * resolveArgument reads the request's path variables and fromPathSegment maps the granteeType
 * segment to a grantee type. Any segment other than the two known ones, a missing one included,
 * ends the request with a not-found error instead of passing a null argument.
 */
package com.elverel.api.rest.util;

import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.util.ClientAppUtils;
import com.elverel.domain.authorization.IPermission;

import java.util.Map;

import org.springframework.core.MethodParameter;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * Converts the granteeType path variable ("users" or "groups") of a {@link GranteeTypeParam}
 * method parameter into the matching {@link IPermission.GranteeType}.
 */
@Component
public class GranteeTypeResolver implements HandlerMethodArgumentResolver {

  public static final String GRANTEE_TYPE_PARAM_NAME = "granteeType";

  public boolean supportsParameter(final MethodParameter parameter) {
    return parameter.hasParameterAnnotation(GranteeTypeParam.class);
  }

  public Object resolveArgument(final MethodParameter parameter, final ModelAndViewContainer mavContainer,
                                final NativeWebRequest webRequest,
                                final WebDataBinderFactory binderFactory) throws Exception {
    final Map<String, String> pathVariables = ClientAppUtils.getPathVariables(webRequest);
    // A null path-variable map is treated like an absent variable, so it also reaches the
    // not-found branch in fromPathSegment.
    final String granteeTypeParam = pathVariables == null ? null : pathVariables.get(GRANTEE_TYPE_PARAM_NAME);
    return fromPathSegment(granteeTypeParam);
  }

  static IPermission.GranteeType fromPathSegment(final String granteeTypeParam) {
    // Matching is exact and case-sensitive, so "Users" or "user" falls through to the exception;
    // calling equals on the literal keeps a null segment from throwing NullPointerException.
    if ("users".equals(granteeTypeParam)) {
      return IPermission.GranteeType.User;
    }
    if ("groups".equals(granteeTypeParam)) {
      return IPermission.GranteeType.Group;
    }
    throw new ResourceNotFoundRestException("Unknown grantee type: " + granteeTypeParam,
      RestApiErrorResponseCode.UNKNOWN_RESOURCE, "errors.resource_not_found.detail.unknown_resource");
  }
}
