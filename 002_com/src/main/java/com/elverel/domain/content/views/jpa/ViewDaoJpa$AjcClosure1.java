/*
 * Re-enters findById for AspectJ around advice: run takes the DAO from args[0], unboxes the id
 * held in state[1] to int, and passes the join point stored in state[2].
 */
package com.elverel.domain.content.views.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewDaoJpa$AjcClosure1 extends AroundClosure {

public ViewDaoJpa$AjcClosure1(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.findById_aroundBody0((ViewDaoJpa) args[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
}
}
