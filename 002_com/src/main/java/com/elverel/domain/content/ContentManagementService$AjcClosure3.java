/*
 * Wraps the transaction step of the transfer as a closure for the transaction logger aspect. Its
 * run method reads all five values from captured state, then hands them on so the transaction is
 * opened around the actual transfer.
 */
package com.elverel.domain.content;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ContentManagementService$AjcClosure3 extends AroundClosure
{
  public ContentManagementService$AjcClosure3(Object[] closureState)
  {
    super(closureState);
  }

  public Object run(Object[] args)
  {
    Object[] closureState = this.state;
    ContentManagementService.transferUserOwnedContents_aroundBody2((ContentManagementService)closureState[0], (IAuthenticatedUser)closureState[1], Conversions.intValue(closureState[2]), Conversions.intValue(closureState[3]), (JoinPoint)closureState[4]);
    return null;
  }
}
