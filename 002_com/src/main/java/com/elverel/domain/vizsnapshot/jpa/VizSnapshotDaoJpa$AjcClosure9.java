/*
 * Wraps the body of getAllImageIds for AspectJ around advice: run only needs the DAO, taken from
 * args[0], since the call has no arguments.
 */
package com.elverel.domain.vizsnapshot.jpa;

import org.aspectj.runtime.internal.AroundClosure;

public class VizSnapshotDaoJpa$AjcClosure9 extends AroundClosure {

    public VizSnapshotDaoJpa$AjcClosure9(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        return VizSnapshotDaoJpa.getAllImageIds_aroundBody8((VizSnapshotDaoJpa) args[0]);
    }
}
