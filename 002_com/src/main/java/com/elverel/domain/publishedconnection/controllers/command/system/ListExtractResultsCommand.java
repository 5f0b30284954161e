/*
 * Streams extract identifiers with their revision details as protobuf results, optionally limited
 * to one site. doExecute builds a lazy stream in which each element from the extract-properties
 * service is translated to an ExtractResult. Each result then passes through a buffer that writes
 * a log line every 50 results. doGetResult hands the stream to the caller, and the onClose hook
 * logs whatever is still buffered, so the last partial batch is logged only when the consumer
 * closes the stream.
 */
package com.elverel.domain.publishedconnection.controllers.command.system;

import com.vallalor.datacomposition.controller.command.CommandBase;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceProtobuf;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.publishedconnections.IExtractIdentifiersWithRevisionDetails;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionExtractPropertiesService;
import com.elverel.domain.content.publishedconnections.RevisionType;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Deque;
import java.util.Optional;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * This version of the ListExtractResultsCommand provides streaming based results and delegates to
 * <code>IPublishedConnectionExtractPropertiesService.streamExtractIdentifiers(IAuthenticatedUser, Optional<Integer>)
 * </code>.
 *
 */
@Scope("prototype")
@Component
public class ListExtractResultsCommand
    extends CommandBase<PublishedConnectionPersistenceSystemServiceProtobuf.ListExtractResultsRequest,
        Stream<PublishedConnectionPersistenceSystemServiceProtobuf.ExtractResult>> {

    @Autowired
    public ListExtractResultsCommand(final IPublishedConnectionExtractPropertiesService extractPropertiesService,
            final IAuthorizationService authorizationService, final ISiteService siteService) {
        m_extractPropertiesService = extractPropertiesService;
        m_authorizationService = authorizationService;
        m_siteService = siteService;
        m_resultsToLog = new LinkedBlockingDeque<>();
    }

    @Override
    protected void doExecute(
            final PublishedConnectionPersistenceSystemServiceProtobuf.ListExtractResultsRequest request) {
        final Optional<Integer> siteId;
        // Without a site LUID the service gets an empty Optional and so is not limited to one
        // site. With a site LUID, the site is looked up and its numeric id becomes the filter.
        if (request.hasSiteLuid()) {
            final ISite site = m_siteService.getSiteByLuid(request.getSiteLuid().getValue());
            siteId = Optional.of(site.getId());
        } else {
            siteId = Optional.empty();
        }

        final IAuthenticatedUser systemProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        // Nothing is read at this point: translation and buffering happen only as the consumer
        // pulls elements, so the log lines follow what has actually been streamed.
        m_result = m_extractPropertiesService.streamExtractIdentifiers(systemProcessUser, siteId)
                .map(this::translateToProtobuf)
                .peek(this::addResultToLog);

        m_logger.info("Executed command and began streaming results: " + m_result);

        // This hook flushes the final batch of fewer than 50. For example, with 120 streamed
        // results the peek step logs at 50 and 100, and the remaining 20 are logged here on close.
        m_result.onClose(() -> {
            logResults();
            m_logger.info("Closed stream " + m_result);
        });
    }

    private PublishedConnectionPersistenceSystemServiceProtobuf.ExtractResult translateToProtobuf(
        final IExtractIdentifiersWithRevisionDetails extractIdentifiers) {
        // Each UUID is written as its string form, and isActiveRevision is true only when the
        // revision type is ACTIVE; any other type gives false.
        return PublishedConnectionPersistenceSystemServiceProtobuf.ExtractResult.newBuilder()
                .setExtractId(extractIdentifiers.getExtractId())
                .setResultVersion(extractIdentifiers.getExtractResultVersion())
                .setSiteLuid(extractIdentifiers.getSiteLuid().toString())
                .setPconnLuid(extractIdentifiers.getPublishedConnectionLuid().toString())
                .setRevisionLuid(extractIdentifiers.getRevisionLuid().toString())
                .setIsActiveRevision(RevisionType.ACTIVE == extractIdentifiers.getRevisionType())
                .build();
    }

    @Override
    protected Stream<PublishedConnectionPersistenceSystemServiceProtobuf.ExtractResult> doGetResult() {
        return m_result;
    }

    /**
     * Called from peek for each element. Once the buffer reaches RESULT_LOG_SIZE it is logged and
     * emptied, so it never holds more than that many entries between flushes.
     */
    private void addResultToLog(
            PublishedConnectionPersistenceSystemServiceProtobuf.ExtractResult addMe) {
        m_resultsToLog.add(addMe);
        if (m_resultsToLog.size() >= RESULT_LOG_SIZE) {
            logResults();
        }
    }

    private void logResults() {
        // Newlines in the protobuf text form are replaced with spaces so that each batch stays on
        // a single log line.
        m_logger.info("Streamed results so far: " + m_resultsToLog.toString().replace('\n', ' '));
        m_resultsToLog.clear();
    }

    private final Logger m_logger = LoggerFactory.getLogger(this.getClass());
    private final IPublishedConnectionExtractPropertiesService m_extractPropertiesService;
    private final IAuthorizationService m_authorizationService;
    private final ISiteService m_siteService;
    private final Deque<PublishedConnectionPersistenceSystemServiceProtobuf.ExtractResult> m_resultsToLog;
    private Stream<PublishedConnectionPersistenceSystemServiceProtobuf.ExtractResult> m_result;

    private static final Integer RESULT_LOG_SIZE = 50;
}
