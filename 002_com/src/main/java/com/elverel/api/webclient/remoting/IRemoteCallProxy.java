/*
 * One callable remote method with its name, owner and response writer. validate turns a context
 * into a ready call whose invoke reports target failures as InvocationTargetException.
 */
package com.elverel.api.webclient.remoting;

import com.fasterxml.jackson.databind.ObjectWriter;

import java.lang.reflect.InvocationTargetException;

public interface IRemoteCallProxy {
    String getName();
    String getOwner();
    IValidCall validate(HttpCallContext callContext) throws BadWebClientParameterException;
    ObjectWriter getResponseWriter();
    
    @FunctionalInterface
    public interface IValidCall {
    	Object invoke() throws InvocationTargetException;
    }

}
