/*
 * Around closure that lets instrumentation advice proceed into the extract encryption maintenance
 * run.
 */
package com.elverel.domain.extracts.workers;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractEncryptionMaintenanceWorker$ExecuteClosure extends AroundClosure{
  public Object run(Object[] args) {
    Object[] state = 
      (Object[])super.state;
    // Slots hold the worker, its original arguments and the join point; null is returned because
    // the run has no result.
    com.elverel.domain.extracts.workers.ExtractEncryptionMaintenanceWorker.runMaintenance((com.elverel.domain.extracts.workers.ExtractEncryptionMaintenanceWorker)state[0], (Object[])state[1], (JoinPoint)state[2]);
	return null;
  }
  public ExtractEncryptionMaintenanceWorker$ExecuteClosure(Object[] state)
  { super(state); }

}
