/*
 * Re-enters findByThumbnailId for around advice with all arguments taken from captured state: the
 * DAO from state[0], the String from state[1] and the join point from state[2].
 */
package com.elverel.domain.content.views.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ViewDaoJpa$AjcClosure27 extends AroundClosure {

public ViewDaoJpa$AjcClosure27(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.findByThumbnailId_aroundBody26((ViewDaoJpa) state[0], (String) state[1], (JoinPoint) state[2]);
}
}
