/*
 * Stores the given list of pattern strings, by reference, as the public regexps field.
 */
package com.elverel.domain.content.dataroles.model;

import java.util.List;

public class TextPattern {
    public final List<String> regexps;

    public TextPattern(List<String> pattern) {
        this.regexps = pattern;
    }
}
