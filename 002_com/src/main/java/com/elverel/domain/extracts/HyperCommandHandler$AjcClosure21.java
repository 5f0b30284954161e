/*
 * Holds the arguments of an AspectJ around advice and, on run, proceeds into
 * HyperCommandHandler.removeExtracts_aroundBody20.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.content.extracts.IContentItemWithExtracts;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HyperCommandHandler$AjcClosure21 extends AroundClosure
{
    public HyperCommandHandler$AjcClosure21(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = super.state;
        // Uses the captured state rather than run's args and returns the body's result unchanged.
        return HyperCommandHandler.removeExtracts_aroundBody20((HyperCommandHandler)state[0], (IContentItemWithExtracts)state[1], (List)state[2], (JoinPoint)state[3]);
    }
}
