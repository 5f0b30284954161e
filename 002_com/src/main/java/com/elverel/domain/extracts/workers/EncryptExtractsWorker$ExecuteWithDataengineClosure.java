/*
 * Around closure that lets instrumentation advice proceed into the encrypt-extracts work.
 */
package com.elverel.domain.extracts.workers;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class EncryptExtractsWorker$ExecuteWithDataengineClosure extends AroundClosure{
  public Object run(Object[] args) {
    Object[] state = 
      (Object[])super.state;
    // Slots hold the worker, its original argument array and the join point; run always yields
    // null because the work returns nothing.
    com.elverel.domain.extracts.workers.EncryptExtractsWorker.runEncryptExtracts((com.elverel.domain.extracts.workers.EncryptExtractsWorker)state[0], (Object[])state[1], (JoinPoint)state[2]);
	
	return null;
  }
  public EncryptExtractsWorker$ExecuteWithDataengineClosure(Object[] state)
  { super(state); }

}
