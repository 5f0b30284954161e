/*
 * Re-enters findByIds for around advice, reading every argument from captured state: the DAO from
 * state[0], the Collection from state[1] and the join point from state[2].
 */
package com.elverel.domain.content.views.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ViewDaoJpa$AjcClosure71 extends AroundClosure {

public ViewDaoJpa$AjcClosure71(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.findByIds_aroundBody70((ViewDaoJpa) state[0], (Collection) state[1], (JoinPoint) state[2]);
}
}
