package com.elverel.api.clientxml.util;

import com.elverel.domain.SortOrderClause;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * Custom argument resolver that reads parameters from MethodParameter WebRequest and creates list of SortClause objects.
 * One object should look like this: sortColumn=WorkbookName:ASC
 */
public class SortingAttributeAnnotationResolver implements HandlerMethodArgumentResolver
{
    /**
     * Compared ignoring case, so "asc" and "Asc" also sort ascending.
     */
    private static final String ASCENDING = "ASC";

    /**
     * Name for the parameter representing sorting
     */
    private static final String SORTING_PARAM_NAME = "sortColumn";

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean supportsParameter(MethodParameter parameter)
    {
        return parameter.hasParameterAnnotation(SortingParam.class);
    }

    /**
     * Every value of the sortColumn parameter becomes one sort clause, in the order given.
     */
    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer, NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception
    {
        Class<?> parameterClazz = parameter.getParameterType();
        // The declared type must be List or a supertype of it, because an ArrayList is returned.
        if (!parameterClazz.isAssignableFrom(List.class)) {
            throw new IllegalArgumentException("Annotation @SortingParam must only be used to annotate List<SortClause> parameter");
        }

        HttpServletRequest httpRequest = (HttpServletRequest)webRequest.getNativeRequest();

        // This is null when the parameter is absent, which yields an empty list rather than an
        // error.
        String[] sortColumns = httpRequest.getParameterValues(SORTING_PARAM_NAME);
        List<SortOrderClause> clauses = new ArrayList<>();
        if (sortColumns != null) {
            for (String sortColumn : sortColumns) {
                // Exactly one colon is accepted. "Name:ASC:x" splits into three parts and "Name:"
                // into one, because split drops trailing empty strings, and both are rejected.
                // ":ASC" passes with an empty field name.
                String[] splitColumn = sortColumn.split(":");

                if (splitColumn.length != 2) {
                    throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, "Unable to parse sort column parameter [" + sortColumn + "].");
                } else {
                    // The second element is the sort direction; anything other than ASC (case-insensitive) is descending
                    clauses.add(new SortOrderClause(splitColumn[0], ASCENDING.equalsIgnoreCase(splitColumn[1])));
                }
            }
        }

        return clauses;
    }
}
