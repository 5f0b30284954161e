/*
 * Holds the arguments of an AspectJ around advice so that run can proceed into
 * HyperCommandHandler.appendExtract_aroundBody10.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.content.extracts.IContentItemWithExtracts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HyperCommandHandler$AjcClosure11 extends AroundClosure
{
    public HyperCommandHandler$AjcClosure11(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = super.state;
        // Uses the captured state rather than run's args and returns the body's result unchanged.
        return HyperCommandHandler.appendExtract_aroundBody10((HyperCommandHandler)state[0], (IContentItemWithExtracts)state[1], (String)state[2], (JoinPoint)state[3]);
    }
}
