/*
 * Re-enters findByNameAndWorkbook for around advice. The DAO comes from args[0], the String name
 * from state[1] and an int unboxed from state[2], followed by the join point in state[3].
 */
package com.elverel.domain.content.views.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewDaoJpa$AjcClosure17 extends AroundClosure {

public ViewDaoJpa$AjcClosure17(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.findByNameAndWorkbook_aroundBody16((ViewDaoJpa) args[0], (String) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
}
}
