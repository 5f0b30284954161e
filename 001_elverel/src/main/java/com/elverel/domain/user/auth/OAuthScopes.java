package com.elverel.domain.user.auth;

/**
 * The scopes a scoped session may be granted, and that endpoints require. toString gives the
 * scope as written in a session's scopes: "elverel:" then the area, then the action; a session
 * scope ending in ":*" grants every scope that starts with what comes before the "*".
 * UNRESTRICTED_ACCESS marks an endpoint open to every session and NO_ACCESS one closed to every
 * scoped session; neither is granted to a session.
 */
public enum OAuthScopes {
    VIEWS_EMBED("elverel:views:embed"),
    VIEWS_EMBED_BASE("elverel:views:embed_base"),
    VIEWS_EMBED_SHARING("elverel:views:embed_sharing"),
    VIEWS_EMBED_MANAGE_METRICS("elverel:views:embed_manage_metrics"),
    VIEWS_EMBED_MANAGE_ALERTS("elverel:views:embed_manage_alerts"),
    VIEWS_EMBED_DOWNLOAD("elverel:views:embed_download"),
    VIEWS_EMBED_DOWNLOAD_IMAGE("elverel:views:embed_download_image"),
    VIEWS_EMBED_DOWNLOAD_SUMMARY_DATA("elverel:views:embed_download_summary_data"),
    VIEWS_EMBED_DOWNLOAD_FULL_DATA("elverel:views:embed_download_full_data"),
    VIEWS_EMBED_DOWNLOAD_FILE("elverel:views:embed_download_file"),
    METRICS_EMBED("elverel:metrics:embed"),
    METRICS_READ("elverel:metrics:read"),
    PROJECTS_READ("elverel:projects:read"),
    USERS_READ("elverel:users:read"),
    UNRESTRICTED_ACCESS("elverel:unrestricted_access"),
    NO_ACCESS("elverel:no_access");

    private final String m_scope;

    OAuthScopes(String scope) {
        m_scope = scope;
    }

    @Override
    public String toString() {
        return m_scope;
    }
}
