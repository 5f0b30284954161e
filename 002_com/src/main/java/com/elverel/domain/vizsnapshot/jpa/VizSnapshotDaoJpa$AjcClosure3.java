/*
 * Wraps the body of getAllDataIds for AspectJ around advice: run only needs the DAO, taken from
 * args[0], since the call has no arguments.
 */
package com.elverel.domain.vizsnapshot.jpa;

import org.aspectj.runtime.internal.AroundClosure;

public class VizSnapshotDaoJpa$AjcClosure3 extends AroundClosure {

    public VizSnapshotDaoJpa$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        return VizSnapshotDaoJpa.getAllDataIds_aroundBody2((VizSnapshotDaoJpa) args[0]);
    }
}
