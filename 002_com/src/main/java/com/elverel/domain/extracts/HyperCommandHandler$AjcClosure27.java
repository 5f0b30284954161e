/*
 * Holds the arguments of an AspectJ around advice and, on run, proceeds into
 * HyperCommandHandler.updateHyperData_aroundBody26.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.content.extracts.IContentItemWithExtracts;
import com.elverel.domain.extracts.dataupdate.IHyperDataUpdateActionBatch;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HyperCommandHandler$AjcClosure27 extends AroundClosure
{
    public HyperCommandHandler$AjcClosure27(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = super.state;
        // Ignores run's args. Slots 1 to 4 are cast to the body's parameter types, slot 5 is the
        // JoinPoint, and the result is returned unchanged.
        return HyperCommandHandler.updateHyperData_aroundBody26((HyperCommandHandler)state[0], (IContentItemWithExtracts)state[1], (List)state[2], (String)state[3], (IHyperDataUpdateActionBatch)state[4], (JoinPoint)state[5]);
    }
}
