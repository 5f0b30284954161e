/*
 * Around closure that lets transaction logging advice on cleanup's execution proceed into the
 * transactional layer.
 */
package com.elverel.domain.extracts.workers;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DeleteBackupExtractsWorker$TransactionalCleanupClosure extends AroundClosure{
  public Object run(Object[] args) {
    Object[] state = 
      (Object[])super.state;
    // State slot 0 is the worker and slot 1 the execution join point, and the result comes back
    // boxed.
    boolean ret =
      com.elverel.domain.extracts.workers.DeleteBackupExtractsWorker.runTransactionalCleanup((com.elverel.domain.extracts.workers.DeleteBackupExtractsWorker)state[0], (JoinPoint)state[1]);
    return Conversions.booleanObject(ret);
  }
  public DeleteBackupExtractsWorker$TransactionalCleanupClosure(Object[] state)
  { super(state);}
}
