/*
 * Mutable holder of a user, a viewer and two decrypted strings.
 */
package com.elverel.controller.dataserver;

import com.elverel.domain.user.IUser;

public class ResolvedUserInfo
{
    public IUser user;
    public IUser viewer;
    public String decrypted;
    public String decryptedKeychain;
}
