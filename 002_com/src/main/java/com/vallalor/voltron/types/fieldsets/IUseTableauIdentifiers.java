package com.vallalor.voltron.types.fieldsets;

/**
 * Content known by its own and its site's LUID.
 */
public interface IUseTableauIdentifiers {
    String getLuid();
    String getSiteLuid();
}
