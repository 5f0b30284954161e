/*
 * Re-enters findByLuid for around advice entirely from state. The DAO is at state[0], an int is
 * unboxed from state[1], the String is at state[2], and the join point is at state[3].
 */
package com.elverel.domain.content.views.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewDaoJpa$AjcClosure63 extends AroundClosure {

public ViewDaoJpa$AjcClosure63(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.findByLuid_aroundBody62((ViewDaoJpa) state[0], Conversions.intValue(state[1]), (String) state[2], (JoinPoint) state[3]);
}
}
