/*
 * Lets AspectJ around advice proceed into getUserIdsForGroups_aroundBody38 on the instance in
 * args[0], with an int from state[1] and a raw Collection from state[2].
 */
package com.elverel.domain.user.jpa;

import java.util.Collection;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GroupUserDaoJpa$AjcClosure39 extends AroundClosure{
    public GroupUserDaoJpa$AjcClosure39(Object[] args) {super(args);}

    public Object run(Object[] args) {
      Object[] state = super.state;
      return GroupUserDaoJpa.getUserIdsForGroups_aroundBody38((GroupUserDaoJpa)args[0],Conversions.intValue(state[1]), (Collection)state[2]);
    }
  }
