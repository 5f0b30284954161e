/*
 * Ends a data server session in two dispatched steps that share one session-id parameter: a Cancel
 * request, whose failure is only logged, then a Delete request, whose failure is rethrown. A
 * Delete reply that succeeds is still read by DeleteResponseParser and becomes a
 * SessionLockException when it reports the session as locked.
 */
package com.elverel.controller.dataserver;

import com.elverel.controller.dataserver.sessionservice.DispatchActionType;
import com.elverel.controller.dataserver.sessionservice.IRequestDispatcher;
import com.elverel.controller.dataserver.sessionservice.Parameters;
import com.elverel.domain.exception.SessionLockException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SessionDisposer {
    @Autowired
    public SessionDisposer(IRequestDispatcher dispatcher) {
        m_dispatcher = dispatcher;
    }

    public void dispose(SessionInfo session) throws Exception {
        String sessionId = session.dataServerSessionId;
        DataServiceReply reply;
        Parameters stringTable = new Parameters();
        stringTable.put("session-id", sessionId);

        // Cancel runs before Delete, and a failed cancel does not stop the delete from being
        // attempted.
        reply = m_dispatcher.dispatch(DispatchActionType.Cancel, stringTable);

        if (!reply.isSuccess()) {
            m_logger.info("Failed to cancel {} because {} continuing with delete any way", sessionId, reply.getFailure().getTableauError().toString());
        }

        reply = m_dispatcher.dispatch(DispatchActionType.Delete, stringTable);
        if (!reply.isSuccess()) {
            throw reply.getFailure();
        }
        // A dispatch-level success can still carry a message marking the session as locked, so
        // success alone does not mean the session was deleted; that case is raised as a lock error
        // with an ABORTED status.
        if (DeleteResponseParser.isSessionLocked(reply.getSuccess().getMsg())) {
            throw new SessionLockException("Cannot delete locked session '" + sessionId + "'", new ServerStatusInfo(new TableauErrorCode(1953850579), TableauErrorSource.Content, TableauStatusCode.ABORTED));
        }
    }

    private final IRequestDispatcher m_dispatcher;
    private Logger m_logger = LoggerFactory.getLogger(SessionDisposer.class);
}
