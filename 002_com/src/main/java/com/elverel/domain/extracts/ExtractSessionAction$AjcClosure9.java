/*
 * Resumes the embedded datasource update through body 8, which takes two ExtractSessionAction
 * values from slots 0 and 1 ahead of two unboxed ints and the join point. `run` returns null.
 */
package com.elverel.domain.extracts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractSessionAction$AjcClosure9 extends AroundClosure
{
  public ExtractSessionAction$AjcClosure9(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] state = (Object[])this.state;
    ExtractSessionAction.updateEmbeddedDatasourceAfterExtractRemoval_aroundBody8((ExtractSessionAction)state[0], (ExtractSessionAction)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
    return null;
  }
}
