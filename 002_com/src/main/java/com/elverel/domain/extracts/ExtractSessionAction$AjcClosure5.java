/*
 * Resumes an intercepted update of an embedded datasource after extract removal. Slots 1 and 2 are
 * unboxed to int and slot 3 supplies the join point, then `run` returns null.
 */
package com.elverel.domain.extracts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractSessionAction$AjcClosure5 extends AroundClosure
{
  public ExtractSessionAction$AjcClosure5(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] state = (Object[])this.state;
    ExtractSessionAction.updateEmbeddedDatasourceAfterExtractRemoval_aroundBody4((ExtractSessionAction)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);
    return null;
  }
}
