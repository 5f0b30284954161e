/*
 * Holds a URL, its target and an optional display name, serialized by Jackson with null fields
 * left out.
 */
package com.elverel.model.vizql.service.worksheet;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class URLDataInfo {
    public String url;
    public String t; // target
    /**
     * Stays null unless the three-argument constructor is used, so the display name is then
     * omitted from the JSON.
     */
    public String d = null;
    
    public URLDataInfo() {
    }

    public URLDataInfo(final String url, final String target) {
        this.url = url;
        this.t = target;
    }
    
    public URLDataInfo(final String url, final String target, final String displayName) {
        this.url = url;
        this.t = target;
        this.d = displayName;
    }
}
