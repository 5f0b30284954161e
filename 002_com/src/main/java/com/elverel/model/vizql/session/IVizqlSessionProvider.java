/*
 * Lets holders such as the session exceptions expose a session id and session.
 */
package com.elverel.model.vizql.session;

import com.elverel.nativeapi.session.VqlSessionId;

public interface IVizqlSessionProvider
{
    public VqlSessionId getVizqlSessionId();

    public IImmutableVizqlSession getVizqlSession();
}
