package com.elverel.model.vizql.service.handler;

import com.elverel.domain.user.IAuthenticatedUser;

/**
 * An IRequestHandler encapsulates logic for processing a specific type of request.
 * Request handling logic can be abstracted into different handlers, which allows
 * a service/web services endpoint to easily extend to processing different types
 * of requests while supporting a common interface.
 *
 * @param <R> Type of the response from the object.
 * @param <P> Type of the input parameters to the handler.
 */
public interface IRequestHandler<R, P>
{
	/**
	 * Processes params on behalf of authUser and returns the response; any exception may be
	 * thrown, so callers must handle checked ones too.
	 */
	R handleRequest(IAuthenticatedUser authUser, P params) throws Exception;
}
