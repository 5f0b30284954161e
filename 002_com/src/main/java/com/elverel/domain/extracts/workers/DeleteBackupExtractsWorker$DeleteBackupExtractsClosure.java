/*
 * Around closure that lets structured logging advice proceed into the batch delete of backup
 * extracts.
 */
package com.elverel.domain.extracts.workers;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DeleteBackupExtractsWorker$DeleteBackupExtractsClosure extends AroundClosure{
  public Object run(Object[] args) {
    Object[] state = 
      (Object[])super.state;
    // State slot 0 is the worker and slot 1 the join point, and the done flag comes back boxed.
    boolean ret = 
      com.elverel.domain.extracts.workers.DeleteBackupExtractsWorker.deleteBackupExtracts((com.elverel.domain.extracts.workers.DeleteBackupExtractsWorker)state[0], (JoinPoint)state[1]);
    return Conversions.booleanObject(ret);
  }
  public DeleteBackupExtractsWorker$DeleteBackupExtractsClosure(Object[] state)
  { super(state); }

}
