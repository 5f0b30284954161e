package com.elverel.service.helpers;

import java.util.Collection;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Builds regular expressions over file names.
 */
public final class RegexUtils {

    private RegexUtils() {
    }

    /**
     * A pattern that matches every whole name except the given ones, taken literally. With no
     * names it matches everything.
     *
     * @param names the names the pattern must not match
     * @return the regular expression
     */
    public static String allFilesExcept(Collection<String> names) {
        if (names == null || names.isEmpty()) {
            return ".*";
        }
        String alternatives = names.stream()
            .map(Pattern::quote)
            .collect(Collectors.joining("|"));
        return "^(?!(?:" + alternatives + ")$).*$";
    }
}
