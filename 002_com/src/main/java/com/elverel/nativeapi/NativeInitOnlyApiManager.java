/*
 * Keeps the inherited start sequence of pre-init hooks, native init and licensing, but replaces
 * the startup step so native server startup never runs and the manager is only marked initialized.
 * Shutdown calls the native deinit rather than the server shutdown, guarded by the same flag.
 * Version queries return all-null values without calling the native library.
 */
package com.elverel.nativeapi;

import com.vallalor.core.config.IAppConfig;
import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.domain.licensing.IServerLicenseService;
import com.elverel.domain.nativeapi.INativeApiVersion;
import com.elverel.nativeapi.dll.NativeApi;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * An NativeApiManager that only calls the DeInit function and not the ShutDown function.
 */
public class NativeInitOnlyApiManager extends NativeApiManager {

   private static Logger s_logger = LoggerFactory.getLogger(NativeInitOnlyApiManager.class);


   @Autowired
   public NativeInitOnlyApiManager(IServerLicenseService serverLicenseService,
                                   ServiceRegistrationHolder registrationHolder,
                                   IAppConfig appConfig) {
      super(serverLicenseService, registrationHolder, appConfig);
   }

   @Override
   protected void serverStartup(Properties props) {
      // The flag is what lets the inherited stop() submit serverShutdown, so without it deinit
      // would be skipped; metrics, post-start hooks and the unlicensed-license watcher never start
      // here.
      m_initialized = true;
      s_logger.warn("serverStartup is a no-op. If you need the native API, " +
            "you are using the wrong app context");
   }

   @Override
   protected void serverShutdown() {
      s_logger.info("NativeInitOnlyApiManager serverShutdown called.");
      // Clearing the flag first makes a repeated stop() a no-op, so ServerDeInit runs once per
      // start; metrics shutdown is omitted because metrics were never started.
      if (m_initialized) {
         m_initialized = false;

         s_logger.info("NativeApi DLL about to deinit.");
         NativeApi.ServerDeInit();
         s_logger.info("NativeApi DLL deinited.");
      }
   }

   @Override
   public INativeApiVersion getNativeApiVersion() {
      // Returns a version whose values are all null.
      return new INativeApiVersion() {
         @Override
         public String getDocumentVersion() {
            return null;
         }
         @Override
         public String getProductVersion() {
            return null;
         }
         @Override
         public String getExternalVersion() {
            return null;
         }
         @Override
         public String getBuildInfo() {
            return null;
         }
      };
   }
}
