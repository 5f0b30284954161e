/*
 * Lets AspectJ around advice proceed into getUsersIdsForGroups_aroundBody14 on the instance in
 * args[0], with state[1] unboxed as an int and state[2] cast to Collection.
 */
package com.elverel.domain.user.jpa;

import java.util.Collection;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GroupUserDaoJpa$AjcClosure15 extends AroundClosure{
    public GroupUserDaoJpa$AjcClosure15(Object[] args) {super(args);}

    public Object run(Object[] args) {
      Object[] state = super.state;
      return GroupUserDaoJpa.getUsersIdsForGroups_aroundBody14((GroupUserDaoJpa)args[0],Conversions.intValue(state[1]), (Collection)state[2]);
    }
  }
