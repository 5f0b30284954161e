/*
 * Minimal user view; null fields are left out of the JSON.
 */
package com.elverel.model.vizql.service.session;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserVo {
    
    public Integer id;
    
    public String friendlyName;

    public String username;
    
}
