/*
 * Resolves controller parameters marked with RestApiPagingParams into a PagingParams built from
 * the pageNumber and pageSize request parameters. Each value is parsed as a positive int or
 * defaulted when absent, a start index is derived from them, and the result is then checked
 * against the 1000-item page size limit. Malformed values become bad-request errors, while
 * exceeding the limit becomes a forbidden error.
 */
package com.elverel.api.rest.util;

import com.elverel.api.rest.exceptions.BenignBadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.domain.PagingParams;
import com.elverel.domain.exceptions.InvalidParameterException;

import org.springframework.core.MethodParameter;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

@Component
public class RestApiPagingParamsResolver implements HandlerMethodArgumentResolver {
    private static final String PAGE_SIZE_NAME = "pageSize";
    private static final String PAGE_NUMBER_NAME = "pageNumber";
    private static final int MAX_PAGE_SIZE = 1000;
    private static final int DEFAULT_PAGE_NUMBER = 1;
    private static final int DEFAULT_PAGE_SIZE = 100;

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        return parameter.hasParameterAnnotation(RestApiPagingParams.class);
    }

    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer, NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {
        String pageSizeParam = webRequest.getParameter(PAGE_SIZE_NAME);
        String pageNumberParam = webRequest.getParameter(PAGE_NUMBER_NAME);
        PagingParams pagingParams = parsePaginationParams(pageNumberParam, pageSizeParam, DEFAULT_PAGE_NUMBER, DEFAULT_PAGE_SIZE);
        // The limit check runs only after parsing and after the start index is computed, so with
        // pageNumber=3 and pageSize=2000000000 the product 2*2000000000 overflows and a bad page
        // number error is raised instead of this forbidden one.
        if (pagingParams.maxItems > MAX_PAGE_SIZE) {
            throw new ForbiddenRestException("Page size violated the API max page size limit",
                    RestApiErrorResponseCode.PAGE_SIZE_LIMIT_EXCEEDED,
                    "errors.forbidden.detail.page_size_limit_exceeded",
                    pagingParams.maxItems.toString(), String.valueOf(MAX_PAGE_SIZE));
        }
        return pagingParams;
    }

    // The paging params start with 1 (the first page is 1), while the
    // start index passed on is 0-based.
    private static PagingParams parsePaginationParams(String pageNumberString
            , String pageSizeString, int defaultPageNumber, int defaultPageSize)
            throws InvalidParameterException {
        int pageNumber = parsePaginationParam(pageNumberString, defaultPageNumber,
                RestApiErrorResponseCode.INVALID_PAGE_NUMBER, "errors.bad_request.detail.pagination.bad_page_number");
        int pageSize = parsePaginationParam(pageSizeString, defaultPageSize,
                RestApiErrorResponseCode.INVALID_PAGE_SIZE, "errors.bad_request.detail.pagination.bad_page_size");
        // Example: pageNumber=3 and pageSize=50 give start 100; with neither parameter present the
        // result is start 0 and size 100.
        return new PagingParams(getStartId(pageNumber, pageSize), pageSize);
    }

    private static int getStartId(int pageNumber, int pageSize) {
        // This is int arithmetic. A start index beyond int range is rejected as a bad page number.
        try {
            // pageNumber is at least 1 after parsing, so the subtraction cannot overflow; only the
            // product can.
            return Math.multiplyExact(pageNumber - 1, pageSize);
        } catch (ArithmeticException ae) {
            throw new BenignBadRequestRestException("paging param is too large",
                    RestApiErrorResponseCode.INVALID_PAGE_NUMBER,
                    "errors.bad_request.detail.pagination.bad_page_number", String.valueOf(pageNumber));
        }
    }

    private static int parsePaginationParam(String paramString, int defaultValue, RestApiErrorResponseCode errorCode,
                                            String errorMessage) {
        int paramValue;
        // A null or empty string falls back to the default, but whitespace such as " 5" is not
        // trimmed and fails to parse.
        if (paramString != null && !paramString.isEmpty()) {
            try {
                paramValue = Integer.parseInt(paramString);
                // Zero is rejected along with negatives, so valid values start at 1.
                if (paramValue <= 0) {
                    throw new BenignBadRequestRestException("paging param is less than 0", errorCode
                            , errorMessage, paramString);
                }
            } catch (NumberFormatException nfe) {
                // Catches non-numeric input and numbers beyond int range, e.g. "abc" or
                // "3000000000".
                throw new BenignBadRequestRestException("paging param could not be parsed", errorCode
                        , errorMessage, paramString);
            }
        } else {
            paramValue = defaultValue;
        }
        return paramValue;
    }
}
