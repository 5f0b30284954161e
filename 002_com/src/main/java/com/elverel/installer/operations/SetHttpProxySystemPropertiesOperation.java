package com.elverel.installer.operations;

import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.web.utils.ProxyUtils;

/**
 * Operation that sets the system properties related to HTTP proxy.
 */
public class SetHttpProxySystemPropertiesOperation extends Operation<Void> {

   public SetHttpProxySystemPropertiesOperation(final InstallerConfiguration configuration) {
      super(configuration);
   }

   @Override
   public void perform() {
      // This sets JVM-wide system properties, so the proxy applies to every later HTTP connection
      // in this process.
      ProxyUtils.setProxy();
   }
}
