/*
 * Defers a call to canEditRevision_aroundBody0 on PublishedConnectionRevisionService, keeping its
 * arguments in an array until run is invoked.
 */
package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.UUID;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedConnectionRevisionService$AjcClosure1 extends AroundClosure {
    
    public PublishedConnectionRevisionService$AjcClosure1(Object[] args) {
		super(args);
	}	
    public Object run(Object[] args) {
		Object[] state = this.state;
		// All four arguments, the service included, come from state, so run ignores its own args;
		// Conversions.booleanObject boxes the boolean result because run must return an Object.
		return Conversions.booleanObject(PublishedConnectionRevisionService.canEditRevision_aroundBody0((PublishedConnectionRevisionService)state[0],(IAuthenticatedUser)state[1],(UUID)state[2],(JoinPoint)state[3]));}	
    ;
}
