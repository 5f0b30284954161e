/*
 * Names the kinds of contact; getStrIdentifier returns the constant's name, for example "User".
 */
package com.elverel.domain.content;

public enum ContactType {
    User;

    public String getStrIdentifier() {
        return name();
    }
}
