/*
 * Spring argument resolver that turns the sort query parameter into a list of SortOrderClause for
 * handler parameters marked with RestApiSortFieldsParam. It reads the API version from the
 * apiVersion path variable and checks each field:direction pair against the fields
 * RestApiSortFields allows for the annotated resource and version. Each public field name is then
 * mapped to its domain name through PropertiesMapper. Requests below V2_3 get null, and requests
 * with no sort parameter get an ascending sort on id.
 */
package com.elverel.api.rest.util;

import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.util.ClientAppUtils;
import com.elverel.domain.SortOrderClause;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.springframework.core.MethodParameter;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

@Component
public class RestApiSortFieldsResolver implements HandlerMethodArgumentResolver {
    public static final String SORT_FIELDS_KEY = "sort";
    private static final String DEFAULT_SORT_FIELD = "id";

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        return parameter.hasParameterAnnotation(RestApiSortFieldsParam.class);
    }

    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer, NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {
        RestApiSortFieldsParam parameterAnnotation = parameter.getParameterAnnotation(RestApiSortFieldsParam.class);
        Map<String, String> pathVariables = ClientAppUtils.getPathVariables(webRequest);
        String apiVersionParam = pathVariables.get("apiVersion");
        RestApiVersion apiVersion = RestApiVersion.fromString(apiVersionParam);
        RestApiResourceType restApiResourceType = parameterAnnotation.type();

        String sortFieldsString = webRequest.getParameter(SORT_FIELDS_KEY);
        // The version check comes after reading the parameter but before any validation, so older
        // versions ignore even malformed sort strings.
        if (apiVersion.isBefore(RestApiVersion.V2_3)) {
            return null;
        }

        List<SortOrderClause> sortClauses = new ArrayList<>();
        if (!StringUtils.isBlank(sortFieldsString)) {

            // String.split drops trailing empty pieces, so name:asc, is one clause, but an inner
            // empty piece as in a:asc,,b:desc becomes an empty clause and is rejected.
            String[] clauses = sortFieldsString.split(",");
            // Fetched only when sorting is asked for, so an unsupported version or resource only
            // fails requests that send a sort.
            Set<String> supportedSortFields = getSupportedSortFields(parameterAnnotation, apiVersion);

            for (String clause : clauses) {
                SortOrderClause sortOrderClause = createSortOrderClauseFromString(restApiResourceType, supportedSortFields, clause);
                // if a duplicate field occurs replace it rather than duplicate the sort field, so that
                // field:asc followed by field:desc acts like field:desc
                sortClauses.removeIf(p -> p.fieldShortName.equals(sortOrderClause.fieldShortName));
                // Removing before adding moves a repeated field to the end:
                // name:asc,size:desc,name:desc yields size descending then name descending.
                sortClauses.add(sortOrderClause);
            }
        } else {
            // The default field is used as given, not passed through PropertiesMapper.
            sortClauses.add(new SortOrderClause(DEFAULT_SORT_FIELD, true));
        }

        return sortClauses;
    }

    private SortOrderClause createSortOrderClauseFromString(RestApiResourceType restApiResourceType,
                                                            Set<String> supportedSortFields,
                                                            String clause) {
        String[] clauseStrings = clause.split(":");
        // Exactly one colon with text after it is required: name gives one part, name: also gives
        // one because the trailing empty part is dropped, and a:b:c gives three, all rejected.
        if (clauseStrings.length != 2) {
            throw new BadRequestRestException("Invalid sort order in query", RestApiErrorResponseCode.GENERIC_SORT_ORDER_ERROR, "errors.bad_request.detail.sort_order_invalid", clause);
        }
        String clauseField = clauseStrings[0];
        String clauseOrder = clauseStrings[1];

        // Field names and directions are matched case-sensitively, so Name:asc or name:ASC is
        // rejected.
        if (!supportedSortFields.contains(clauseField)) {
            throw new BadRequestRestException("Unknown sort key in query", RestApiErrorResponseCode.GENERIC_SORT_ORDER_ERROR, "errors.bad_request.detail.sort_order_unknown_key", clauseField);
        }
        if (!clauseOrder.equals("asc") && !clauseOrder.equals("desc")) {
            throw new BadRequestRestException("Unknown sort order in query", RestApiErrorResponseCode.GENERIC_SORT_ORDER_ERROR, "errors.bad_request.detail.sort_order_unknown_direction", clauseOrder);
        }

        // now we should convert clause names to domain names
        String solrName = PropertiesMapper.getDomainNameFromPublicFilterSortKey(restApiResourceType, clauseField);
        return new SortOrderClause(solrName, clauseOrder.equals("asc"));
    }

    private Set<String> getSupportedSortFields(RestApiSortFieldsParam parameterAnnotation, RestApiVersion apiVersion) {
        Set<String> supportedSortFields = RestApiSortFields.getSortFields(apiVersion, parameterAnnotation.type());

        // Covers a resource type absent from the sort-field table as well as a version with no
        // usable entry.
        if (supportedSortFields == null) {
            throw new BadRequestRestException("Unsupported version or resource type", RestApiErrorResponseCode.GENERIC_SORT_ORDER_ERROR, "errors.bad_request.detail.unsupported_version_or_resource_type");
        }
        return supportedSortFields;
    }
}
