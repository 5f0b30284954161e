/*
 * Lets AspectJ around advice proceed into removeUsersFromGroups_aroundBody26 on the instance in
 * args[0], passing Collections from state[1] and state[2] with no site id.
 */
package com.elverel.domain.user.jpa;

import java.util.Collection;

import org.aspectj.runtime.internal.AroundClosure;

public class GroupUserDaoJpa$AjcClosure27 extends AroundClosure{
    public GroupUserDaoJpa$AjcClosure27(Object[] args) {super(args);}

    public Object run(Object[] args) {
      Object[] state = super.state;
      // Returns null since nothing comes back.
      GroupUserDaoJpa.removeUsersFromGroups_aroundBody26((GroupUserDaoJpa)args[0], (Collection)state[1], (Collection)state[2]); return null;
    }
  }
