/*
 * Around-closure that keeps the argument array of a moveContentToContainer call as its state; run
 * unpacks the six stored slots in order, casts each to its parameter type, invokes
 * moveContentToContainer_aroundBody8 and always returns null.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LocationService$AjcClosure9 extends AroundClosure {
    public LocationService$AjcClosure9(Object[] args) {
      super(args);
    }
  
    public Object run(Object[] args) {
      Object[] state = this.state;
      LocationService.moveContentToContainer_aroundBody8((LocationService) state[0], (IAuthenticatedUser) state[1], (IContainerParams) state[2], (ContentParams) state[3], (ContentParams) state[4], (JoinPoint) state[5]);
      return null;
    }
  }
