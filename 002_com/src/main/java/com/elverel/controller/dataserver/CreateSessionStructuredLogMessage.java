/*
 * Builds a structured log message under the CreateSession top-level object, with optional site,
 * user and viewer ids. The fluent with… setters record each value as a string. buildJson lets the
 * base class build the JSON first, then adds each recorded id as a property of the top-level
 * object.
 */
package com.elverel.controller.dataserver;

import com.google.common.base.Strings;
import com.google.gson.JsonObject;
import com.elverel.controller.dataserver.logging.StructuredLogMessage;

import java.util.Optional;

public class CreateSessionStructuredLogMessage extends StructuredLogMessage
{
    public static final String CREATE_SESSION_TOP_LEVEL = "CreateSession";

    protected Optional<String> m_userId = Optional.empty();
    protected Optional<String> m_siteId = Optional.empty();
    protected Optional<String> m_viewerId = Optional.empty();

    public CreateSessionStructuredLogMessage(String message)
    {
        super(message);
        withTopLevel(CREATE_SESSION_TOP_LEVEL);
    }

    public StructuredLogMessage withUserId(int userId)
    {
        // Integer.toString never gives an empty string, so this Optional is always present; for
        // example, 42 becomes "42".
        m_userId = Optional.ofNullable(Strings.emptyToNull(Integer.toString(userId)));
        return this;
    }

    public StructuredLogMessage withNoUserId()
    {
        // A literal text in place of an id, so "userId" is still written when there is no user.
        m_userId = Optional.of("No User");
        return this;
    }

    public StructuredLogMessage withSiteId(int siteId)
    {
        m_siteId = Optional.ofNullable(Strings.emptyToNull(Integer.toString(siteId)));
        return this;
    }

    public StructuredLogMessage withViewerId(int viewerId)
    {
        m_viewerId = Optional.ofNullable(Strings.emptyToNull(Integer.toString(viewerId)));
        return this;
    }

    @Override
    protected JsonObject buildJson(JsonObject json)
    {
        super.buildJson(json);

        // Looks up the object that super.buildJson filled for the top level set in the
        // constructor.
        JsonObject topJson = json.getAsJsonObject(m_topLevelObject);

        m_siteId.ifPresent(siteId -> topJson.addProperty("siteId", siteId));
        m_userId.ifPresent(userId -> topJson.addProperty("userId", userId));
        m_viewerId.ifPresent(viewerId -> topJson.addProperty("viewerId", viewerId));

        return json;
    }
}
