/*
 * Re-enters getImportableIds for around advice using the DAO and join point captured in state[0]
 * and state[1], returning the body's result unchanged.
 */
package com.elverel.domain.content.views.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ViewDaoJpa$AjcClosure47 extends AroundClosure {

public ViewDaoJpa$AjcClosure47(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.getImportableIds_aroundBody46((ViewDaoJpa) state[0], (JoinPoint) state[1]);
}
}
