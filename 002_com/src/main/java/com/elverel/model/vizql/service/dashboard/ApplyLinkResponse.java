/*
 * Result of applying a link, written to JSON without null fields; update maps each string key to a
 * list of worksheet region rectangles.
 */
package com.elverel.model.vizql.service.dashboard;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.elverel.model.vizql.service.WorksheetRegionRectInfo;

import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApplyLinkResponse {
	public Boolean success;
	public Map<String, List<WorksheetRegionRectInfo>> update;
	public String active_tab;
	public Boolean islayoutinvalid;
	public String message;
}
