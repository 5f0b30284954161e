/*
 * Re-enters findByRepositoryUrl for around advice using the DAO in state[0]. It passes the String
 * in state[1] and the Integer in state[2] as a cast, without unboxing, then the join point.
 */
package com.elverel.domain.content.views.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ViewDaoJpa$AjcClosure23 extends AroundClosure {

public ViewDaoJpa$AjcClosure23(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.findByRepositoryUrl_aroundBody22((ViewDaoJpa) state[0], (String) state[1], (Integer) state[2], (JoinPoint) state[3]);
}
}
