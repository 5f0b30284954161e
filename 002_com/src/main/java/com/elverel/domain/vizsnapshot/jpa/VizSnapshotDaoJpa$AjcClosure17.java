/*
 * Wraps the body of getAllThumbnailIdsForSite for AspectJ around advice: run takes the DAO from
 * args[0] and the site id by unboxing the stored state's second slot.
 */
package com.elverel.domain.vizsnapshot.jpa;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class VizSnapshotDaoJpa$AjcClosure17 extends AroundClosure {

    public VizSnapshotDaoJpa$AjcClosure17(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        return VizSnapshotDaoJpa.getAllThumbnailIdsForSite_aroundBody16((VizSnapshotDaoJpa) args[0], Conversions.intValue(state[1]));
    }
}
