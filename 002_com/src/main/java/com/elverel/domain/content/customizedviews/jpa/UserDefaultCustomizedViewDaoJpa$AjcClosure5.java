/*
 * Wraps the arguments of a findByRepoUrlSiteAndUser call in an around closure so advice can later
 * proceed into findByRepoUrlSiteAndUser_aroundBody4.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UserDefaultCustomizedViewDaoJpa$AjcClosure5 extends AroundClosure{
      public UserDefaultCustomizedViewDaoJpa$AjcClosure5(Object[] state) { super(state); }
      public Object run(Object[] _state) {
        Object[] state = this.state;
        // Takes the DAO from the array passed to run, and the String, the two Integers and the
        // join point from the array captured at construction.
        Object ret = UserDefaultCustomizedViewDaoJpa.findByRepoUrlSiteAndUser_aroundBody4((UserDefaultCustomizedViewDaoJpa)_state[0], (String)state[1], (Integer)state[2], (Integer)state[3], (JoinPoint)state[4]);
        return ret;
      }
}
