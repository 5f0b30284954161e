/*
 * Jackson-mapped holder for the available OAuth credential types; under NON_NULL a null array is
 * left out of the JSON entirely.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * Represents a collection of oauth credential types
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class OAuthSettingsPresModel implements IPresentationModel {
	
	/**
	 * The JSON key differs from the Java field name, so the field can be renamed freely but the
	 * key must stay unchanged.
	 */
	@JsonProperty("oauthCredentialTypeInfos")
	public OAuthCredentialTypeInfoPresModel[] credentialTypes;
	
}
