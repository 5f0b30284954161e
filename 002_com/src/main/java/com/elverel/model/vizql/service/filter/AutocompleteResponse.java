/*
 * The completed value; Jackson leaves it out of the JSON when it is null.
 */
package com.elverel.model.vizql.service.filter;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class AutocompleteResponse {
    public String new_value;
}
