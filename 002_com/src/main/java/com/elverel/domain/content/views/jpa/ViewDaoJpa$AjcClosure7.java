/*
 * Re-enters getAllCount for around advice with the DAO captured in state[0] and the join point in
 * state[1]. The long result is boxed via longObject for the Object return.
 */
package com.elverel.domain.content.views.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewDaoJpa$AjcClosure7 extends AroundClosure {

public ViewDaoJpa$AjcClosure7(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return Conversions.longObject(ViewDaoJpa.getAllCount_aroundBody6((ViewDaoJpa) state[0], (JoinPoint) state[1]));
}
}
