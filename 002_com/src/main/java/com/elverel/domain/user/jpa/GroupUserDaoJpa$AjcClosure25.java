/*
 * Lets AspectJ around advice proceed into addUsersToGroups_aroundBody24 on the instance in
 * args[0], with an int from state[1] and a raw Map from state[2].
 */
package com.elverel.domain.user.jpa;

import java.util.Map;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GroupUserDaoJpa$AjcClosure25 extends AroundClosure{
    public GroupUserDaoJpa$AjcClosure25(Object[] args) {super(args);}

    public Object run(Object[] args) {
      Object[] state = super.state;
      // Returns null since nothing comes back.
      GroupUserDaoJpa.addUsersToGroups_aroundBody24((GroupUserDaoJpa)args[0],Conversions.intValue(state[1]), (Map)state[2]); return null;
    }
  }
