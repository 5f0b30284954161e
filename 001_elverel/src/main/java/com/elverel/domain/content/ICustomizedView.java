/*
 * Read-only view of a customized view: its id, name and creating user.
 */
package com.elverel.domain.content;

import com.elverel.domain.user.IUser;

public interface ICustomizedView {

    int getId();
    String getName();
    IUser getCreator();
}
