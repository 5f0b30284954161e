/*
 * Result of creating a shared view; NON_NULL leaves unset fields out of the JSON.
 */
package com.elverel.model.vizql.service.session;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class CreateAndSaveSharedViewResponse {

    public String msg;

    public String guid;
    
    /**
     * status stays server-side; JsonIgnore keeps it out of the JSON in both directions.
     */
    @JsonIgnore
    public Integer status;
    
}
