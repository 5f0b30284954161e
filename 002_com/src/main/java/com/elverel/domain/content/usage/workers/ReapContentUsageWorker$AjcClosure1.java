/*
 * Closure that carries a worker, its argument array and a join point in a state array, and on run
 * passes them to the worker's static execute body, returning null because that body is void.
 */
package com.elverel.domain.content.usage.workers;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ReapContentUsageWorker$AjcClosure1 extends AroundClosure
{
    public ReapContentUsageWorker$AjcClosure1(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        final Object[] state = (Object[])this.state;
        ReapContentUsageWorker.execute_aroundBody0
        (
            (ReapContentUsageWorker)state[0],
            (Object[])state[1],
            (JoinPoint)state[2]
        );
        return null;
    }
}
