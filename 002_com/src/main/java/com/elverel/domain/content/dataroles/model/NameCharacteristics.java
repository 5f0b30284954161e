/*
 * Holds the text pattern for a field concept's names in a public final field.
 */
package com.elverel.domain.content.dataroles.model;

public class NameCharacteristics {
    public final TextPattern pattern;

    public NameCharacteristics(TextPattern pattern) {
        this.pattern =  pattern;
    }
}
