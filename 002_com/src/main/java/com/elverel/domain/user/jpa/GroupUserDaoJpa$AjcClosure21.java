/*
 * Lets AspectJ around advice proceed into addUsersToGroups_aroundBody20 on the instance in
 * args[0], with an int from state[1] and Collections from state[2] and state[3].
 */
package com.elverel.domain.user.jpa;

import java.util.Collection;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GroupUserDaoJpa$AjcClosure21 extends AroundClosure{
    public GroupUserDaoJpa$AjcClosure21(Object[] args) {super(args);}

    public Object run(Object[] args) {
      Object[] state = super.state;
      // Returns null because the target call yields no value.
      GroupUserDaoJpa.addUsersToGroups_aroundBody20((GroupUserDaoJpa)args[0],Conversions.intValue(state[1]), (Collection)state[2], (Collection)state[3]); return null;
    }
  }
