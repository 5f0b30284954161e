/*
 * Exposes two entry points into the session acquire-and-release logic inherited from
 * WithSessionAspect. They differ only in the flag passed to acquireAndReleaseSessionImpl: true for
 * the worker-lock variant, false for the plain one. Both rethrow any Exception unchanged. Any
 * other Throwable, such as an Error, is wrapped in a runtime exception carrying a server status
 * with that method's own error code, an unclassified source and an unknown status code.
 */
package com.elverel.model.vizql.util;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.site.ISiteService;
import com.elverel.model.vizql.session.IVizqlSessionManager;
import com.elverel.model.vizql.session.VizqlParams;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

public class VizqlSessionAspectHelper extends WithSessionAspect {

    /**
     * Fills fields inherited from WithSessionAspect, since none are declared in this class.
     */
    public VizqlSessionAspectHelper(IAppConfig app, IVizqlSessionManager mng, ISiteService siteService) {
        super();
        m_app = app;
        m_vizqlSessionManager = mng;
        m_siteService = siteService;
    }

    public Object acquireAndReleaseSessionWithWorkerLock(ICallable pjp, VizqlParams params) throws Exception {
        try {
            return super.acquireAndReleaseSessionImpl(pjp, params, true);
        } catch (Exception ex) {
            throw ex;
        } catch (Throwable th) {
            final ServerStatusInfo errInfo = new ServerStatusInfo(
                    new TableauErrorCode(-909738107), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN);
            throw new TableauRuntimeException(errInfo, th);
        }
    }

    public Object acquireAndReleaseSession(ICallable pjp, VizqlParams params) throws Exception {
        try {
            return super.acquireAndReleaseSessionImpl(pjp, params, false);
        } catch (Exception ex) {
            throw ex;
        } catch (Throwable th) {
            final ServerStatusInfo errInfo = new ServerStatusInfo(
                    new TableauErrorCode(-1926839083), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN);
            throw new TableauRuntimeException(errInfo, th);
        }
    }

}
