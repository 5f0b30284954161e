/*
 * Carries the extract inputs in public fields. The request id and user agent are final, while the
 * workbook, project, parent workbook, user, embedded data source name and encryption flag can
 * still be reassigned after construction. The session id goes to the superclass.
 */
package com.elverel.model.vizql.service.extract;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.session.VizqlParams;

public class ExtractParams extends VizqlParams {

    public final String requestId;
    public final String userAgent;

    /**
     * Boxed ids may be null; unboxing a null into an int throws NullPointerException.
     */
    public Integer workbookId;
    public IAuthenticatedUser user;

    public Integer projectId;
    public Integer parentWorkbookId;

    public String embeddedDsName;
    public Boolean encrypted;

    public ExtractParams(
        String vqlSessionId,
        String requestId,
        String userAgent,
        IAuthenticatedUser user,
        Integer workbookId,
        Integer projectId,
        Integer parentWorkbookId,
        String embeddedDsName,
        Boolean encrypted
    ) {
        super(vqlSessionId);
        this.requestId = requestId;
        this.userAgent = userAgent;
        this.user = user;
        this.workbookId = workbookId;
        this.projectId = projectId;
        this.parentWorkbookId = parentWorkbookId;
        this.embeddedDsName = embeddedDsName;
        this.encrypted = encrypted;
    }
}
