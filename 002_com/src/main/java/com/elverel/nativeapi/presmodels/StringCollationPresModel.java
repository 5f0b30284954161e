/*
 * Names one string collation together with its numeric character set id.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * Represents a single string collation
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class StringCollationPresModel implements IPresentationModel {
	
	/**
	 * Collation name.
	 */
	@JsonProperty("name")
	public String collationName;
	
	/**
	 * A long, so 0 is written when unset, because NON_NULL skips only nulls.
	 */
	@JsonProperty("charsetId")
	public long charSetID;
	
}
