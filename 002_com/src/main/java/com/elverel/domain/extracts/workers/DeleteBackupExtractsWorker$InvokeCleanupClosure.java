/*
 * Around closure that lets the transaction logging advice proceed into the worker's private
 * cleanup call.
 */
package com.elverel.domain.extracts.workers;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DeleteBackupExtractsWorker$InvokeCleanupClosure extends AroundClosure{
  public Object run(Object[] args) {
    Object[] state = 
      (Object[])super.state;
    // State holds the calling worker, the target whose cleanup runs, and the join point; the
    // arguments passed to run are not read.
    boolean ret = 
      com.elverel.domain.extracts.workers.DeleteBackupExtractsWorker.invokeCleanup((com.elverel.domain.extracts.workers.DeleteBackupExtractsWorker)state[0], (com.elverel.domain.extracts.workers.DeleteBackupExtractsWorker)state[1], (JoinPoint)state[2]);
    return Conversions.booleanObject(ret);
  }
  public DeleteBackupExtractsWorker$InvokeCleanupClosure(Object[] state)
  { super(state); }

}
