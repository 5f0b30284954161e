/*
 * Lets around advice on the permissions controller's collection-permissions endpoint continue into
 * the real method body. The advice's arguments are held in the inherited state array and unpacked
 * by position when run is called.
 */
package com.elverel.api.rest.permissions;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiPermissionsController$AjcClosure9 extends AroundClosure {

   public RestApiPermissionsController$AjcClosure9(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The position order must match how the state array was filled, with the controller first
      // and the join point last. A mismatch throws ClassCastException.
      return RestApiPermissionsController.getCollectionPermissions_aroundBody8((RestApiPermissionsController)state[0], (RestApiVersion)state[1], (IAuthenticatedUser)state[2], (String)state[3], (HttpServletRequest)state[4], (HttpServletResponse)state[5], (JoinPoint)state[6]);
   }
}
