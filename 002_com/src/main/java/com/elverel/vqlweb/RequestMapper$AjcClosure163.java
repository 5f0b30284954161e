/*
 * Resumes a showRevision_aroundBody162 call for AspectJ around advice, unpacking the widest state
 * array in this group, ten slots, from the closure.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.ui.Model;

public class RequestMapper$AjcClosure163 extends AroundClosure {
   public RequestMapper$AjcClosure163(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) throws Throwable {
      Object[] state = this.state;
      // Four String slots, 1 through 4, come first, then the Spring Model in slot 5, the user in
      // slot 6 and the join point in slot 9.
      return RequestMapper.showRevision_aroundBody162((RequestMapper)state[0], (String)state[1], (String)state[2], (String)state[3], (String)state[4], (Model)state[5], (IAuthenticatedUser)state[6], (HttpServletRequest)state[7], (HttpServletResponse)state[8], (JoinPoint)state[9]);
   }
}
