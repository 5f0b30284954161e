/*
 * Supplies one named argument from the JSON "params" object, converting it with an IValueReader. A
 * missing key gives null without calling the reader. For a required parameter, a null from either
 * source raises a bad-parameter error naming the parameter and the method.
 */
package com.elverel.api.webclient.remoting;

import com.fasterxml.jackson.databind.JsonNode;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

class PayloadParameterProvider implements IParameterProvider {
	final String m_parameterName;
	final IValueReader m_valueReader;
	final boolean m_required;
	
	PayloadParameterProvider(String parameterName, final boolean required, IValueReader reader) {
		m_parameterName = parameterName;
		m_required = required;
		m_valueReader = reader;
	}
	
	@Override
    public Object getParameter(HttpCallContext callContext) {

	    JsonNode parameterNode = callContext.getParameterNode(m_parameterName);
	    Object rVal = parameterNode == null ? null : m_valueReader.readValue(parameterNode);

	    if(m_required && rVal == null) {
	        throw new BadWebClientParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER,
	                "Expected parameter '" + m_parameterName + "' not found for " + callContext.getMethodName());
	    }
		return rVal;
	}
}
