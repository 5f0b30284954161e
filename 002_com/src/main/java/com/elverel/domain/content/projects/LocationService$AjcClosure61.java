/*
 * AspectJ around-closure for removeDependentContentFromContainer: the constructor stores the given
 * argument array as its state, and run casts the six stored slots to their declared types, calls
 * removeDependentContentFromContainer_aroundBody60 with them and always returns null.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LocationService$AjcClosure61 extends AroundClosure {
  public LocationService$AjcClosure61(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    LocationService.removeDependentContentFromContainer_aroundBody60((LocationService) state[0], (LocationService) state[1], (IAuthenticatedUser) state[2], (IAuthenticatedUser) state[3], (ContentParams) state[4], (JoinPoint) state[5]);
    return null;
  }
}
