/*
 * Getters for the id, AuthorizableType, owner id, name, site id and LUID of an authorizable item;
 * the boxed Integer ids allow null.
 */
package com.elverel.domain.content;

public interface IAuthorizable {
    Integer getId();

    AuthorizableType getAuthorizableType();

    Integer getOwnerId();

    String getName();

    Integer getSiteId();

    String getAuthorizableLuid();
}
