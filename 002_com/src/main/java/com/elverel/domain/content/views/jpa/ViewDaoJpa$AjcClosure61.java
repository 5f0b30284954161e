/*
 * Re-enters findByLuid for around advice. The DAO is cast from args[0], an int is unboxed from
 * state[1], the String comes from state[2], and the join point comes from state[3].
 */
package com.elverel.domain.content.views.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewDaoJpa$AjcClosure61 extends AroundClosure {

public ViewDaoJpa$AjcClosure61(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.findByLuid_aroundBody60((ViewDaoJpa) args[0], Conversions.intValue(state[1]), (String) state[2], (JoinPoint) state[3]);
}
}
