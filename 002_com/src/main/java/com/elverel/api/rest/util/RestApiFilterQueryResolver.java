package com.elverel.api.rest.util;

import com.elverel.api.rest.exceptions.BenignBadRequestRestException;
import com.elverel.api.rest.exceptions.RestException;
import com.elverel.api.util.ClientAppUtils;
import com.elverel.domain.FilterClause;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.core.MethodParameter;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.util.UriUtils;

/**
 * As a Spring component, this resolver fills handler parameters that carry
 * RestApiFilterQueryParam.
 */
@Component
public class RestApiFilterQueryResolver implements HandlerMethodArgumentResolver {

  public static final String FILTER_QUERY_KEY = "filter";

  private static Pattern s_plusPattern = Pattern.compile("\\+");

  // A "]" that ends the filter or is followed by the next clause's "key:".
  private static Pattern s_inValuesEndPattern = Pattern.compile("\\](?=$|,[^,:\\[\\]]*:)");

  /**
   * Blank entries are dropped, and the remaining ones are kept untrimmed. Example: "a, ,b" gives
   * [a, b], and "a, b" gives [a, " b"].
   */
  private static List<String> parseINOperatorValues(String value) throws Exception {
    final List<String> finalValues = new ArrayList<String>();

    if (!StringUtils.isBlank(value)) {
      final String[] vals = value.split(",");
      for (String val : vals) {
        if (!StringUtils.isBlank(val)) {
          finalValues.add(val);
        }
      }
    }
    return finalValues;
  }

  private static String addFilterClause(String filterKeyString, FilterClause.Operator op, String remainingFilter,
                                        RestApiFilterQuery filterQuery, RestApiResourceType resType)
                                          throws Exception {

    // Map the public filter key to its domain (Solr) name
    String solrKeyName = PropertiesMapper.getDomainNameFromPublicFilterSortKey(resType, filterKeyString);
    FilterClause clause;

    // MATCHES takes no value and stores only the key text, under the fixed key "MATCHES", so a
    // second MATCHES clause replaces the first. The remaining filter is returned unchanged.
    if (op == FilterClause.Operator.MATCHES) {
      clause = new FilterClause(filterKeyString);
      solrKeyName = "MATCHES";
      // Most common scenario, this is some field: operand format
    } else if (op != FilterClause.Operator.IN) {
      // Splits off the value at the first comma. Example: "bob,name:eq:x" gives the value "bob"
      // and leaves "name:eq:x". A value therefore cannot contain a comma.
      final String ss[] = remainingFilter.split(",", 2);

      // String.split always returns at least one element, so ss[0] exists, although it may be
      // empty, as for ",name:eq:x".
      if (StringUtils.isBlank(ss[0])) {
        throw new BenignBadRequestRestException("Filter key is missing value", RestApiErrorResponseCode.GENERIC_FILTER_QUERY_ERROR,
          "errors.bad_request.detail.filter_query_missing_value", filterKeyString);
      }

      clause = new FilterClause(solrKeyName, op, ss[0]);
      remainingFilter = ss.length == 2 ? ss[1] : "";

      // IN operator has a custom format
    } else {
      // need to verify start of string starts with "[" character
      // and contains at least one more closing "]" character
      if (!(remainingFilter.length() >= 3 && remainingFilter.startsWith("[") && remainingFilter.contains("]"))) {
        throw new BenignBadRequestRestException("Filter key is missing value", RestApiErrorResponseCode.GENERIC_FILTER_QUERY_ERROR,
          "errors.bad_request.detail.filter_query_missing_value", filterKeyString);
      }

      // The IN values run up to the first closing bracket that ends the filter or is followed by
      // the next clause; a bracket inside a value is kept.
      // Note that there must be a ',' following the ']' if there is more content.
      final Matcher inValuesEnd = s_inValuesEndPattern.matcher(remainingFilter);
      int idx = inValuesEnd.find() ? inValuesEnd.start() : remainingFilter.lastIndexOf("]");
      // Example: "[a,b],updatedAt:gt:x" has idx 4, which gives ss "a,b" and sn ",updatedAt:gt:x".
      final String ss = remainingFilter.substring(1, idx);
      final String sn = remainingFilter.substring(idx + 1);

      final List<String> finalValues = parseINOperatorValues(ss);

      // Rejects an empty list such as "[ , ]", and text after "]" that is not a comma-separated
      // next clause.
      if (finalValues.isEmpty() || !(StringUtils.isBlank(sn) || sn.startsWith(","))) {
        throw new BenignBadRequestRestException("Filter key is missing value", RestApiErrorResponseCode.GENERIC_FILTER_QUERY_ERROR,
          "errors.bad_request.detail.filter_query_missing_value", filterKeyString);
      }

      // Drops the separating comma so the next pass starts at a key.
      remainingFilter = StringUtils.isBlank(sn) ? sn : sn.substring(1);
      clause = new FilterClause(solrKeyName, op, finalValues);
    }


    // Stored under the domain name, so repeating a public key keeps only its last clause.
    filterQuery.put(solrKeyName, clause);
    return remainingFilter;
  }


  public boolean supportsParameter(MethodParameter parameter) {
    return parameter.hasParameterAnnotation(RestApiFilterQueryParam.class);
  }

  /**
   * Parses and validates filter parameters based on the apiVersion.
   *
   */
  public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
                                NativeWebRequest webRequest, WebDataBinderFactory binderFactory)
                                throws Exception {

    final HttpServletRequest httpRequest = (HttpServletRequest) webRequest.getNativeRequest();

    final RestApiFilterQueryParam parameterAnnotation = parameter.getParameterAnnotation(RestApiFilterQueryParam.class);
    Map<String, String> pathVariables = ClientAppUtils.getPathVariables(webRequest);

    final String apiVersionParam = pathVariables.get("apiVersion");
    final RestApiVersion apiVersion = RestApiVersion.fromString(apiVersionParam);

    final String queryString = httpRequest.getQueryString();

    // Filtering is not supported before REST API version 2.3, so return null for earlier versions
    if (apiVersion.isBefore(RestApiVersion.V2_3)) {
      return null;
    }

    try {

      // A null result means no clauses were parsed, so date validation below is skipped.
      final RestApiFilterQuery filterQuery = parseFilterClause(parameterAnnotation, apiVersion, queryString);

      // Validate date params
      if (filterQuery != null) {
        RestApiUtils.validateDateTimeParams(filterQuery.getFilterParams());
      }

      return filterQuery;

    } catch (BenignBadRequestRestException brEx) {
      // Caught first so it passes through unchanged instead of being rewrapped by the broader
      // handlers below.
      throw brEx;
    } catch (RestException bEx) {
      // Other REST errors become bad requests but keep their message, code, detail key and params.
      throw new BenignBadRequestRestException(bEx.getMessage(), bEx.getErrorResponseCode(), bEx.getDetailKey(), bEx.getParams());
    } catch (Exception anyException) {
      // Anything else, such as an index error from a clause with no colon, becomes a generic bad
      // request that quotes the raw query string.
      throw new BenignBadRequestRestException("Error parsing filter query `" + queryString + "`",
                                              RestApiErrorResponseCode.GENERIC_FILTER_QUERY_ERROR, "", anyException);
    }
  }

  /*
   * Decodes the query string: literal '+' characters are first turned into %20 (spaces), then the whole string is
   * URL-decoded as UTF-8.
   */
  private String getDecodedQueryString(String queryString) throws UnsupportedEncodingException {
    if (!StringUtils.isBlank(queryString)) {
      queryString = s_plusPattern.matcher(queryString).replaceAll("%20");
      // UriUtils.decode() decodes URLs, unlike URLDecoder, which implements application/x-www-form-urlencoded.
      queryString = UriUtils.decode(queryString, "UTF-8");
    }
    return queryString;
  }

  private RestApiFilterQuery parseFilterClause(RestApiFilterQueryParam parameterAnnotation, RestApiVersion apiVersion,
                                               String queryString) throws Exception {

    // Only the first "filter" parameter is read; any later ones are ignored.
    final String filterQueryString = RestApiUtils.getFirstUrlParamVal(queryString, FILTER_QUERY_KEY);

    RestApiFilterQuery filterQuery = null;

    if (!(StringUtils.isBlank(filterQueryString))) {

      filterQuery = new RestApiFilterQuery();
      // iterate through raw query string, parsing key/operator/value pairs
      // to create FilterClause objects
      String remainingFilter = filterQueryString;

      // Each pass consumes exactly one clause from the front of remainingFilter.
      while (!StringUtils.isBlank(remainingFilter)) {
        String filterKeyString, filterOpString;
        FilterClause.Operator op;

        // The limit of 3 keeps colons in the value. Example: "updatedAt:lt:2015-01-01T00:00:00Z"
        // keeps "2015-01-01T00:00:00Z" whole. Input with no colon yields one element, so reading
        // [1] throws.
        final String[] filterStrings = remainingFilter.split(":", 3);
        filterKeyString = filterStrings[0];
        filterOpString = filterStrings[1];
        op = FilterClause.getOperatorFromName(filterOpString);

        if (null == op) {
          throw new BenignBadRequestRestException("Unknown operator used in filter",
            RestApiErrorResponseCode.GENERIC_FILTER_QUERY_ERROR, "errors.bad_request.detail.filter_query_unknown_operator",
            filterKeyString);
        }

        remainingFilter = splitRemainingFilterString(filterStrings, op);

        // MATCHES skips the JSON operator map and is gated only by API version.
        if (op.equals(FilterClause.Operator.MATCHES)) {

          assertMatchesFilterIsValid(apiVersion, filterKeyString, filterOpString);
          remainingFilter = addFilterClause(filterKeyString, op, remainingFilter, filterQuery, parameterAnnotation.type());

        } else {

          // Determine List of supported operators for param based on apiVersion and resourceType
          final Set<FilterClause.Operator> operators = RestApiFilterQuery.getSupportedOperators(filterKeyString, apiVersion, parameterAnnotation.type());

          // determine whether the entered filter key is an accepted, supported filter key for this resource, at this version
          if (null == operators) {
            throw new BenignBadRequestRestException("Unknown filter key " + filterKeyString + " in query",
              RestApiErrorResponseCode.GENERIC_FILTER_QUERY_ERROR, "errors.bad_request.detail.filter_query_invalid_key");
          }

          // determine if operator is supported
          if (!operators.contains(op)) {
            throw new BenignBadRequestRestException("Invalid operator used in filter",
              RestApiErrorResponseCode.GENERIC_FILTER_QUERY_ERROR, "errors.bad_request.detail.filter_query_invalid_operator",
              filterOpString, filterKeyString);
          }

          remainingFilter = addFilterClause(filterKeyString, op, remainingFilter, filterQuery, parameterAnnotation.type());
        }
      }
    } // end processing filters

    // Returns null both when no filter was given and when parsing left no clauses.
    return null != filterQuery && !filterQuery.isEmpty() ? filterQuery : null;
  }

  /**
   * Assert that the MATCHES operator is valid for use with the given API version.
   *
   */
  private void assertMatchesFilterIsValid(RestApiVersion apiVersion, String filterKeyString, String filterOpString) {
    // MATCHES requires REST API 3.5 or later.
    if (apiVersion.isBefore(RestApiVersion.V3_5)) {
      throw new BenignBadRequestRestException("Invalid operator used in filter", RestApiErrorResponseCode.GENERIC_FILTER_QUERY_ERROR,
        "errors.bad_request.detail.filter_query_invalid_operator", filterOpString, filterKeyString);
    }
  }

  /**
   * Return the remaining filter-string based on the length of the filterStrings. If there's no match, throw an error
   *
   */
  private String splitRemainingFilterString(String[] filterStrings, FilterClause.Operator op) {
    String remainingFilter;
    // key:op:rest, where rest holds the value and any further clauses.
    if (filterStrings.length == 3) {
      remainingFilter = filterStrings[2];
    } else if (filterStrings.length == 2 && op.equals(FilterClause.Operator.MATCHES)) {
      remainingFilter = "";
    } else {
      throw new BenignBadRequestRestException("Malformed filter key in query", RestApiErrorResponseCode.GENERIC_FILTER_QUERY_ERROR,
        "errors.bad_request.detail.filter_query_invalid_key");
    }
    return remainingFilter;
  }

}
