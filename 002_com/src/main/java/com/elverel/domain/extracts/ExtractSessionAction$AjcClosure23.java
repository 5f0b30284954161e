/*
 * Resumes an intercepted audit of a successful encryption action. `run` unboxes slot 4 to int,
 * casts the util, action, string and result from the other slots, calls the body and returns null.
 */
package com.elverel.domain.extracts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractSessionAction$AjcClosure23 extends AroundClosure
{
  public ExtractSessionAction$AjcClosure23(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] state = (Object[])this.state;
    ExtractSessionAction.auditEncryptionActionSuccess_aroundBody22((ExtractSessionAction)state[0], (ExtractActionUtil)state[1], (ExtractActionService.ExtractAction)state[2], (String)state[3], Conversions.intValue(state[4]), (ExtractActionService.ExtractActionResult)state[5], (JoinPoint)state[6]);
    return null;
  }
}
