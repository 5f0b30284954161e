/*
 * Builds a RestApiImageProperties for controller parameters marked @RestApiImageParams.
 * resolveArgument reads 'resolution' and 'maxAge' and converts them in parseImageParams.
 * parseVisualFilters then adds a show-command string, built from the visual filter parameters, to
 * the same object. Size is always 800 by 800; only the pixel ratio and maxAge come from the
 * request. An invalid resolution or filters that fail to encode end the request with a
 * BadRequestRestException.
 */
package com.elverel.api.rest.vizexport.util;

import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiUtils;

import java.util.Arrays;
import java.util.HashSet;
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
public class RestApiImageParamsResolver implements HandlerMethodArgumentResolver {

    private static final String RESOLUTION = "resolution";
    private static final String MAX_AGE = "maxAge";

    private static final String HIGH_RESOLUTION = "high";

    /**
     * Fixed export size. These 800 by 800 values differ from the 800 by 600 defaults in
     * ExportTypeExtensionsHelper.
     */
    private static final int DEFAULT_HEIGHT = 800;
    private static final int DEFAULT_WIDTH = 800;
    private static final float HIGH_PIXEL_DENSITY = 2.0f;
	
	private static final float STANDARD_PIXEL_DENSITY = 1.0f;

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        return parameter.hasParameterAnnotation(RestApiImageParams.class);
    }

    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
            NativeWebRequest webRequest, WebDataBinderFactory binderFactory)
            throws Exception {

        String resolutionParam = webRequest.getParameter(RESOLUTION);
        String maxAgeParam = webRequest.getParameter(MAX_AGE);
        RestApiImageProperties imageProperties = parseImageParams(resolutionParam, maxAgeParam);
        // Runs after construction because it mutates the returned object. With no filter
        // parameters the show-command string stays empty.
        parseVisualFilters(imageProperties, webRequest);

        return imageProperties;
    }
    
    private void parseVisualFilters(RestApiImageProperties imageProperties, NativeWebRequest webRequest) {
        Map<String, String> vizFilters = RestApiUtils.getVisualFiltersParamMap(webRequest);
        if(vizFilters.size() != 0){
            try {
                String queryStr = RestApiUtils.doURLify(vizFilters);
                imageProperties.setShowCommandString(queryStr);
            } catch (Exception e) {
                throw new BadRequestRestException(
                        "Error occurred while parsing the visual filter parameters",
                        RestApiErrorResponseCode.INVALID_PARAMETER,
                        "errors.bad_request.detail.generic_query_view_export_error");
            }
        }
    }

    private RestApiImageProperties parseImageParams(String resolutionParam, String maxAgeParam) {
        // only 'high' is accepted as an explicit resolution; absent means standard
        if (!StringUtils.isEmpty(resolutionParam)  && !resolutionParam.equals(HIGH_RESOLUTION)) {
            throw new BadRequestRestException(String.format("Invalid value %s for request parameter 'resolution'. Valid values: '%s'.",
                    resolutionParam, HIGH_RESOLUTION), RestApiErrorResponseCode.INVALID_PARAMETER,
                    "errors.bad_request.detail.invalid_resolution_parameter", HIGH_RESOLUTION);
        }
        // Trace: null or empty gives 1.0 and 'high' gives 2.0. 'HIGH' never gets here, because the
        // check above compares case-sensitively and throws.
        float pixelRatio =  HIGH_RESOLUTION.equalsIgnoreCase(resolutionParam) ? HIGH_PIXEL_DENSITY  : STANDARD_PIXEL_DENSITY;
        Integer maxAge = RestApiUtils.parseIntegerParameter(maxAgeParam);

        return new RestApiImageProperties(DEFAULT_HEIGHT, DEFAULT_WIDTH, pixelRatio, maxAge);
    }
    
    /**
     * Returns a new mutable set on each call, holding only 'resolution'; maxAge is not included.
     */
    protected static Set<String> getParameterKeys() {
        return new HashSet<String>(Arrays.asList(new String[]{ RESOLUTION  }));
    }
}
