/*
 * Holds the arguments for getPublishedConnectionActiveRevision_aroundBody16 and replays them,
 * returning the result unchanged as an Object.
 */
package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionRevisionService$AjcClosure17 extends
		AroundClosure {
	public PublishedConnectionRevisionService$AjcClosure17(Object[] values) {
		super(values);
	}
	public Object run(Object[] args) {
		Object[] state = this.state;
		// The args given to run are not read; the target service is state[0], unlike the closures
		// that take it from args[0].
		return PublishedConnectionRevisionService.getPublishedConnectionActiveRevision_aroundBody16((PublishedConnectionRevisionService)state[0],(IAuthenticatedUser)state[1],(java.util.UUID)state[2],(JoinPoint)state[3]);
	}
}
