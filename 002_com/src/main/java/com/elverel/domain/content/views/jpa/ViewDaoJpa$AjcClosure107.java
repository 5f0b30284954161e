/*
 * Re-enters fetchStructureInfo for around advice, reading every argument from the captured state
 * array: the DAO from state[0], the Set from state[1] and the join point from state[2].
 */
package com.elverel.domain.content.views.jpa;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ViewDaoJpa$AjcClosure107 extends AroundClosure {

public ViewDaoJpa$AjcClosure107(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.fetchStructureInfo_aroundBody106((ViewDaoJpa) state[0], (Set) state[1], (JoinPoint) state[2]);
}
}
