/*
 * Re-enters findDefaultIndexedViewsByWorkbookIds for around advice with all arguments taken from
 * captured state: the DAO from state[0], the Collection from state[1] and the join point from
 * state[2].
 */
package com.elverel.domain.content.views.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ViewDaoJpa$AjcClosure95 extends AroundClosure {

public ViewDaoJpa$AjcClosure95(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.findDefaultIndexedViewsByWorkbookIds_aroundBody94((ViewDaoJpa) state[0], (Collection) state[1], (JoinPoint) state[2]);
}
}
