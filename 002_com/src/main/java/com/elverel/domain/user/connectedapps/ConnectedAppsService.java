/*
 * Stores and reads a site's connected apps and their signing secrets with native SQL through the
 * injected entity manager, and every app lookup is scoped by the caller's site id. Every public
 * method checks, directly or through another one, that the caller is a system or site
 * administrator or the service process user, and then resolves the app row by client id. A missing
 * app throws, except that getConnectedApp returns null to the service process user. Writes re-read
 * the row afterwards, so callers get what the database holds, wrapped in the App and Secret views.
 */
package com.elverel.domain.user.connectedapps;

import com.elverel.domain.authorization.ServiceProcessUser;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.connectedapps.exceptions.ConnectedAppNotFoundException;
import com.elverel.domain.user.connectedapps.exceptions.ConnectedAppSecretNotFoundException;
import com.elverel.domain.user.connectedapps.exceptions.InvalidDomainSafelistException;
import com.elverel.domain.user.connectedapps.exceptions.SecretLimitExceededException;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.hibernate.jpa.TypedParameterValue;
import org.hibernate.type.StandardBasicTypes;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The connected apps of a site, kept in the repository's connected_apps table, and their secrets
 * in connected_app_secrets. Administrators of the site manage them; the service process user reads
 * them for the embedding checks.
 */
@Service
public class ConnectedAppsService implements IConnectedAppsService {
    /** Two secrets, so that one can be replaced while the other still signs. */
    static final int MAX_SECRETS = 2;

    /** A source of the frame-ancestors directive: an optional scheme, a host (its first label may be *), a port. */
    private static final Pattern SAFELIST_ENTRY =
        Pattern.compile("(https?://)?(\\*\\.)?[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(:(\\d+|\\*))?/?");

    /**
     * The column order fixes the indexes App reads: 0 internal id, 1 client id, 2 name, 3 project
     * luid, 4 enabled, 5 created at, 6 unrestricted embedding, 7 domain safelist. The uuid columns
     * are cast to varchar so they arrive as the Strings that App casts to.
     */
    private static final String APP_COLUMNS =
        "id, CAST(client_id AS varchar), name, CAST(project_luid AS varchar), enabled, created_at, unrestricted_embedding, domain_safelist";

    private static final SecureRandom S_RANDOM = new SecureRandom();

    /**
     * Every query below is native SQL, so table and column names must match the database schema
     * rather than any entity mapping.
     */
    @PersistenceContext
    private EntityManager m_entityManager;

    @Override
    @Transactional(readOnly = true)
    public List<IConnectedApp> getConnectedAppsBySite(IAuthenticatedUser user) {
        verifyAdmin(user);
        List<IConnectedApp> apps = new ArrayList<>();
        // One query fetches the site's apps ordered by name, then app() runs one more query per
        // app for its secrets, which are listed without their values.
        for (Object row : m_entityManager.createNativeQuery(
                "SELECT " + APP_COLUMNS + " FROM connected_apps WHERE site_id = ?1 ORDER BY name")
                .setParameter(1, user.getSiteId()).getResultList()) {
            apps.add(app((Object[]) row));
        }
        return apps;
    }

    @Override
    @Transactional(readOnly = true)
    public IConnectedApp getConnectedApp(IAuthenticatedUser user, String clientId) {
        verifyAdmin(user);
        // the embedding checks (the service process user) take an unknown app as null, an administrator's call as not found
        Object[] row = user instanceof ServiceProcessUser ? appRow(user, clientId) : existingApp(user, clientId);
        return row == null ? null : app(row);
    }

    @Override
    @Transactional
    public IConnectedApp createConnectedApp(IAuthenticatedUser user, String name, String projectId, Boolean enabled,
                                            Boolean unrestrictedEmbedding, String domainSafelist) {
        verifyAdmin(user);
        // The client id is generated here rather than by the database, so the new row can be read
        // back by it.
        UUID clientId = UUID.randomUUID();
        // ?8 binds the same Date to created_at and updated_at, and a null enabled or
        // unrestrictedEmbedding is stored as false. projectLuid and safelist run while the
        // parameters are bound, so an unknown project (IllegalArgumentException) or a bad domain
        // (InvalidDomainSafelistException) throws before anything is inserted.
        m_entityManager.createNativeQuery("INSERT INTO connected_apps (site_id, name, client_id, project_luid, enabled, "
                + "unrestricted_embedding, domain_safelist, created_at, updated_at) VALUES (?1, ?2, CAST(?3 AS uuid), CAST(?4 AS uuid), ?5, ?6, ?7, ?8, ?8)")
            .setParameter(1, user.getSiteId())
            .setParameter(2, name)
            .setParameter(3, clientId.toString())
            .setParameter(4, text(projectLuid(user, projectId)))
            .setParameter(5, Boolean.TRUE.equals(enabled))
            .setParameter(6, Boolean.TRUE.equals(unrestrictedEmbedding))
            .setParameter(7, text(safelist(domainSafelist)))
            .setParameter(8, new Date())
            .executeUpdate();
        // The app is read back through getConnectedApp, so the result carries the stored values
        // and its secret list.
        return getConnectedApp(user, clientId.toString());
    }

    @Override
    @Transactional
    public IConnectedApp updateConnectedApp(IAuthenticatedUser user, String clientId, String name, String projectId,
                                            Boolean enabled, Boolean unrestrictedEmbedding, String domainSafelist) {
        verifyAdmin(user);
        // This throws ConnectedAppNotFoundException for an unknown or malformed client id before
        // anything is updated. row[0] is the internal id that the update targets.
        Object[] row = existingApp(user, clientId);
        // A null name, enabled or unrestrictedEmbedding keeps the stored value through COALESCE,
        // and the Booleans are typed so that a null still binds as boolean. Project and safelist
        // use a flag (?3, ?7) instead, so a blank value clears them: projectId "" sets ?3 true and
        // ?4 null, which opens the app to any project.
        m_entityManager.createNativeQuery("UPDATE connected_apps SET name = COALESCE(?2, name), project_luid = "
                + "CASE WHEN ?3 THEN CAST(?4 AS uuid) ELSE project_luid END, enabled = COALESCE(?5, enabled), "
                + "unrestricted_embedding = COALESCE(?6, unrestricted_embedding), domain_safelist = CASE WHEN ?7 THEN ?8 "
                + "ELSE domain_safelist END, updated_at = ?9 WHERE id = ?1")
            .setParameter(1, row[0])
            .setParameter(2, text(name))
            .setParameter(3, projectId != null)
            .setParameter(4, text(projectLuid(user, projectId)))
            .setParameter(5, new TypedParameterValue(StandardBasicTypes.BOOLEAN, enabled))
            .setParameter(6, new TypedParameterValue(StandardBasicTypes.BOOLEAN, unrestrictedEmbedding))
            .setParameter(7, domainSafelist != null)
            .setParameter(8, text(safelist(domainSafelist)))
            .setParameter(9, new Date())
            .executeUpdate();
        return getConnectedApp(user, clientId);
    }

    @Override
    @Transactional
    public void deleteConnectedApp(IAuthenticatedUser user, String clientId) {
        verifyAdmin(user);
        Object[] row = existingApp(user, clientId);
        // Deleting by the internal id found through existingApp keeps the delete within the
        // caller's site.
        m_entityManager.createNativeQuery("DELETE FROM connected_apps WHERE id = ?1").setParameter(1, row[0]).executeUpdate();
    }

    @Override
    @Transactional
    public IConnectedAppSecret createSecret(IAuthenticatedUser user, String clientId) {
        verifyAdmin(user);
        Object[] row = existingApp(user, clientId);
        // Secrets are counted without their values. With MAX_SECRETS at 2, a third create throws
        // until one secret is deleted.
        if (secrets(row[0], false).size() >= MAX_SECRETS) {
            throw new SecretLimitExceededException(CommonErrorCode.NONE,
                "The connected app " + clientId + " has " + MAX_SECRETS + " secrets already");
        }
        // 32 random bytes, encoded as URL-safe Base64 without padding, give a 43-character value.
        byte[] value = new byte[32];
        S_RANDOM.nextBytes(value);
        UUID secretId = UUID.randomUUID();
        m_entityManager.createNativeQuery("INSERT INTO connected_app_secrets (connected_app_id, secret_id, value, created_at) "
                + "VALUES (?1, CAST(?2 AS uuid), ?3, ?4)")
            .setParameter(1, row[0])
            .setParameter(2, secretId.toString())
            .setParameter(3, Base64.getUrlEncoder().withoutPadding().encodeToString(value))
            .setParameter(4, new Date())
            .executeUpdate();
        // The secret is read back with its value. This call and getSecretByClientIdAndSecretId are
        // the only public methods that return a secret value.
        return getSecretByClientIdAndSecretId(user, clientId, secretId.toString());
    }

    @Override
    @Transactional(readOnly = true)
    public IConnectedAppSecret getSecretByClientIdAndSecretId(IAuthenticatedUser user, String clientId, String secretId) {
        verifyAdmin(user);
        Object[] row = existingApp(user, clientId);
        // equalsIgnoreCase lets an upper-case secret id match the lower-case text that the
        // uuid-to-varchar cast yields.
        for (Secret secret : secrets(row[0], true)) {
            if (secret.getId().equalsIgnoreCase(secretId)) {
                return secret;
            }
        }
        // A secret id that belongs to another app, or that is not a UUID at all, ends here as not
        // found.
        throw new ConnectedAppSecretNotFoundException(CommonErrorCode.NONE,
            "The connected app " + clientId + " has no secret " + secretId);
    }

    @Override
    @Transactional
    public void deleteConnectedAppSecret(IAuthenticatedUser user, String clientId, String secretId) {
        // Looking the secret up first applies the admin check and confines the delete to a secret
        // of this site's app, since the DELETE filters only by secret id.
        IConnectedAppSecret secret = getSecretByClientIdAndSecretId(user, clientId, secretId);
        m_entityManager.createNativeQuery("DELETE FROM connected_app_secrets WHERE secret_id = CAST(?1 AS uuid)")
            .setParameter(1, secret.getId()).executeUpdate();
    }

    @Override
    @Transactional(readOnly = true)
    public String getEffectiveDomainSafelist(IAuthenticatedUser user, String clientId) {
        // An unknown app comes back null for the service process user; for an administrator
        // getConnectedApp throws instead.
        IConnectedApp app = getConnectedApp(user, clientId);
        // Null is returned both for an unknown app and for unrestricted embedding. A null
        // unrestrictedEmbedding counts as restricted.
        if (app == null || Boolean.TRUE.equals(app.getUnrestrictedEmbedding())) {
            return null;
        }
        // A restricted app with no safelist yields 'none', quotes included, which is the
        // frame-ancestors source that allows embedding nowhere.
        return app.getDomainSafelist() == null ? "'none'" : app.getDomainSafelist();
    }

    /**
     * Typing the parameter as a string lets Hibernate bind a null value, which an untyped null in
     * a native query has no SQL type for.
     */
    private static TypedParameterValue text(String value) {
        return new TypedParameterValue(StandardBasicTypes.STRING, value);
    }

    private static void verifyAdmin(IAuthenticatedUser user) {
        // System administrators, site administrators and the service process user pass; everyone
        // else gets PermissionDeniedException.
        if (!user.isSystemAdmin() && !user.isSiteAdmin() && !(user instanceof ServiceProcessUser)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only an administrator may manage the site's connected apps");
        }
    }

    /** The row of the app on the user's site, or null; a client id that is no UUID names none. */
    private Object[] appRow(IAuthenticatedUser user, String clientId) {
        UUID id;
        try {
            // A null or malformed client id yields null here instead of reaching the SQL cast;
            // existingApp turns that null into not found.
            id = UUID.fromString(clientId);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
        // Filtering by site id keeps another site's app invisible even to a caller who knows its
        // client id. id.toString() passes the canonical form.
        List<?> rows = m_entityManager.createNativeQuery(
                "SELECT " + APP_COLUMNS + " FROM connected_apps WHERE site_id = ?1 AND client_id = CAST(?2 AS uuid)")
            .setParameter(1, user.getSiteId()).setParameter(2, id.toString()).getResultList();
        return rows.isEmpty() ? null : (Object[]) rows.get(0);
    }

    private Object[] existingApp(IAuthenticatedUser user, String clientId) {
        Object[] row = appRow(user, clientId);
        if (row == null) {
            throw new ConnectedAppNotFoundException(CommonErrorCode.NONE,
                "The site has no connected app " + clientId);
        }
        return row;
    }

    /** The luid of a project of the user's site; an empty one is no project (any project). */
    private String projectLuid(IAuthenticatedUser user, String projectId) {
        // A null or blank projectId means no project, and the stored null then reads as any
        // project.
        if (projectId == null || projectId.trim().isEmpty()) {
            return null;
        }
        // UUID.fromString throws IllegalArgumentException on a malformed id, the same type as the
        // not-found case below, so callers get one exception type for both.
        Number found = (Number) m_entityManager.createNativeQuery(
                "SELECT count(*) FROM projects WHERE site_id = ?1 AND luid = CAST(?2 AS uuid)")
            .setParameter(1, user.getSiteId()).setParameter(2, UUID.fromString(projectId.trim()).toString()).getSingleResult();
        if (found.intValue() == 0) {
            throw new IllegalArgumentException("The site has no project " + projectId);
        }
        return projectId.trim();
    }

    /** The safelist's sources, one space apart; commas separate them too. */
    private static String safelist(String domainSafelist) {
        // A null or blank safelist gives null. create stores that as no safelist, and update,
        // whose flag is set, stores it as cleared.
        if (domainSafelist == null || domainSafelist.trim().isEmpty()) {
            return null;
        }
        String[] entries = domainSafelist.trim().split("[\\s,]+");
        for (String entry : entries) {
            // Each entry must match the whole pattern, so a path such as a.com/x fails because
            // only a trailing slash is allowed. One bad entry rejects the entire list.
            if (!SAFELIST_ENTRY.matcher(entry).matches()) {
                throw new InvalidDomainSafelistException(CommonErrorCode.NONE,
                    "Not a domain the app may be embedded in: " + entry);
            }
        }
        return String.join(" ", entries);
    }

    private List<Secret> secrets(Object appId, boolean withValues) {
        List<Secret> secrets = new ArrayList<>();
        // Secrets come oldest first by created_at. With withValues false the value slot is null,
        // so app listings never carry secret values.
        for (Object row : m_entityManager.createNativeQuery("SELECT CAST(secret_id AS varchar), value, created_at "
                + "FROM connected_app_secrets WHERE connected_app_id = ?1 ORDER BY created_at").setParameter(1, appId)
                .getResultList()) {
            Object[] r = (Object[]) row;
            secrets.add(new Secret((String) r[0], withValues ? (String) r[1] : null, (Date) r[2]));
        }
        return secrets;
    }

    private IConnectedApp app(Object[] row) {
        return new App(row, secrets(row[0], false));
    }

    private static final class App implements IConnectedApp {
        private final Object[] m_row;
        private final List<IConnectedAppSecret> m_secrets;

        /**
         * The secret list is copied, so later changes to the passed list don't reach the app.
         */
        App(Object[] row, List<? extends IConnectedAppSecret> secrets) {
            m_row = row;
            m_secrets = new ArrayList<>(secrets);
        }

        @Override
        public String getClientId() {
            // Each getter reads the row slot given by the order of APP_COLUMNS.
            return (String) m_row[1];
        }

        @Override
        public String getName() {
            return (String) m_row[2];
        }

        @Override
        public String getProjectId() {
            return (String) m_row[3];
        }

        @Override
        public Boolean getEnabled() {
            return (Boolean) m_row[4];
        }

        @Override
        public Date getCreatedAt() {
            return (Date) m_row[5];
        }

        @Override
        public Boolean getUnrestrictedEmbedding() {
            return (Boolean) m_row[6];
        }

        @Override
        public String getDomainSafelist() {
            return (String) m_row[7];
        }

        @Override
        public List<IConnectedAppSecret> getSecrets() {
            return m_secrets;
        }
    }

    private static final class Secret implements IConnectedAppSecret {
        private final String m_id;
        private final String m_value;
        private final Date m_createdAt;

        Secret(String id, String value, Date createdAt) {
            m_id = id;
            m_value = value;
            m_createdAt = createdAt;
        }

        @Override
        public String getId() {
            return m_id;
        }

        @Override
        public String getValue() {
            return m_value;
        }

        @Override
        public Date getCreatedAt() {
            return m_createdAt;
        }
    }
}
