package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure for getRevisionByLuid whose receiver can be replaced through proceed.
 */
public class PublishedConnectionRevisionService$AjcClosure5 extends AroundClosure {
	public PublishedConnectionRevisionService$AjcClosure5(Object[] args) {
		super(args);
	}
	/**
	 * args[0] must be a PublishedConnectionRevisionService; state[0] is never read and later args
	 * entries are ignored.
	 */
	public Object run(Object[] args) {
		Object[] state = this.state;
		// The target instance comes from the proceed arguments, the rest from the bound state.
		return PublishedConnectionRevisionService.getRevisionByLuid_aroundBody4((PublishedConnectionRevisionService)args[0],(IAuthenticatedUser)state[1],(java.util.UUID)state[2],(JoinPoint)state[3]);
	}
}
