/*
 * Re-enters findLowestIndexedViewsByWorkbookIds for around advice, reading the DAO, the Collection
 * and the join point from state[0], state[1] and state[2].
 */
package com.elverel.domain.content.views.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ViewDaoJpa$AjcClosure91 extends AroundClosure {

public ViewDaoJpa$AjcClosure91(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.findLowestIndexedViewsByWorkbookIds_aroundBody90((ViewDaoJpa) state[0], (Collection) state[1], (JoinPoint) state[2]);
}
}
