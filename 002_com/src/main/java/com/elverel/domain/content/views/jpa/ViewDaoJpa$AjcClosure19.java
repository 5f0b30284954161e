/*
 * Re-enters findByNameAndWorkbook for around advice, reading the DAO from state[0] instead of
 * args. It then passes the String in state[1], an int unboxed from state[2] and the join point in
 * state[3].
 */
package com.elverel.domain.content.views.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewDaoJpa$AjcClosure19 extends AroundClosure {

public ViewDaoJpa$AjcClosure19(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.findByNameAndWorkbook_aroundBody18((ViewDaoJpa) state[0], (String) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
}
}
