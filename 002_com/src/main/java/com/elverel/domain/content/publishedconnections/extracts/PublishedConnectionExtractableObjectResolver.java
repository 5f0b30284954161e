/*
 * Turns an extractable object ID string into details of either a published connection or one of
 * its revisions. resolveExtractableObjectId splits the ID with ExtractObjectIdParser. It then
 * loads the revision or the connection through the matching service as the given actor and wraps
 * the result in an anonymous IPublishedConnectionExtractableObjectDetails. The wrappers hold the
 * loaded object and read each field from it on every call.
 */
package com.elverel.domain.content.publishedconnections.extracts;

import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionExtractableObjectDetails;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionExtractableObjectResolver;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevision;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevisionService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionService;
import com.elverel.domain.content.util.IUrlProvider;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.usernotifications.models.TableauEntityType;

import java.util.Optional;
import java.util.UUID;

import org.springframework.stereotype.Component;

@Component
public class PublishedConnectionExtractableObjectResolver implements IPublishedConnectionExtractableObjectResolver
{
    private final IPublishedConnectionService m_pconnService;
    private final IPublishedConnectionRevisionService m_pconnRevisionService;
    private final ExtractObjectIdParser m_extractObjectIdParser;
    private final IUrlProvider m_urlProvider;

    public PublishedConnectionExtractableObjectResolver(
            IPublishedConnectionService pconnService,
            IPublishedConnectionRevisionService pconnRevisionService,
            ExtractObjectIdParser extractObjectIdParser,
            IUrlProvider urlProvider) {
        m_pconnService = pconnService;
        m_pconnRevisionService = pconnRevisionService;
        m_extractObjectIdParser = extractObjectIdParser;
        m_urlProvider = urlProvider;
    }

    @Override
    public IPublishedConnectionExtractableObjectDetails resolveExtractableObjectId(IAuthenticatedUser actor, String extractableObjectId)
    {
        // Throws IllegalArgumentException when the string does not match the parser's pattern, or
        // when a matched part is not a valid UUID (for example "abc", which the pattern accepts).
        ExtractObjectIdParser.ParsedObjectId parsed = m_extractObjectIdParser.parseObjectId(extractableObjectId);
        // For an ID of the form pconnLuid/revLuid, the revision is looked up by its own LUID alone
        // and the connection part goes unused; a bare pconnLuid resolves the connection instead.
        if (parsed.getRevisionLuid().isPresent()) {
            return findRevisionDetails(actor, parsed.getRevisionLuid().get());
        } else {
            return findPconnDetails(actor, parsed.getPconnLuid());
        }
    }

    private IPublishedConnectionExtractableObjectDetails findPconnDetails(IAuthenticatedUser actor, UUID pconnLuid)
    {
        IPublishedConnection pconn = m_pconnService.getPublishedConnectionByLuid(actor, pconnLuid);
        // Each getter delegates to pconn when it is called, so values are read from the loaded
        // connection at call time rather than copied when the wrapper is built.
        return new IPublishedConnectionExtractableObjectDetails() {
            @Override
            public int getEntityId() {
                return pconn.getId();
            }

            @Override
            public TableauEntityType getUserNotificationEntityType() {
                return TableauEntityType.PUBLISHED_CONNECTION;
            }

            @Override
            public int getOwnerId() { return pconn.getOwnerId(); }

            @Override
            public UUID getLuid() {
                return pconn.getLuidAsUuid();
            }

            @Override
            public String getName() {
                return pconn.getName();
            }

            @Override
            public String getUrl() {
                // Links to the connection page, built from the connection's site ID and numeric
                // ID.
                return m_urlProvider.getPublishedConnectionUrl(pconn.getSiteId(), pconn.getId(), false);
            }

            @Override
            public int getSiteId() {
                return pconn.getSiteId();
            }

            @Override
            public Optional<Integer> getProjectId() {
                // Never empty here: Optional.of wraps the parent project ID, unlike the revision
                // case, which passes on the revision's own Optional.
                return Optional.of(pconn.getParentProjectId());
            }
        };
    }

    private IPublishedConnectionExtractableObjectDetails findRevisionDetails(IAuthenticatedUser actor, UUID revLuid)
    {
        IPublishedConnectionRevision revision = m_pconnRevisionService.getRevisionByLuid(actor, revLuid);
        return new IPublishedConnectionExtractableObjectDetails() {
            @Override
            public int getEntityId() {
                return revision.getId();
            }

            @Override
            public TableauEntityType getUserNotificationEntityType() {
                // Marks the entity as a revision for user notifications, while getEntityId and
                // getLuid return the revision's own IDs rather than its parent connection's.
                return TableauEntityType.PUBLISHED_CONNECTION_REVISION;
            }

            @Override
            public int getOwnerId() { return revision.getOwnerId(); }

            @Override
            public UUID getLuid() {
                return revision.getLuidAsUuid();
            }

            @Override
            public String getName() {
                return revision.getName();
            }

            @Override
            public String getUrl() {
                // A revision has no URL of its own here; it points to the editor of its parent
                // connection, identified by the parent's LUID converted to a string.
                return m_urlProvider.getPublishedConnectionEditorUrl(
                    revision.getParentPublishedConnectionLuid().toString(),
                    false);
            }

            @Override
            public int getSiteId() {
                return revision.getSiteId();
            }

            @Override
            public Optional<Integer> getProjectId() {
                // May be empty, since the revision already supplies its project ID as an Optional,
                // which is passed on unchanged.
                return revision.getParentProjectId();
            }
        };
    }
}
