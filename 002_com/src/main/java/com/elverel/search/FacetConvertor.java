package com.elverel.search;

import com.google.common.collect.Maps;
import com.vallalor.contentexploration.client.data.Facet;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

import java.util.List;
import java.util.Map;

/**
 * Convert Facet domain model to something qanda/search-service can convert back to a response
 */
public class FacetConvertor {

    /**
     * Facets and statParams are paired by index, so statParams needs at least facets.size()
     * entries. Each value must parse as a long, and a repeated stat name keeps the later value.
     */
    public static Map<String, Long> parseFacetValuesIntoMaxStat(List<String> statParams, List<Facet> facets){
        Map<String, Long> maxStatMap = Maps.newHashMap();
        for(int i=0; i<facets.size(); i++){
            List<Facet.FacetValue> facetValues = facets.get(i).getValues();
            // Null or multiple values throw; an empty facet is skipped below.
            if(facetValues == null || facetValues.size() > 1){
                throw new InvalidParameterException(CommonErrorCode.SEARCH_SERVICE_ERROR,
                        "All Facets should have one value based on setting the limit");
            }else if(facetValues.size() == 0){
                // A stat over a field with no values gets no entry in the map
                continue;
            }else{
                maxStatMap.put(statParams.get(i), Long.valueOf(facetValues.get(0).getValue()));
            }
        }
        return maxStatMap;
    }
}
