/*
 * Wraps the body of getVizSnapshotEntityByLock for AspectJ around advice: run takes the DAO from
 * args[0] and the lock id by unboxing the stored state's second slot.
 */
package com.elverel.domain.vizsnapshot.jpa;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class VizSnapshotDaoJpa$AjcClosure1 extends AroundClosure {

    public VizSnapshotDaoJpa$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        return VizSnapshotDaoJpa.getVizSnapshotEntityByLock_aroundBody0((VizSnapshotDaoJpa) args[0], Conversions.intValue(state[1]));
    }
}
