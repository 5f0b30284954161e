package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

import java.util.HashMap;

/**
 * Model containing the parameters for SetAccelerationStates
 * 
 * The states map pairs a name string with an enabled or disabled state string
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SetAccelerationStatesParamPresModel implements IPresentationModel {

	/**
	 * Keys are names and values are state strings, per the class comment; a null map omits the
	 * key.
	 */
	@JsonProperty("accelerationStateMap")
	public HashMap<String, String> states;
	
}
