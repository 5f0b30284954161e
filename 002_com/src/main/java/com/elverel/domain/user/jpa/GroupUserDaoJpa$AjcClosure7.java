/*
 * Lets AspectJ around advice proceed into getGroupsForUser_aroundBody6 on the instance in args[0],
 * unboxing state[1] and state[2] as ints.
 */
package com.elverel.domain.user.jpa;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GroupUserDaoJpa$AjcClosure7 extends AroundClosure{
    public GroupUserDaoJpa$AjcClosure7(Object[] args) {super(args);}

    public Object run(Object[] args) {
      Object[] state = super.state;
      // The result is returned as is.
      return GroupUserDaoJpa.getGroupsForUser_aroundBody6((GroupUserDaoJpa)args[0],Conversions.intValue(state[1]), Conversions.intValue(state[2]));
    }
  }
