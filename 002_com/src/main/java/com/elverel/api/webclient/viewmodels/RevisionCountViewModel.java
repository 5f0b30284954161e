/*
 * Carries the workbook, datasource and flow revision counts as public JSON properties.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RevisionCountViewModel {

    /**
     * An int field can never be null, so NON_NULL never drops these counts and zero counts are
     * written too.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty
    public int datasourceRevisionCount;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty
    public int workbookRevisionCount;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty
    public int flowRevisionCount;


    /**
     * The arguments come in the order workbook, datasource, flow, which differs from the order of
     * the field declarations.
     */
    public RevisionCountViewModel(int workbookRevisionCount, int datasourceRevisionCount, int flowRevisionCount) {
        this.datasourceRevisionCount = datasourceRevisionCount;
        this.workbookRevisionCount = workbookRevisionCount;
        this.flowRevisionCount = flowRevisionCount;
    }
}
