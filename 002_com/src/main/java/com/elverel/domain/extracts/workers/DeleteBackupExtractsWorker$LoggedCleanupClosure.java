/*
 * Around closure handed to the transaction advice, so that proceeding inside the transaction
 * reaches the structured logging layer of cleanup.
 */
package com.elverel.domain.extracts.workers;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DeleteBackupExtractsWorker$LoggedCleanupClosure extends AroundClosure{
  public Object run(Object[] args) {
    Object[] state = 
      (Object[])this.state;
    // Takes the worker from the first argument passed to run and the join point from state slot 1.
    boolean ret= 
      com.elverel.domain.extracts.workers.DeleteBackupExtractsWorker.runLoggedCleanup((com.elverel.domain.extracts.workers.DeleteBackupExtractsWorker)args[0], (JoinPoint)state[1]);
    return Conversions.booleanObject(ret);
  }
  public DeleteBackupExtractsWorker$LoggedCleanupClosure(Object[] state)
  { super(state); }

}
