/*
 * AspectJ AroundClosure that, when run, calls the static findInProgressByLinkedTaskId_aroundBody0
 * on LinkedTaskJobDaoJpa.
 */
package com.elverel.domain.linkedtasks.jpa;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class LinkedTaskJobDaoJpa$AjcClosure1 extends AroundClosure {
    public LinkedTaskJobDaoJpa$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The DAO instance comes from args[0], while the int id is unboxed from state[1].
        return LinkedTaskJobDaoJpa.findInProgressByLinkedTaskId_aroundBody0((LinkedTaskJobDaoJpa) args[0], Conversions.intValue(state[1]));
    }
}
