/*
 * Re-enters the no-argument getAllThumbnailIds for around advice, taking both the DAO and the join
 * point from the captured state array.
 */
package com.elverel.domain.content.views.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ViewDaoJpa$AjcClosure35 extends AroundClosure {

public ViewDaoJpa$AjcClosure35(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.getAllThumbnailIds_aroundBody34((ViewDaoJpa) state[0], (JoinPoint) state[1]);
}
}
