package com.elverel.model.vizql.service.publishing;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Value type which holds on to the Id, Name, tabs property, and views on a workbook object.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class WorkbookViewObject {
    /**
     * NON_NULL drops null fields from JSON, but id and displayTabs are primitives and are always
     * written, as 0 or false by default.
     */
    public int id;
    public boolean displayTabs;
    public String name;
    public String repositoryUrl;
    public ViewViewObject[] views;
    public String primaryContentUrl;
}
