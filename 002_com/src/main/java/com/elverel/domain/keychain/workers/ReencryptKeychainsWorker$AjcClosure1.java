/*
 * Lets InstrumentationAspect proceed into the body of ReencryptKeychainsWorker.execute.
 */
package com.elverel.domain.keychain.workers;

import org.aspectj.lang.JoinPoint;

/**
 * AspectJ around closure for ReencryptKeychainsWorker.execute.
 */
public class ReencryptKeychainsWorker$AjcClosure1 extends org.aspectj.runtime.internal.AroundClosure
{
    public ReencryptKeychainsWorker$AjcClosure1(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = this.state;
        // The worker, its arguments and the join point all come from the state array built in
        // execute, at indices 0, 1 and 2; run's own args are not read.
        ReencryptKeychainsWorker.execute_aroundBody0((ReencryptKeychainsWorker) state[0], (java.lang.Object[]) state[1], (JoinPoint) state[2]);
        return null;
    }

}
