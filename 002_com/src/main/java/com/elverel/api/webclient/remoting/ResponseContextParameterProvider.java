/*
 * Passes the whole call context for IResponseContext or IRequestContext parameters.
 */
package com.elverel.api.webclient.remoting;

public class ResponseContextParameterProvider implements IParameterProvider {

    @Override
    public Object getParameter(HttpCallContext callContext) {
        return callContext;
    }
}
