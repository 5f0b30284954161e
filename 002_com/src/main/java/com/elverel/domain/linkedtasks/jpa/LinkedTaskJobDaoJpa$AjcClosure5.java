/*
 * AspectJ AroundClosure that, when run, calls the static findStaleInProgress_aroundBody4 on
 * LinkedTaskJobDaoJpa.
 */
package com.elverel.domain.linkedtasks.jpa;

import java.util.Date;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class LinkedTaskJobDaoJpa$AjcClosure5 extends AroundClosure {
    public LinkedTaskJobDaoJpa$AjcClosure5(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The DAO is taken from args[0], the Date is cast from state[1], and the int is unboxed
        // from state[2].
        return LinkedTaskJobDaoJpa.findStaleInProgress_aroundBody4((LinkedTaskJobDaoJpa) args[0], (Date) state[1], Conversions.intValue(state[2]));
    }
}
