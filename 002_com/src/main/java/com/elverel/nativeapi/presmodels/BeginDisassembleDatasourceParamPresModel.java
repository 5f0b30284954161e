/*
 * Carries the input parameters of BeginDisassembleDatasource as JSON: the document path, the
 * keychain XML and the folder the extracts go to. Null fields are omitted.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * Input parameters of BeginDisassembleDatasource.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BeginDisassembleDatasourceParamPresModel implements IPresentationModel {

    @JsonProperty("documentPath")
    public String documentPath;

    @JsonProperty("keychainXml")
    public String keychainXML;

    @JsonProperty("extractDestinationFolder")
    public String extractDestinationFolder;
}
