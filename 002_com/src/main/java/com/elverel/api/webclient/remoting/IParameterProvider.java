/*
 * Supplies one argument value for a call target, taken from the call context.
 */
package com.elverel.api.webclient.remoting;

interface IParameterProvider {

	Object getParameter(HttpCallContext callContext);

}
