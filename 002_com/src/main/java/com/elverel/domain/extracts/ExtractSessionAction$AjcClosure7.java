/*
 * Another closure for the embedded datasource update after extract removal, bound to body 6. It
 * reads the receiver, two unboxed ints and the join point from state and returns null.
 */
package com.elverel.domain.extracts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractSessionAction$AjcClosure7 extends AroundClosure
{
  public ExtractSessionAction$AjcClosure7(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] state = (Object[])this.state;
    ExtractSessionAction.updateEmbeddedDatasourceAfterExtractRemoval_aroundBody6((ExtractSessionAction)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);
    return null;
  }
}
