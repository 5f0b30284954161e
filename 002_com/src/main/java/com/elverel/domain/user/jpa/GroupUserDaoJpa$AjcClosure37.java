/*
 * Lets AspectJ around advice proceed into getUserIdsForGroups_aroundBody36 on the instance in
 * args[0], with an int from state[1] and raw Sets from state[2] and state[3].
 */
package com.elverel.domain.user.jpa;

import java.util.Set;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GroupUserDaoJpa$AjcClosure37 extends AroundClosure{
    public GroupUserDaoJpa$AjcClosure37(Object[] args) {super(args);}

    public Object run(Object[] args) {
      Object[] state = super.state;
      return GroupUserDaoJpa.getUserIdsForGroups_aroundBody36((GroupUserDaoJpa)args[0],Conversions.intValue(state[1]), (Set)state[2], (Set)state[3]);
    }
  }
