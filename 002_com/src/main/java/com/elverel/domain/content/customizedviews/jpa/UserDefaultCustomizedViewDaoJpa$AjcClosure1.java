/*
 * Wraps the arguments of a findByViewAndUser call in an around closure so advice can later proceed
 * into findByViewAndUser_aroundBody0.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UserDefaultCustomizedViewDaoJpa$AjcClosure1 extends AroundClosure{
      public UserDefaultCustomizedViewDaoJpa$AjcClosure1(Object[] state) { super(state); }
      public Object run(Object[] _state) {
        Object[] state = this.state;
        // Takes the DAO from the array passed to run, but the two Integer arguments and the join
        // point from the array captured at construction.
        Object ret = UserDefaultCustomizedViewDaoJpa.findByViewAndUser_aroundBody0((UserDefaultCustomizedViewDaoJpa)_state[0], (Integer)state[1], (Integer)state[2], (JoinPoint)state[3]);
        return ret;
      }
}
