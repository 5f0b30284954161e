/*
 * Holds the arguments of an AspectJ around advice and, on run, proceeds into
 * HyperCommandHandler.upgradeStorage_aroundBody22.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.content.extracts.IContentItemWithExtracts;

import java.io.File;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HyperCommandHandler$AjcClosure23 extends AroundClosure
{
    public HyperCommandHandler$AjcClosure23(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = super.state;
        // Uses the captured state; slot 2 is cast to File and slot 3 is the JoinPoint.
        return HyperCommandHandler.upgradeStorage_aroundBody22((HyperCommandHandler)state[0], (IContentItemWithExtracts)state[1], (File)state[2], (JoinPoint)state[3]);
    }
}
