/*
 * Re-enters findByRepositoryUrl for around advice with the DAO from args[0]. The value in state[2]
 * is only cast to Integer, not unboxed, so a null there reaches the body as null.
 */
package com.elverel.domain.content.views.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ViewDaoJpa$AjcClosure21 extends AroundClosure {

public ViewDaoJpa$AjcClosure21(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.findByRepositoryUrl_aroundBody20((ViewDaoJpa) args[0], (String) state[1], (Integer) state[2], (JoinPoint) state[3]);
}
}
