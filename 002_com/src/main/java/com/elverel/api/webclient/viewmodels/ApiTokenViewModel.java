/*
 * Immutable API token value with id, client name, scope and secret, built by Jackson from the
 * matching JSON properties or by static factories that leave unset fields null. Copy methods
 * return new instances with one field changed or cleared, and equality, hashing and toString all
 * cover the same four fields.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.util.Objects;
import java.util.UUID;

public final class ApiTokenViewModel
{
    private final UUID m_id;
    private final String m_clientName;
    private final String m_scope;
    private final String m_secret;

    @JsonCreator
    public ApiTokenViewModel(@JsonProperty( "id" ) final UUID id,
                             @JsonProperty( "clientName" ) final String clientName,
                             @JsonProperty( "scope" ) final String scope,
                             @JsonProperty( "secret" ) final String secret)
    {
        m_id = id;
        m_clientName = clientName;
        m_scope = scope;
        m_secret = secret;
    }

    public static ApiTokenViewModel createWithNoFieldsSet()
    {
        return new ApiTokenViewModel(null, null, null , null);
    }

    public static ApiTokenViewModel forClientName( final String clientName)
    {
        return new ApiTokenViewModel(null, clientName, null, null);
    }

    public static ApiTokenViewModel forClientNameWithScope( final String clientName, final String scope)
    {
        return new ApiTokenViewModel(null, clientName, scope, null);
    }

    /**
     * Copy with the secret cleared; because toString omits nulls, the copy prints no secret entry.
     */
    public ApiTokenViewModel withoutSecret()
    {
        return new ApiTokenViewModel(m_id, m_clientName, m_scope, null);
    }

    public ApiTokenViewModel withScope( final String scope )
    {
        // Besides changing the scope, this copy also drops the secret, keeping only id and client
        // name from the original.
        return new ApiTokenViewModel( m_id, m_clientName, scope, null );
    }

    public ApiTokenViewModel withoutClientName()
    {
        // Unlike the other copy methods, this keeps the secret and clears the client name.
        return new ApiTokenViewModel( m_id, null, m_scope, m_secret );
    }

    public UUID getId()
    {
        return m_id;
    }

    public String getClientName()
    {
        return m_clientName;
    }

    public String getSecret()
    {
        return m_secret;
    }

    public String getScope()
    {
        return m_scope;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash( m_id, m_clientName, m_scope, m_secret );
    }

    @Override
    public boolean equals( final Object other )
    {
        // instanceof also rejects null, so equals(null) is false.
        if (!(other instanceof ApiTokenViewModel))
        {
            return false;
        }

        final ApiTokenViewModel otherApiToken = (ApiTokenViewModel) other;
        // All four fields are compared with Objects.equals, so matching nulls count as equal; the
        // same four are hashed, keeping equal tokens at equal hash codes.
        return Objects.equals( m_clientName, otherApiToken.m_clientName )
               && Objects.equals( m_scope, otherApiToken.m_scope )
               && Objects.equals( m_secret, otherApiToken.m_secret )
               && Objects.equals( m_id, otherApiToken.m_id);
    }

    @Override
    public String toString()
    {
        // omitNullValues leaves out unset fields, e.g. forClientName("cli") prints
        // "ApiTokenViewModel{clientName=cli}".
        return MoreObjects.toStringHelper(ApiTokenViewModel.class)
            .omitNullValues()
            .add("id", m_id)
            .add("clientName", m_clientName )
            .add("scope", m_scope)
            .add("secret", m_secret)
            .toString();
    }
}
