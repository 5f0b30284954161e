/*
 * Describes one session extract by type, numeric id and name; arrays of it are passed in the
 * session extracts parameter model.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.enums.SessionExtractType;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * Wrapper model for a session extract
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SessionExtractPresModel implements IPresentationModel {
        
    /**
     * A null type is omitted from the JSON.
     */
    @JsonProperty("sessionExtractType")
    public SessionExtractType type;
    
    /**
     * Primitive int: when the key is absent from incoming JSON the field stays 0, so 0 cannot be
     * told apart from a missing id.
     */
    @JsonProperty("sessionExtractId")
    public int id;
    
    /**
     * Name of the session extract.
     */
    @JsonProperty("sessionExtractName")
    public String name;
    
}
