/*
 * Contract for assets exposing an Integer id and a settable tombstone flag.
 */
package com.elverel.domain.content;

public interface ITombstoneableAsset {

    Integer getId();

    boolean getIsTombstoned();

    void setIsTombstoned(boolean isTombstoned);
}
