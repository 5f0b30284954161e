/*
 * Wraps the arguments of a findByRepoUrlSiteAndUser call in an around closure so advice can later
 * proceed into findByRepoUrlSiteAndUser_aroundBody6.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UserDefaultCustomizedViewDaoJpa$AjcClosure7 extends AroundClosure{
      public UserDefaultCustomizedViewDaoJpa$AjcClosure7(Object[] state) { super(state); }
      public Object run(Object[] _state) {
        Object[] state = this.state;
        // Takes every argument, the DAO included, from the array captured at construction; the
        // array passed to run is not read.
        Object ret = UserDefaultCustomizedViewDaoJpa.findByRepoUrlSiteAndUser_aroundBody6((UserDefaultCustomizedViewDaoJpa)state[0], (String)state[1], (Integer)state[2], (Integer)state[3], (JoinPoint)state[4]);
        return ret;
      }
}
