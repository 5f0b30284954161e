/*
 * Wraps the body of findByImageId for AspectJ around advice: run takes the DAO from args[0] and
 * casts the stored state's second slot to the image id.
 */
package com.elverel.domain.vizsnapshot.jpa;

import org.aspectj.runtime.internal.AroundClosure;

public class VizSnapshotDaoJpa$AjcClosure13 extends AroundClosure {

    public VizSnapshotDaoJpa$AjcClosure13(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        return VizSnapshotDaoJpa.findByImageId_aroundBody12((VizSnapshotDaoJpa) args[0], (java.lang.String) state[1]);
    }
}
