/*
 * Packs a worker, its call arguments and a join point so the instrumentation aspect can run the
 * worker's execute body when it proceeds.
 */
package com.elverel.domain.revisions.workers;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RevisionFileMigratorWorker$AjcClosure1 extends AroundClosure {

  public RevisionFileMigratorWorker$AjcClosure1(Object[] state) {
    super(state);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The casts depend on the slot order that execute() fills: worker, argument array, then join
    // point.
    RevisionFileMigratorWorker.executeBody((RevisionFileMigratorWorker) state[0],
        (Object[]) state[1], (JoinPoint) state[2]);
    return null;
  }
}
