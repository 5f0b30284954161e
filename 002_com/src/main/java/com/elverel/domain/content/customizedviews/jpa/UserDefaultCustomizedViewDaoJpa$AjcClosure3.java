/*
 * Wraps the arguments of a findByViewAndUser call in an around closure so advice can later proceed
 * into findByViewAndUser_aroundBody2.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UserDefaultCustomizedViewDaoJpa$AjcClosure3 extends AroundClosure{
      public UserDefaultCustomizedViewDaoJpa$AjcClosure3(Object[] state) { super(state); }
      public Object run(Object[] _state) {
        Object[] state = this.state;
        // Takes every argument, the DAO included, from the array captured at construction; the
        // array passed to run is not read.
        Object ret = UserDefaultCustomizedViewDaoJpa.findByViewAndUser_aroundBody2((UserDefaultCustomizedViewDaoJpa)state[0], (Integer)state[1], (Integer)state[2], (JoinPoint)state[3]);
        return ret;
      }
}
