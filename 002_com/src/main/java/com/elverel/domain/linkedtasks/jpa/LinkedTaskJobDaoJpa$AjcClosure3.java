/*
 * AspectJ AroundClosure that, when run, calls the static
 * findLastFinishedByLinkedTaskId_aroundBody2 on LinkedTaskJobDaoJpa.
 */
package com.elverel.domain.linkedtasks.jpa;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class LinkedTaskJobDaoJpa$AjcClosure3 extends AroundClosure {
    public LinkedTaskJobDaoJpa$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The DAO is taken from args[0], and the int id is unboxed from state[1].
        return LinkedTaskJobDaoJpa.findLastFinishedByLinkedTaskId_aroundBody2((LinkedTaskJobDaoJpa) args[0], Conversions.intValue(state[1]));
    }
}
