/*
 * Lets AspectJ around advice proceed into getGroupsForUserPaged_aroundBody10 on the instance in
 * args[0], unboxing four ints from state[1] through state[4].
 */
package com.elverel.domain.user.jpa;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GroupUserDaoJpa$AjcClosure11 extends AroundClosure{
    public GroupUserDaoJpa$AjcClosure11(Object[] args) {super(args);}

    public Object run(Object[] args) {
      Object[] state = super.state;
      // The result is already an object, so it is returned without boxing.
      return GroupUserDaoJpa.getGroupsForUserPaged_aroundBody10((GroupUserDaoJpa)args[0],Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]));
    }
  }
