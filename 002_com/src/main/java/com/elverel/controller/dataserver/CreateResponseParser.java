/*
 * Turns the XML reply of a data server create request into a DataServiceReply. The reply is parsed
 * one document at a time. An exception root becomes a failure, and a result root with all="false"
 * passes through unchanged as 202. Any other reply is treated as a new session: a routing id built
 * from the session id and the worker instance is put in the MDC. Linked extracts are associated in
 * the background, and a site-prefixed routing-id may be written into the XML before it is
 * re-serialized into a 200 success. Any exception along the way becomes a failure reply.
 */
package com.elverel.controller.dataserver;

import com.vallalor.siteisolation.SiteContextDecorator;
import com.vallalor.siteisolation.SiteIsolationExecutor;
import com.elverel.controller.dataserver.util.DataServiceReplyUtils;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.extracts.storage.ExtractStorageItemSet;
import com.elverel.domain.extracts.storage.IExtractSession;
import com.elverel.domain.extracts.storage.IExtractSessionService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.server.status.reporting.HttpStatusCode;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.xml.SafeDocumentBuilderFactory;
import com.elverel.web.utils.RedirectUrlUtils;

import java.io.StringReader;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

@Component
public class CreateResponseParser
{
    private final IWorkerIdentityService m_workerIdentityService;
    private final IExtractSessionService m_extractSessionService;
    /**
     * Cached pool wrapped with the site context decorator; background association tasks from
     * parseResponse are submitted here, and the number of threads is not capped by this class.
     */
    private final ExecutorService m_threadPool;
    protected Logger m_logger = LoggerFactory.getLogger(CreateResponseParser.class);

    @Autowired
    public CreateResponseParser(
            IWorkerIdentityService workerIdentityService,
            SiteContextDecorator siteContextDecorator,
            IExtractSessionService extractSessionService)
    {
        m_workerIdentityService = workerIdentityService;
        m_threadPool = new SiteIsolationExecutor(siteContextDecorator, Executors.newCachedThreadPool());
        m_extractSessionService = extractSessionService;
    }

    // Parsing is serialized because the parser factories are not thread safe.
    private synchronized Document syncParseHelper(InputSource inputSrc) throws Exception
    {
        // The lock is this component's monitor, shared by every parseResponse caller, so
        // concurrent replies wait for each other while parsing.
        return SafeDocumentBuilderFactory.newDocumentBuilder().parse(inputSrc);
    }

    /**
     * Never throws: every exception inside is mapped to a failure reply. extracts may be null, in
     * which case nothing is scheduled in the background. resolvedUser decides whether the client
     * routing-id attribute and the viewer and site names are added.
     */
    public DataServiceReply parseResponse(IAuthenticatedUser actor,
                                          ISite site,
                                          String xmlResponse,
                                          IDatasource dataSource,
                                          Optional<ResolvedUserInfo> resolvedUser,
                                          @Nullable ExtractStorageItemSet extracts)
    {
        try {
            // A null xmlResponse makes StringReader throw, which ends in the catch block below
            // like any other error.
            InputSource inpsrc = new InputSource(new StringReader(xmlResponse));
            Document doc = syncParseHelper(inpsrc);
            Element rootElem = doc.getDocumentElement();

            //See if we got an exception, return it
            if (rootElem.getTagName().equals("exception"))
            {
                // fromDOM already attaches a re-serialized copy; the next line sets the same key
                // again, this time to the text exactly as received.
                DataServerException dispatchException = DataServerException.fromDOM(doc);
                dispatchException.setData("original-exception-xml", xmlResponse, DataServiceFailure.DataSensitivityLevel.Restricted);
                return DataServiceReply.failure(dispatchException);
            }

            //Check for non-session datasource requests
            if (rootElem.getTagName().equals("result") &&
                    "false".equals(DataServiceReplyUtils.getDomAttributeValue(rootElem, "all")))
            {
                // No session is involved here, so no routing id, MDC entry or extract association
                // is made; any other value of "all" falls through to session handling.
                return DataServiceReply.success(new DataServerSuccess(HttpStatusCode.SC_ACCEPTED.getCode(), xmlResponse));
            }

            String sessionId = DataServiceReplyUtils.getDomAttributeValue(rootElem, "session-id");

            // For example, session "abc" on instance "7" gives "abc-7". Putting it into the MDC
            // makes later log lines on this thread carry it.
            String routingId = String.format("%s-%s", sessionId, m_workerIdentityService.getInstanceId());
            MDC.put("datasessionid", routingId);

            // Associate the extracts with the new session in the background
            if (extracts != null)
            {
                // Fire and forget: the returned future is dropped, so the reply does not wait for
                // the association; a failure is only logged.
                m_threadPool.submit(() -> {
                   try {
                       // Runs on a pool thread, possibly after the reply has already been
                       // returned, so it uses only the captured actor, extracts and routingId.
                       m_extractSessionService.associateExtractsWithSession(
                               actor,
                               extracts,
                               routingId,
                               IExtractSession.SessionType.Datasource,
                               false);
                   }
                   catch (Exception e) {
                       m_logger.error("Failed associating extracts with session {}", routingId, e);
                   }
                });
            }

            if (resolvedUser.isPresent())
            {
                // The routing-id is universal. We need to provide a prefixed version (empty for default site, full name
                // for any other site) so the client can make a routable path.
                String siteDatasourcePrefix =
                        RedirectUrlUtils.prefix(site.getUrlNamespace(), "d/" + dataSource.getRepositoryUrl());
                // With a prefix P and routing id "abc-7", the client sees "P/abc-7".
                String routingIdForClient = String.format("%s/%s", siteDatasourcePrefix, routingId);

                // Written into the DOM before serialization, so only the XML sent to the client
                // carries the prefixed form; the builder below still gets the bare routingId.
                rootElem.setAttribute("routing-id", routingIdForClient);
            }

            String docAsXML = DataServiceReplyUtils.xmlDocumentToString(doc);

            DataServerSuccess.DataServerSuccessBuilder successBuilder = new DataServerSuccess.DataServerSuccessBuilder(HttpStatusCode.SC_OK.getCode(), docAsXML)
                    .setRoutingId(routingId)
                    .setSessionId(sessionId)
                    .setDatasourceId(dataSource.getId());

            if (resolvedUser.isPresent())
            {
                // Guarded by the same isPresent check as the routing-id attribute, so both are
                // added together or not at all.
                successBuilder.setViewerName(resolvedUser.get().viewer.getSystemUser().getName())
                    .setSiteName(site.getName());
            }

            DataServerSuccess dataServerResponse = successBuilder.build();

            return DataServiceReply.success(dataServerResponse);
        }
        //No choice but to catch generic exception here
        //(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse() throws Exception, plus we want to be able to catch
        // unchecked exceptions)
        catch (Exception ex)
        {
            // Prefers the innermost status info found in the exception chain; otherwise it reports
            // an internal error from the System source with a fixed code.
            ServerStatusInfo srvStatInfo = ServerStatusInfo.getInnermostStatusInfo(ex).orElseGet(
                    () -> new ServerStatusInfo(
                            new TableauErrorCode(0x400cfe30),
                            TableauErrorSource.System,
                            TableauStatusCode.INTERNAL));

            // The full reply text is logged together with the stack trace.
            m_logger.error("Failed deserializing the following xml: {}", xmlResponse, ex);

            DataServiceFailure failObj = new DataServiceFailure(
                    "Unknown",
                    "Exception processing DataServer response",
                    srvStatInfo,
                    ex);
            return DataServiceReply.failure(failObj);
        }
    }
}
