package com.elverel.service.repository.user;

import java.util.List;
import java.util.Optional;

/**
 * One database role of a repository user, with the attributes it is created with. An empty
 * attribute is left as the database has it.
 */
public interface IRole extends IBasicRepositoryUserInfo {

    /** The roles this role is a member of. */
    List<String> getRoleMembership();

    Optional<Boolean> isSuperuser();

    Optional<Boolean> getCreatedb();

    Optional<Boolean> getCreaterole();

    Optional<Boolean> getInherit();

    boolean getBypassRls();
}
