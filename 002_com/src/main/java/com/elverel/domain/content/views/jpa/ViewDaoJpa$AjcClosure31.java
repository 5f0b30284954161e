/*
 * Re-enters findByPath for around advice entirely from state. The DAO is at state[0], two Strings
 * are at state[1] and state[2], an int is unboxed from state[3], and the join point is at
 * state[4].
 */
package com.elverel.domain.content.views.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewDaoJpa$AjcClosure31 extends AroundClosure {

public ViewDaoJpa$AjcClosure31(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.findByPath_aroundBody30((ViewDaoJpa) state[0], (String) state[1], (String) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
}
}
