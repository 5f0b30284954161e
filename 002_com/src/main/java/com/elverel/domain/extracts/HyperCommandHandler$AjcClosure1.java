/*
 * Holds the argument array of an AspectJ around advice and, when run is called to proceed, invokes
 * HyperCommandHandler.publishNewExtract_aroundBody0 with those values.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.extracts.storage.ExtractLocator;
import com.elverel.domain.extracts.storage.ExtractStorageItemType;

import java.nio.file.Path;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class HyperCommandHandler$AjcClosure1 extends AroundClosure
{
    public HyperCommandHandler$AjcClosure1(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = super.state;
        // Ignores run's own args and uses the captured state. Slot 0 is the handler, slot 1 is a
        // boxed int unboxed by Conversions.intValue, and slot 6 is the JoinPoint.
        return HyperCommandHandler.publishNewExtract_aroundBody0((HyperCommandHandler)state[0], Conversions.intValue(state[1]), (Path)state[2], (ExtractStorageItemType)state[3], (Map)state[4], (ExtractLocator.Builder)state[5], (JoinPoint)state[6]);
    }
}
