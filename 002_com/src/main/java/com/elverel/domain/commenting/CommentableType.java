package com.elverel.domain.commenting;

import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.commenting.exceptions.CommentableTypeInvalidException;
import com.elverel.domain.commenting.exceptions.errorcodes.CommentingErrorCode;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Enum of valid commentable types (categories).
 *
 */
public enum CommentableType
{
    VIEW("View");

    private String m_name;

    private final static Map<String, CommentableType> STRING_TO_ENUM;

    static
    {
        STRING_TO_ENUM = new HashMap<>();
        for (final CommentableType commentableType : values())
        {
            // Keys are stored upper-cased so fromString ignores case: "View", "view" and "VIEW"
            // all give VIEW.
            STRING_TO_ENUM.put(getNormalizedName(commentableType.getName()), commentableType);
        }
    }

    /**
     * Constructor.
     * @param name  The capitalized name of commentable type which is displayed
     *              to the user.  Ex: "View".
     */
    private CommentableType(String name)
    {
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }

    public static CommentableType fromString(String name)
    {
        // An unknown name returns null, but a null name throws NullPointerException while being
        // upper-cased.
        return STRING_TO_ENUM.get(getNormalizedName(name));
    }

    /**
     * Returns the AuthorizableType for a given CommentableType.
     *
     * @param commentableType   The type of commentable.
     * @return  The AuthorizableType.
     */
    public static AuthorizableType toAuthorizableType(final CommentableType commentableType)
    {
        // Only VIEW is mapped. A null argument, or any constant added later, throws, so each new
        // constant needs its own branch here.
        if (commentableType == VIEW)
        {
            return AuthorizableType.VIEW;
        }
        else
        {
            throw new CommentableTypeInvalidException(CommentingErrorCode.COMMENTABLE_TYPE_NULL_OR_INVALID,
                String.format("Unknown or invalid commentable type: %s.", commentableType)
            );
        }
    }

    /**
     * Normalize a Commentable type name by upper-casing it.
     *
     * @param name  The commentable type name to normalize.
     * @return  The upper-cased commentable type name.
     */
    private static String getNormalizedName(final String name)
    {
        // Locale.US keeps the result independent of the default locale, in which "i" may not
        // upper-case to "I".
        return name.toUpperCase(Locale.US);
    }
}
