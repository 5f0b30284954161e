package com.elverel.controller.vizql.interceptors;

import com.elverel.art.ActivityBuilder;
import com.elverel.art.spring.http.interceptors.ARTHttpRequestInterceptor;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.util.State;

import java.util.Arrays;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.servlet.HandlerMapping;

/**
 * Implementation of {@link ARTHttpRequestInterceptor} which adds the VizQL context attributes wb, vw, site and user on the root activity for each request.
 */
public class ARTVizqlHttpRequestInterceptor extends ARTHttpRequestInterceptor {
    /**
     * Key used to retrieve the name of the REST endpoint mapping from the request attributes.
     */
    private static final String BEST_MATCHING_PATTERN_ATTRIBUTE = "org.springframework.web.servlet.HandlerMapping.bestMatchingPattern";
    /**
     * Names used to retrieve the {@code :wb} and {@code :vw} parameter from the URI template variables.
     */
    private static final String WORKBOOK_NAME = "workbookName";
    private static final String VIEW_NAME = "viewName";
    /**
     * Names used to retrieve parameters from the {@code HttpServletRequest}.
     */
    private static final String WORKBOOK_NAME_PARAMETER = ":wb";
    private static final String VIEW_NAME_PARAMETER = ":vw";

    public ARTVizqlHttpRequestInterceptor(String rootActivityName) {
        // Both listed paths and the flag are passed unchanged to the base interceptor, along with
        // the root activity name. Their effect is defined by ARTHttpRequestInterceptor.
        super(rootActivityName, Arrays.asList("/sessions/health_check", "/csp-report"), true);
    }

    /**
     * Adds the following context values to the builder for VizQLServer requests: - the user's `name` - the site `name` - the `workbookName` from the request - the
     * `viewName` from the request
     */
    @Override
    protected void populateBuilderForRootActivity(final ActivityBuilder builder, final HttpServletRequest request) {
        // URI template variables are checked before the ":wb" or ":vw" query parameters. A missing
        // value is skipped rather than added to the builder as null.
        String workbookName = extractParameterFromRequest(request, WORKBOOK_NAME, WORKBOOK_NAME_PARAMETER);
        if (workbookName != null) {
            builder.addContextAttributes("wb", workbookName);
        }
        String viewName = extractParameterFromRequest(request, VIEW_NAME, VIEW_NAME_PARAMETER);
        if (viewName != null) {
            builder.addContextAttributes("vw", viewName);
        }
        // add context for user and site
        IAuthenticatedUser user = State.getAuthUser();
        // Site and user are added only when State holds an authenticated user. Then both are
        // added, even if either name is null.
        if (user != null) {
            String siteName = user.getSiteName();
            builder.addContextAttributes("site", siteName);
            String userName = user.getName();
            builder.addContextAttributes("user", userName);
        }
    }

    /**
     * Extract a parameter from the request, accounting for the fact that it may be either a REST parameter or a regular parameter.
     *
     * @param pathVariable     the key to get the {@code Map<String, String>} from the {@code HttpServletRequest} attribute {@code HandlerMapping.URI_TEMPLATE_VARIABLES_ATTRIBUTE}
     * @param requestParameter the name of the parameter
     * @return the parameter or null if none was found
     */
    private String extractParameterFromRequest(final HttpServletRequest request, final String pathVariable, final String requestParameter) {
        // The attribute is absent for mappings without template variables, so the null check is
        // needed. The cast assumes Spring's String-to-String map.
        Map<String, String> pathVariables = (Map<String, String>) request.getAttribute(HandlerMapping.URI_TEMPLATE_VARIABLES_ATTRIBUTE);
        // A present path variable wins, even if the query string also carries the same parameter.
        if (pathVariables != null && pathVariables.containsKey(pathVariable)) {
            return pathVariables.get(pathVariable);
        } else {
            return request.getParameter(requestParameter);
        }
    }
}
