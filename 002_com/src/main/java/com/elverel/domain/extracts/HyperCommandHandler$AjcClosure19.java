/*
 * Holds the arguments of an AspectJ around advice and, on run, proceeds into
 * HyperCommandHandler.removeExtractsFromDatasourceInWebAuth_aroundBody18.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.extracts.storage.ExtractStorageItemSet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class HyperCommandHandler$AjcClosure19 extends AroundClosure
{
    public HyperCommandHandler$AjcClosure19(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = super.state;
        // Ignores run's args; slot 1 is a boxed int unboxed by Conversions.intValue and slot 4 is
        // the JoinPoint.
        return HyperCommandHandler.removeExtractsFromDatasourceInWebAuth_aroundBody18((HyperCommandHandler)state[0], Conversions.intValue(state[1]), (ExtractStorageItemSet)state[2], (String)state[3], (JoinPoint)state[4]);
    }
}
