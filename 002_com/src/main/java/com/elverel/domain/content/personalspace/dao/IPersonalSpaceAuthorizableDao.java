/*
 * Declares the DAO contract for personal-space authorizables by narrowing the generic authorizable
 * DAO to IPersonalSpaceAuthorizable.
 */
package com.elverel.domain.content.personalspace.dao;

import com.elverel.domain.content.dao.IAuthorizableDao;
import com.elverel.domain.content.personalspace.IPersonalSpaceAuthorizable;

public interface IPersonalSpaceAuthorizableDao extends IAuthorizableDao<IPersonalSpaceAuthorizable> { }
