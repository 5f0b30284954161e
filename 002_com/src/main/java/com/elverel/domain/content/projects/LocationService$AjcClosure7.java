/*
 * Around-closure that resumes a moveContentToContainer call: run casts its values to a
 * LocationService, a user, container params, two content params and a JoinPoint, passes them to
 * moveContentToContainer_aroundBody6 and always returns null.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LocationService$AjcClosure7 extends AroundClosure {
  public LocationService$AjcClosure7(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    LocationService.moveContentToContainer_aroundBody6((LocationService) args[0], (IAuthenticatedUser) state[1], (IContainerParams) state[2], (ContentParams) state[3], (ContentParams) state[4], (JoinPoint) state[5]);
    return null;
  }
}
