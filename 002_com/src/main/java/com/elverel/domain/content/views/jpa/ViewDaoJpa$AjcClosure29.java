/*
 * Re-enters findByPath for around advice. The DAO comes from args[0], two Strings come from
 * state[1] and state[2], and state[3] is unboxed to int before the join point in state[4].
 */
package com.elverel.domain.content.views.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewDaoJpa$AjcClosure29 extends AroundClosure {

public ViewDaoJpa$AjcClosure29(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.findByPath_aroundBody28((ViewDaoJpa) args[0], (String) state[1], (String) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
}
}
