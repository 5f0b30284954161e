package com.elverel.domain.authorization;

/**
 * The name of one piece of content, with its id and kind.
 */
public interface IContentItemName {

    int getId();

    AuthorizableType getType();

    String getName();
}
