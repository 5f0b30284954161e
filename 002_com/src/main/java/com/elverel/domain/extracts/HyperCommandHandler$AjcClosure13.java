/*
 * Holds the arguments of an AspectJ around advice so that run can proceed into
 * HyperCommandHandler.replaceExtract_aroundBody12.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.content.extracts.IContentItemWithExtracts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HyperCommandHandler$AjcClosure13 extends AroundClosure
{
    public HyperCommandHandler$AjcClosure13(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = super.state;
        // Uses the captured state rather than run's args; slot 0 is the handler and slot 3 is the
        // JoinPoint.
        return HyperCommandHandler.replaceExtract_aroundBody12((HyperCommandHandler)state[0], (IContentItemWithExtracts)state[1], (String)state[2], (JoinPoint)state[3]);
    }
}
