/*
 * Result of post-load operations; viewCount is left out of the JSON when it is null.
 */
package com.elverel.model.vizql.service.session;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class PostLoadOperationsResponse {
    
    public Integer viewCount;
    
}
