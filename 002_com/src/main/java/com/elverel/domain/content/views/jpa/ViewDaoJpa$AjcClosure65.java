/*
 * Re-enters findIdsByLuids for around advice. The DAO comes from args[0], an int is unboxed from
 * state[1], and the List and join point are read from state[2] and state[3].
 */
package com.elverel.domain.content.views.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewDaoJpa$AjcClosure65 extends AroundClosure {

public ViewDaoJpa$AjcClosure65(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.findIdsByLuids_aroundBody64((ViewDaoJpa) args[0], Conversions.intValue(state[1]), (List) state[2], (JoinPoint) state[3]);
}
}
