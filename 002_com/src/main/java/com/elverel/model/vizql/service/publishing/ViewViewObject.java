/*
 * Public fields for one view in JSON output; null strings are skipped, and the primitive index is
 * always written.
 */
package com.elverel.model.vizql.service.publishing;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ViewViewObject {
    public String name;
    public String repositoryUrl;
    public String title;
    public String sheetId;
    public int index;
}
