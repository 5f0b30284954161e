package com.elverel.domain.content.publishedconnections.extracts;

import java.util.Optional;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.stereotype.Component;

/**
 * Parser for Strings containing Extract Object IDs.
 */
@Component
public class ExtractObjectIdParser
{
    private static final String REVISION_SEPERATOR = "/";
    private static final String REVISION_FORMAT = "%s" + REVISION_SEPERATOR + "%s";
    /**
     * This accepts only lowercase hex digits and hyphens, and does not check length.
     * UUID.fromString does the real validation and throws IllegalArgumentException on a malformed
     * match.
     */
    private static final String UUID_REGEXP = "[a-z0-9\\-]+";

    /**
     * Matches "<pconn>" or "<pconn>/<rev>". Group 2 is null when there is no "/<rev>" part.
     */
    private static final Pattern PATTERN = Pattern.compile(
        String.format(
            "(%s)(?:%s(%s))?",
            UUID_REGEXP,
            REVISION_SEPERATOR,
            UUID_REGEXP));


    /**
     * Parse an extractable object ID. It either represents a published connection or a specific revision.
     * @return the luids of the relevant top-level pconn and (optionally) of the revision on which we're performing the
     * extract operation.
     */
    public ParsedObjectId parseObjectId(String objectId)
    {
        Matcher m = PATTERN.matcher(objectId);
        // find() takes the first matching substring, so the whole input does not have to match the
        // pattern.
        if (!m.find()) {
            throw new IllegalArgumentException(objectId + " does not match our object ID pattern");
        }
        UUID pconnLuid = UUID.fromString(m.group(1));
        UUID revLuid = m.group(2) != null ? UUID.fromString(m.group(2)) : null;
        return new ParsedObjectId(pconnLuid, revLuid);
    }

    /**
     * Builds the "<pconn>/<rev>" form that parseObjectId reads back. UUID.toString is lowercase,
     * so its output fits UUID_REGEXP.
     */
    public String toRevisionLevelObjectId(UUID pconnLuid, UUID revLuid)
    {
        return String.format(REVISION_FORMAT, pconnLuid, revLuid);
    }

    /**
     * The revision LUID may be null and is exposed only as an Optional.
     */
    public static class ParsedObjectId
    {
        private final UUID m_pconnLuid;
        private final UUID m_revisionLuid;

        public ParsedObjectId(UUID pconnLuid, UUID revisionLuid)
        {
            m_pconnLuid = pconnLuid;
            m_revisionLuid = revisionLuid;
        }

        public UUID getPconnLuid()
        {
            return m_pconnLuid;
        }

        public Optional<UUID> getRevisionLuid()
        {
            return Optional.ofNullable(m_revisionLuid);
        }
    }
}
