/*
 * Wraps the transfer's body as an around-closure for the Spring transaction aspect. Its run method
 * takes the service from its arguments, and the user, both ids and the join point from captured
 * state slots one to four.
 */
package com.elverel.domain.content;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ContentManagementService$AjcClosure1 extends AroundClosure
{
  public ContentManagementService$AjcClosure1(Object[] closureState)
  {
    super(closureState);
  }

  public Object run(Object[] args)
  {
    Object[] closureState = this.state;
    ContentManagementService.transferUserOwnedContents_aroundBody0((ContentManagementService)args[0], (IAuthenticatedUser)closureState[1], Conversions.intValue(closureState[2]), Conversions.intValue(closureState[3]), (JoinPoint)closureState[4]);
    return null;
  }
}
