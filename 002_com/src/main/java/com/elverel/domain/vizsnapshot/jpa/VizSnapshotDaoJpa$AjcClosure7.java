/*
 * Wraps the body of findByDataId for AspectJ around advice: run takes the DAO from args[0] and
 * casts the stored state's second slot to the data id.
 */
package com.elverel.domain.vizsnapshot.jpa;

import org.aspectj.runtime.internal.AroundClosure;

public class VizSnapshotDaoJpa$AjcClosure7 extends AroundClosure {

    public VizSnapshotDaoJpa$AjcClosure7(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        return VizSnapshotDaoJpa.findByDataId_aroundBody6((VizSnapshotDaoJpa) args[0], (java.lang.String) state[1]);
    }
}
