package com.elverel.core.util;

import com.vallalor.core.config.IAppConfig;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The application's {@link IRemoteIP}, configured from the server configuration.
 */
@Component
public class RemoteIP extends AbstractRemoteIP
{
    @Autowired
    public RemoteIP(IAppConfig app)
    {
        super(app);
    }
}
