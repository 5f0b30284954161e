/*
 * A Jackson-mapped presentation model that identifies a visual by worksheet, dashboard,
 * storyboard, flipboard zone id and story point id.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * Null strings are left out of the JSON, but the two long fields are primitives, so they are
 * always written, as 0 when unset.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class VisualIDPresModel implements IPresentationModel {
    @JsonProperty("worksheet")
    public String worksheet;
    
    @JsonProperty("dashboard")
    public String dashboard;
    
    @JsonProperty("storyboard")
    public String storyboard;
    
    @JsonProperty("flipboardZoneId")
    public long flipboardZoneID;
    
    @JsonProperty("storyPointId")
    public long storyPointID;
}
