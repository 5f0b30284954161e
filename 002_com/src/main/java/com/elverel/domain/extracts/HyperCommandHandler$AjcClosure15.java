/*
 * Holds the arguments of an AspectJ around advice and, on run, proceeds into
 * HyperCommandHandler.createExtractsForTempWorkbook_aroundBody14.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.extracts.storage.ExtractStorageItemSet;
import com.elverel.nativeapi.presmodels.ExtractSettingsInfoPresModel;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class HyperCommandHandler$AjcClosure15 extends AroundClosure
{
    public HyperCommandHandler$AjcClosure15(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = super.state;
        // Ignores run's args. Slot 1 is a boxed int unboxed by Conversions.intValue, the other
        // slots are cast to the body's parameter types, and the result is returned as is.
        return HyperCommandHandler.createExtractsForTempWorkbook_aroundBody14((HyperCommandHandler)state[0], Conversions.intValue(state[1]), (ExtractStorageItemSet)state[2], (List)state[3], (ExtractSettingsInfoPresModel)state[4], (JoinPoint)state[5]);
    }
}
