/*
 * Builds, once at construction, the table that maps command keys to ordered lists of interceptors,
 * which getInterceptors hands out. Keys are "namespace:command" strings made with String.format,
 * except the catch-all key ICommandService.ALL_COMMANDS_NAME, which has no namespace. Several
 * registrations depend on IAppConfig flags, so the set of keys varies with configuration.
 * Interceptors arrive as Spring-injected constructor arguments, except the throttling interceptor,
 * which is created here. One instance can serve many keys, and one key can hold several
 * interceptors in registration order.
 */
package com.elverel.model.vizql.service.command;

import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.elverel.model.vizql.service.command.cloudconnection.AddCloudConnectionInterceptor;
import com.elverel.model.vizql.service.command.dashboard.CopyTempFileToSessionSpecificStorageInterceptor;
import com.elverel.model.vizql.service.command.dashboard.SetButtonImagePathInterceptor;
import com.elverel.model.vizql.service.command.dashboard.SetImageObjectFilePathInterceptor;
import com.elverel.model.vizql.service.command.mapservice.ImportMapServiceInterceptor;
import com.elverel.model.vizql.service.command.objectmodel.ShowDataInterceptor;
import com.elverel.model.vizql.service.command.objectmodel.ViewDataDialogInterceptor;
import com.elverel.model.vizql.service.command.publishdatasource.GetDataSourceByProjectAndNameInterceptor;
import com.elverel.model.vizql.service.command.publishdatasource.GetLastPublishedDateForDataSource;
import com.elverel.model.vizql.service.command.publishdatasource.GetPublishedDataSourceInfoInterceptor;
import com.elverel.model.vizql.service.command.publishdatasource.ProjectsListInterceptor;
import com.elverel.model.vizql.service.command.publishdatasource.ServerPublishDataSourceInterceptor;
import com.elverel.nativeapi.commands.CommandName;
import com.elverel.nativeapi.commands.CommandNamespace;
import com.elverel.tokenbucket.ITokenBucketFactory;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class InterceptorRegistrationMap implements IInterceptorRegistrationMap {

    /**
     * Bucket name given, together with the token bucket factory, to the throttling interceptor for
     * refresh-data-server.
     */
    private static final String REFRESH_DATA_SERVER_THROTTLING_NAME = "vizqlserver.refresh.data.server";
    /**
     * Filled only in the constructor; each value is a LinkedList appended in call order.
     */
    private Map<String, List<ICommandInterceptor>> m_interceptors = Maps.newHashMap();

    /**
     * Spring injects every interceptor bean, but some are registered only when their flag is on,
     * so an injected bean can end up under no key.
     */
    @Autowired
    public InterceptorRegistrationMap(
            final IAppConfig app,
            final RefreshDataInterceptor refreshDataInterceptor,
            final AccessViewInterceptor accessViewInterceptor,
            final ConnectToFileUploadInterceptor connectToFileUploadInterceptor,
            final SetButtonImagePathInterceptor setButtonImagePathInterceptor,
            final SetImageObjectFilePathInterceptor setImageObjectFilePathInterceptor,
            final CopyTempFileToSessionSpecificStorageInterceptor copyTempFileToSessionSpecificStorageInterceptor,
            final ImportMapServiceInterceptor importMapServiceInterceptor,
            final AddCloudConnectionInterceptor addCloudConnectionInterceptor,
            final ShowDataInterceptor showDataInterceptor,
            final ViewDataDialogInterceptor viewDataDialogInterceptor,
            final VizExportInterceptor vizExportInterceptor,
            final ProjectsListInterceptor projectsListInterceptor,
            final GetDataSourceByProjectAndNameInterceptor getDataSourceByProjectAndNameInterceptor,
            final GetDataSourceEditingPermissionsInterceptor getDataSourceEditingPermissionsInterceptor,
            final ServerPublishDataSourceInterceptor serverPublishDataSourceInterceptor,
            final GetLastPublishedDateForDataSource getLastPublishedDateForDataSource,
            final GetPublishedDataSourceInfoInterceptor getPublishedDataSourceInfoInterceptor,
            final ITokenBucketFactory tokenBucketFactory
    ) {

        // A missing property resolves to false through orElse, so throttling stays off unless
        // explicitly enabled.
        if (app.getProperty("vizqlserver.throttling.refresh.data.server.enabled", Boolean.class).orElse(false)) {
            // Registered before refreshDataInterceptor, so with the flag on the
            // refresh-data-server list is [throttling, refresh]; otherwise it holds only
            // [refresh].
            register(CommandNamespace.TabSrv, "refresh-data-server",
                    new UserThrottlingCommandInterceptor(tokenBucketFactory, REFRESH_DATA_SERVER_THROTTLING_NAME));
        }

        register(CommandNamespace.TabSrv, "refresh-data-server", refreshDataInterceptor);
        // One connectToFileUploadInterceptor instance is listed under both file-upload commands.
        register(CommandNamespace.TabDoc, "create-data-source-from-file-upload", connectToFileUploadInterceptor);
        register(CommandNamespace.TabDoc, "replace-file-connection-from-file-upload", connectToFileUploadInterceptor);
        register(CommandNamespace.TabDoc, "set-button-image-path", setButtonImagePathInterceptor);
        register(CommandNamespace.TabDoc, "update-image-object-properties",
                setImageObjectFilePathInterceptor);
        register(CommandNamespace.TabDoc, "copy-temp-file-to-session-specific-storage",
                copyTempFileToSessionSpecificStorageInterceptor);
        register(CommandNamespace.TabDoc, "get-show-data-pres-model", showDataInterceptor);

        // Export commands
        register(CommandNamespace.TabSrv, CommandName.ExportImageServer, vizExportInterceptor);
        // The single vizExportInterceptor is appended under six separate export keys, one entry
        // per key.
        register(CommandNamespace.TabSrv, CommandName.ExportPdfServer, vizExportInterceptor);
        register(CommandNamespace.TabSrv, CommandName.PowerPointExportServer, vizExportInterceptor);
        register(CommandNamespace.TabSrv, CommandName.ExportCrosstabToExcelServer, vizExportInterceptor);
        register(CommandNamespace.TabSrv, CommandName.ExportCrosstabToCsvServer, vizExportInterceptor);
        register(CommandNamespace.TabSrv, CommandName.PdfExportServer, vizExportInterceptor);

        // "View Data" dialog commands
        register(CommandNamespace.TabDoc, CommandName.GetViewDataDialogTabPresModel, viewDataDialogInterceptor);
        // These two CSV exports use the TabSrv namespace while the dialog command above uses
        // TabDoc, so one interceptor sits under keys with different prefixes.
        register(CommandNamespace.TabSrv, CommandName.ExportViewDataSummaryToCsvServer, viewDataDialogInterceptor);
        register(CommandNamespace.TabSrv, CommandName.ExportViewDataUnderlyingToCsvServer, viewDataDialogInterceptor);

        register(CommandNamespace.TabDoc, "import-map-service", importMapServiceInterceptor);

        // Both connection commands share the same addCloudConnectionInterceptor instance.
        register(CommandNamespace.TabDoc, "create-and-establish-connection", addCloudConnectionInterceptor);
        register(CommandNamespace.TabDoc, "establish-connection", addCloudConnectionInterceptor);


        // The access view interceptor goes under the catch-all key only when the workaround flag
        // is off; with it on, no entry exists under ALL_COMMANDS_NAME.
        if (!app.getBool("features.OutOfProcVizqlWorkerWorkarounds")) {
            register(ICommandService.ALL_COMMANDS_NAME, accessViewInterceptor);
        }

        // With this flag off, none of these three commands gets an interceptor.
        if (app.getBool("features.EditPublishedDataSourceHybridDialog")) {
            register(CommandNamespace.TabDoc, "get-web-save-datasource-dialog", projectsListInterceptor);
            register(CommandNamespace.TabDoc, CommandName.CheckDataSourceByProjectAndName, getDataSourceByProjectAndNameInterceptor);
            register(CommandNamespace.TabDoc, CommandName.GetInfoForPublishedDatasource, getPublishedDataSourceInfoInterceptor);
        }

        // Checked independently of the hybrid-dialog flag above, so either group can be enabled
        // alone.
        if (app.getBool("features.EditPublishedDataSource")) {
            register(CommandNamespace.TabDoc, CommandName.GetDataSourceEditingPermissions, getDataSourceEditingPermissionsInterceptor);
            register(CommandNamespace.TabDoc, CommandName.ServerPublishDataSource, serverPublishDataSourceInterceptor);
            register(CommandNamespace.TabDoc, CommandName.GetLastPublishedDateForDataSource, getLastPublishedDateForDataSource);
        }

    }


    /**
     * Returns the field itself, not a copy, so a change made through one caller is seen by every
     * other caller.
     */
    @Override
    public Map<String, List<ICommandInterceptor>> getInterceptors() {
        return m_interceptors;
    }


    /**
     * Core registration keyed by the final string; both namespace overloads delegate here.
     */
    private void register(final String cmdName, final ICommandInterceptor interceptor) {
        // A null interceptor is skipped, so it never creates a key.
        if (interceptor == null) {
            return;
        }

        // The first registration for a key creates its list; later ones append, keeping call
        // order.
        List<ICommandInterceptor> list = m_interceptors.get(cmdName);
        if (list == null) {
            list = new LinkedList<>();
            m_interceptors.put(cmdName, list);
        }

        list.add(interceptor);
    }


    private void register(final CommandNamespace namespace, final CommandName cmdName, final ICommandInterceptor
            interceptor) {
        // Joins the %s renderings of namespace and command with a colon, so a lookup must build
        // the same "namespace:command" string to find the list.
        register(String.format("%s:%s", namespace, cmdName), interceptor);
    }


    private void register(final CommandNamespace namespace, final String cmdName, final ICommandInterceptor
            interceptor) {
        // Uses the same key format for commands named by plain strings, so a CommandName and a
        // string that render alike share one list.
        register(String.format("%s:%s", namespace, cmdName), interceptor);
    }

}
