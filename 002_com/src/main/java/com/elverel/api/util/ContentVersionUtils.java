package com.elverel.api.util;

import com.elverel.utils.Pair;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * This class contains helper methods for manipulating content versions.
 */
public final class ContentVersionUtils {

    /**
     * Digits only on both sides, for example "123@3". Signs, spaces and extra text do not match.
     */
    private static final Pattern ID_PATTERN = Pattern.compile("(\\d+)@(\\d+)");

    /**
     * Formats a versioned content id from a content id and version number.
     *
     * @param contentId the content id
     * @param versionNumber the version number
     * @return the versioned id
     * @throws IllegalArgumentException if the formatted id is not a valid versioned content id
     */
    public static String formatVersionId(int contentId, int versionNumber) {
        // A negative argument yields an id like "-5@1", which fails the pattern, so negative
        // inputs throw here.
        String id = contentId + "@" + Integer.toString(versionNumber);

        // validate the formatted versioned id
        Matcher matcher = ID_PATTERN.matcher(id);

        if (!matcher.matches()) {
            throw new IllegalArgumentException("id " + id + " did not match pattern "  + ID_PATTERN);
        }
        return id;
    }

    /**
     * Parses a versioned content id into a content id and version number.  If id does not match expected "123@3" format, an exception is thrown.
     *
     * @param id the versioned content id
     * @return (contentId, version) tuple
     * @throws IllegalArgumentException if id is null, empty or not properly formatted as a versioned content id
     */
    public static Pair<Integer, Integer> parseVersionId(String id) {

        if (StringUtils.isEmpty(id)) {
            throw new IllegalArgumentException("id cannot be empty");
        }


        Matcher matcher = ID_PATTERN.matcher(id);

        if (!matcher.matches()) {
            throw new IllegalArgumentException("id " + id + " did not match pattern "  + ID_PATTERN);
        }

        String contentId = matcher.group(1);
        String versionNumber = matcher.group(2);

        // Digit runs beyond the int range throw NumberFormatException, which is itself an
        // IllegalArgumentException.
        return new Pair<>(Integer.parseInt(contentId), Integer.parseInt(versionNumber));
    }
}
