/*
 * JSON reply for a select request; fields left null are omitted from the output.
 */
package com.elverel.model.vizql.service.selection;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRawValue;
import com.elverel.model.vizql.service.worksheet.URLDataInfo;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class SelectResponse {
    /**
     * Raw-value fields are written into the JSON unquoted, so their strings must already be valid
     * JSON.
     */
    @JsonRawValue
    public String ubertip = null;
    public String active_tab = null;
    public Boolean islayoutinvalid = null;
    public List<URLDataInfo> launch = null;
    public Boolean isModified = null;
    @JsonRawValue
    public String modifiedSheets = null;
    @JsonRawValue
    public String menus = null;
}
