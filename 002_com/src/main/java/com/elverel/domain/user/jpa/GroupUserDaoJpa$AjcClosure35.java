/*
 * Lets AspectJ around advice proceed into getUserIdsOfGroupMembers_aroundBody34 on the instance in
 * args[0], unboxing two ints from state[1] and state[2].
 */
package com.elverel.domain.user.jpa;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GroupUserDaoJpa$AjcClosure35 extends AroundClosure{
    public GroupUserDaoJpa$AjcClosure35(Object[] args) {super(args);}

    public Object run(Object[] args) {
      Object[] state = super.state;
      // The result is returned as is.
      return GroupUserDaoJpa.getUserIdsOfGroupMembers_aroundBody34((GroupUserDaoJpa)args[0],Conversions.intValue(state[1]), Conversions.intValue(state[2]));
    }
  }
