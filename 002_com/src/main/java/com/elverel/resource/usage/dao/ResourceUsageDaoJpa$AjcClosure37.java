/*
 * Lets around advice resume deleteExtractSessionEntriesOlderThanDbStart through its aroundBody36
 * variant, passing only the target and the join point.
 */
package com.elverel.resource.usage.dao;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceUsageDaoJpa$AjcClosure37 extends AroundClosure {

    public ResourceUsageDaoJpa$AjcClosure37(Object[] args) {
        super(args);
    }

    public Object run(final Object[] args) {
        Object[] state = super.state;
        // The target and join point both come from stored state slots 0 and 1, and the int result
        // is boxed so that run can return Object.
        return Conversions.intObject(ResourceUsageDaoJpa.deleteExtractSessionEntriesOlderThanDbStart_aroundBody36((ResourceUsageDaoJpa)state[0], (JoinPoint) state[1]));
    }
}
