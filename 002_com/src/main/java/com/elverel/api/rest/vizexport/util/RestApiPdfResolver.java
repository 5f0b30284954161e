/*
 * Builds a RestApiPdfProperties for controller parameters marked @RestApiPdfParam. resolveArgument
 * reads page size ('type'), orientation, maxAge and the two viz dimensions, and converts each in
 * its own helper. It then constructs the properties with a fixed 1.0 pixel ratio and attaches a
 * show-command string built from the visual filter parameters. Unknown size or orientation values
 * and filter encoding failures become BadRequestRestException. Viz dimensions are never rejected;
 * instead they are defaulted and clamped into 1 to 5000.
 */
package com.elverel.api.rest.vizexport.util;

import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.subscription.PageOrientation;
import com.elverel.domain.subscription.PageSizeOption;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.core.MethodParameter;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

@Component
public class RestApiPdfResolver implements HandlerMethodArgumentResolver {

    /**
     * The page size arrives under the request parameter name 'type'.
     */
    private static final String SIZE_TYPE = "type";
    private static final String ORIENTATION_KEY = "orientation";
    private static final String MAX_AGE = "maxAge";
    private static final String VIZ_HEIGHT = "vizHeight";
    private static final String VIZ_WIDTH = "vizWidth";

    private static final int DEFAULT_HEIGHT = 800;
    private static final int DEFAULT_WIDTH = 800;
    private static final float HIGH_PIXEL_DENSITY = 2.0f;
	
    private static final float STANDARD_PIXEL_DENSITY = 1.0f;
    /**
     * Inclusive bounds that parseVizDimension clamps every height and width into.
     */
    private static final int MIN_DIMENSION = 1;
    private static final int MAX_DIMENSION = 5000;
    
    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        return parameter.hasParameterAnnotation(RestApiPdfParam.class);
    }

    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
            NativeWebRequest webRequest, WebDataBinderFactory binderFactory)
            throws Exception {

        String pageSizeType = webRequest.getParameter(SIZE_TYPE);
        String orientationParam = webRequest.getParameter(ORIENTATION_KEY);

        String maxAgeParam = webRequest.getParameter(MAX_AGE);
        String vizHeightParam = webRequest.getParameter(VIZ_HEIGHT);
        String vizWidthParam = webRequest.getParameter(VIZ_WIDTH);
        // Size and orientation go to fromString without upper-casing, unlike the helpers in
        // ExportTypeExtensionsHelper, so case handling depends on fromString.
        PageSizeOption pdfPageSize = parseSizeParam(pageSizeType);
        PageOrientation pdfPageOrientation = parseOrientationParameter(orientationParam);
        
        Integer maxAge = RestApiUtils.parseIntegerParameter(maxAgeParam);
        Integer vizHeight = parseVizDimension(vizHeightParam, true);
        Integer vizWidth = parseVizDimension(vizWidthParam, false);
        
        
        // The pixel ratio is always 1.0 for PDF; no resolution parameter is read here.
        RestApiPdfProperties pdfProperties = new RestApiPdfProperties(vizHeight, vizWidth, STANDARD_PIXEL_DENSITY, 
                pdfPageSize, pdfPageOrientation, maxAge);
        // Must run after construction because it sets the show-command string on the new object.
        parseVisualFilters(pdfProperties, webRequest);
        return pdfProperties;
    }
    
    private void parseVisualFilters(RestApiPdfProperties pdfProperties, NativeWebRequest webRequest) {
        Map<String, String> vizFilters = RestApiUtils.getVisualFiltersParamMap(webRequest);
        if(vizFilters.size() != 0){
            try {
                String queryStr = RestApiUtils.doURLify(vizFilters);
                pdfProperties.setShowCommandString(queryStr);
            } catch (Exception e) {
                throw new BadRequestRestException(
                        "Error occurred while parsing the visual filter parameters",
                        RestApiErrorResponseCode.INVALID_PARAMETER,
                        "errors.bad_request.detail.generic_query_view_export_error");
            }
        }
    }
    
    private PageSizeOption parseSizeParam(String sizeParam) {
        try {
            PageSizeOption pageSize = PageSizeOption.fromString(sizeParam);
            return pageSize;
        } catch (InvalidParameterException in) {
            throw new BadRequestRestException(
                    String.format("Invalid value %s for request parameter 'type'.", sizeParam),
                        RestApiErrorResponseCode.INVALID_PARAMETER,
                        "errors.bad_request.detail.invalid_type_parameter",
                        SIZE_TYPE
                    );
        }
    }

    private PageOrientation parseOrientationParameter(String orientationParam) {
        try {
            PageOrientation pageOrientation = PageOrientation.fromString(orientationParam);
            return pageOrientation;
        } catch (InvalidParameterException in) {
            throw new BadRequestRestException(
                    String.format("Invalid value %s for request parameter 'orientation'.", orientationParam),
                        RestApiErrorResponseCode.INVALID_PARAMETER,
                        "errors.bad_request.detail.invalid_type_parameter",
                        ORIENTATION_KEY
                    );
        }
    }
    
    /**
     * Worked values: a missing parameter gives the 800 default, a parsed 0 is raised to 1, 9000 is
     * cut to 5000, and 1200 stays 1200. Height and width defaults are both 800, so isHeight only
     * matters if they diverge.
     */
    private Integer parseVizDimension(String vizDimensionParam, boolean isHeight) {
        Integer vizDimension;
        // set default dimension
        Integer defaultDimension = isHeight ? DEFAULT_HEIGHT : DEFAULT_WIDTH;

        if(vizDimensionParam == null){
        	vizDimension = defaultDimension;
        } else {
        	vizDimension = RestApiUtils.parseIntegerParameter(vizDimensionParam);
        }
        
        if(vizDimension < MIN_DIMENSION){
        	vizDimension = MIN_DIMENSION;
        } else if (vizDimension > MAX_DIMENSION) {
        	 vizDimension = MAX_DIMENSION;
        }
        
        return vizDimension;
    }
    
    /**
     * A new set on each call holding the four PDF parameter names; maxAge is not included.
     */
    protected static Set<String> getParameterKeys() {
        return new HashSet<String>(Arrays.asList(new String[]{ SIZE_TYPE, ORIENTATION_KEY, VIZ_HEIGHT, VIZ_WIDTH }));
    }
}
