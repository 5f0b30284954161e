/*
 * Holds the output of AppendExtract as JSON: a document-version flag, the appended extract's typed
 * path and a task summary.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * Output of AppendExtract.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AppendExtractResultPresModel implements IPresentationModel {

    /**
     * Always written, as false when unset, since NON_NULL drops only nulls.
     */
    @JsonProperty("upgradeDocumentVersion")
    public boolean upgradeDocumentVersion;

    @JsonProperty("typedExtractPath")
    public TypedExtractPathPresModel appendedExtract;

    @JsonProperty("extractTaskSummary")
    public String summary;
}
