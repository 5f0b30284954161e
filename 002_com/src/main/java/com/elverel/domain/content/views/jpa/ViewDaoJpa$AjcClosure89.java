/*
 * Re-enters findLowestIndexedViewsByWorkbookIds for around advice. The DAO is cast from args[0],
 * the Collection comes from state[1], and the join point comes from state[2].
 */
package com.elverel.domain.content.views.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ViewDaoJpa$AjcClosure89 extends AroundClosure {

public ViewDaoJpa$AjcClosure89(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.findLowestIndexedViewsByWorkbookIds_aroundBody88((ViewDaoJpa) args[0], (Collection) state[1], (JoinPoint) state[2]);
}
}
