/*
 * Holds the worker, its varargs array and the join point. When the instrumentation aspect
 * proceeds, it unpacks them to call CleanSheetImageCacheWorker.executeBody, returning null because
 * execute is void.
 */
package com.elverel.domain.vizexport.workers;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CleanSheetImageCacheWorker$AjcClosure1 extends AroundClosure
{
  public CleanSheetImageCacheWorker$AjcClosure1(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] state = super.state;
    CleanSheetImageCacheWorker.executeBody((CleanSheetImageCacheWorker) state[0], (Object[]) state[1], (JoinPoint) state[2]);
    return null;
  }
}
