/*
 * Re-enters findById for around advice using the DAO captured in state[0] rather than the args
 * array. It unboxes the id in state[1] to int and passes the join point from state[2].
 */
package com.elverel.domain.content.views.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewDaoJpa$AjcClosure3 extends AroundClosure {

public ViewDaoJpa$AjcClosure3(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.findById_aroundBody2((ViewDaoJpa) state[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
}
}
