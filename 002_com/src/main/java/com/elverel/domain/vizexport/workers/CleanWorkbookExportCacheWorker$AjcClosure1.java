/*
 * Wraps the body of CleanWorkbookExportCacheWorker.execute in an AspectJ around closure, so advice
 * can proceed into it later.
 */
package com.elverel.domain.vizexport.workers;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CleanWorkbookExportCacheWorker$AjcClosure1 extends AroundClosure
{
  public CleanWorkbookExportCacheWorker$AjcClosure1(Object[] state)
  {
    super(state);
  }

  public Object run(Object[] arguments) {
    Object[] serializableState = this.state;
    // Slots 0, 1 and 2 hold the worker, its arguments and the join point; the body returns
    // nothing, so run returns null.
    CleanWorkbookExportCacheWorker.execute_aroundBody0((CleanWorkbookExportCacheWorker)serializableState[0], (Object[])serializableState[1], (JoinPoint)serializableState[2]); return null;
  }
}
