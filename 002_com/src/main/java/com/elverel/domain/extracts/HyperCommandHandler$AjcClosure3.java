/*
 * Holds the arguments of an AspectJ around advice and, on run, proceeds into
 * HyperCommandHandler.publishExtractsFromSosFolder_aroundBody2.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.extracts.storage.ExtractLocator;

import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class HyperCommandHandler$AjcClosure3 extends AroundClosure
{
    public HyperCommandHandler$AjcClosure3(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = super.state;
        // Slot 1 is a boxed int unboxed by Conversions.intValue, and slot 6 is the JoinPoint.
        HyperCommandHandler.publishExtractsFromSosFolder_aroundBody2((HyperCommandHandler)state[0], Conversions.intValue(state[1]), (String)state[2], (List)state[3], (Map)state[4], (ExtractLocator.Builder)state[5], (JoinPoint)state[6]);
        // The body is called as a statement, so run always hands null back to the advice.
        return null;
    }
}
