/*
 * Carries the input parameters of AssembleDatasource as JSON, naming the source document, the
 * destination, the temp extract directory and the keychain XML.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * Input parameters of AssembleDatasource.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AssembleDatasourceParamPresModel implements IPresentationModel {

    @JsonProperty("destinationDocumentPath")
    public String destinationDocumentPath;

    @JsonProperty("documentName")
    public String documentName;

    @JsonProperty("documentPath")
    public String documentPath;

    @JsonProperty("extractTempDirectory")
    public String extractTempDirectory;

    @JsonProperty("keychainXml")
    public String keychainXML;

    /**
     * Being primitive, this flag is always serialized even under NON_NULL, defaulting to false.
     */
    @JsonProperty("individualExtractStorage")
    public boolean individualExtractStorage;
}
