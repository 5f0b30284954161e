/*
 * Re-enters getAllCount for around advice with the DAO from args[0] and the join point from
 * state[1]. The primitive long result is boxed with longObject so run can return it as Object.
 */
package com.elverel.domain.content.views.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewDaoJpa$AjcClosure5 extends AroundClosure {

public ViewDaoJpa$AjcClosure5(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return Conversions.longObject(ViewDaoJpa.getAllCount_aroundBody4((ViewDaoJpa) args[0], (JoinPoint) state[1]));
}
}
