/*
 * Holds the arguments of an AspectJ around advice and, on run, proceeds into
 * HyperCommandHandler.copyExtractsIntoWorkingDir_aroundBody6.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.content.extracts.IContentItemWithExtracts;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HyperCommandHandler$AjcClosure7 extends AroundClosure
{
    public HyperCommandHandler$AjcClosure7(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = super.state;
        HyperCommandHandler.copyExtractsIntoWorkingDir_aroundBody6((HyperCommandHandler)state[0], (IContentItemWithExtracts)state[1], (List)state[2], (JoinPoint)state[3]);
        // The body is called as a statement, so run always returns null to the advice.
        return null;
    }
}
