/*
 * Holds the arguments of an AspectJ around advice and, on run, proceeds into
 * HyperCommandHandler.createExtracts_aroundBody16.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.content.extracts.IContentItemWithExtracts;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HyperCommandHandler$AjcClosure17 extends AroundClosure
{
    public HyperCommandHandler$AjcClosure17(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = super.state;
        // Uses the captured state; slots 3 and 4 are both cast to String, so their order must
        // match the body's parameters.
        return HyperCommandHandler.createExtracts_aroundBody16((HyperCommandHandler)state[0], (IContentItemWithExtracts)state[1], (List)state[2], (String)state[3], (String)state[4], (JoinPoint)state[5]);
    }
}
