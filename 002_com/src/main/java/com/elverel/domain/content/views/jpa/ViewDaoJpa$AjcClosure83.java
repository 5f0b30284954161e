/*
 * Re-enters findByWorkbookIds for around advice, taking the DAO, the Collection and the join point
 * from state[0], state[1] and state[2].
 */
package com.elverel.domain.content.views.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ViewDaoJpa$AjcClosure83 extends AroundClosure {

public ViewDaoJpa$AjcClosure83(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.findByWorkbookIds_aroundBody82((ViewDaoJpa) state[0], (Collection) state[1], (JoinPoint) state[2]);
}
}
