/*
 * Supplies the call's remote IP chain as the argument for a RemoteIPChain parameter.
 */
package com.elverel.api.webclient.remoting;

public class RequestTopologyParameterProvider implements IParameterProvider{

    @Override
    public Object getParameter(HttpCallContext callContext) {
        return callContext.getRemoteIPChain();
    }
}
