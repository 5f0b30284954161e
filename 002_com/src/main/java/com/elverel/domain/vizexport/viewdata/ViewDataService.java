/*
 * Exports a view's data to a temporary CSV file for a user. getViewData packs its arguments into a
 * join point and a closure and hands both to the instrumentation aspect's around advice, which
 * runs the closure and so reaches getViewDataBody. The body fetches the view with export and read
 * capabilities, fills the export parameters and asks the rendering service to write the file.
 * Static state holds the join point static part, built once at class load, and the Instrumented
 * annotation, cached on first use.
 */
package com.elverel.domain.vizexport.viewdata;

import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.service.WorkbookSessionRenderingService;
import com.elverel.nativeapi.dll.DoExportType;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.invoke.MethodHandles;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Implements exporting view data as CSV file
 */
@Service
public class ViewDataService implements IViewDataService
{
    private final IAuthorizationService m_authorizationService;
    private final IWorkbookService m_workbookService;
    private final WorkbookSessionRenderingService m_workbookSessionRenderingService;

    private static final Logger LOGGER = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Describes getViewData for join points; the static block sets it before any instance can call
     * getViewData.
     */
    private static JoinPoint.StaticPart s_getViewDataStaticPart;
    /**
     * Null until the first getViewData call looks it up by reflection; concurrent first calls may
     * each look it up and store the same annotation.
     */
    private static Annotation s_getViewDataAnnotation;

    static
    {
        initJoinPointStaticParts();
    }


    public ViewDataService(final IAuthorizationService authorizationService, final IWorkbookService wbService,
            final WorkbookSessionRenderingService renderingService)
    {
        m_authorizationService = authorizationService;
        m_workbookService = wbService;
        m_workbookSessionRenderingService = renderingService;
    }


    /**
     * Runs the export through the instrumentation aspect.
     *
     * @param user
     *            The user requesting the data export
     * @param viewId
     *            The ID of the view from which data is exported
     * @param showCommandsQuery
     *            Filters to apply to the data before it's exported
     * @param locale
     *            The locale used for the export
     * @param language
     *            The language used for the export
     * @param timeout
     *            The timeout to wait for the server to generate the data
     * @param minGenerationTime
     *            The minimum time from which the data should be generated
     * @return A CSV file that contains the data of the given view
     * @throws Exception
     */
    @Override
    @Instrumented("service.viewdata.exportViewDataToCSV")
    public File getViewData(final IAuthenticatedUser user,
                          final int viewId,
                          final String showCommandsQuery,
                          final Locale locale,
                          final String language,
                          final Integer timeout,
                          final Date minGenerationTime,
                          final boolean useDeviceSpecificDashboards) throws Exception
    {
        // The argument array the advice sees, without the target object; primitives are boxed
        // through Conversions.
        Object[] joinPointArgs = new Object[] { user, Conversions.intObject(viewId), showCommandsQuery, locale, language,
                timeout, minGenerationTime, Conversions.booleanObject(useDeviceSpecificDashboards) };
        JoinPoint joinPoint = Factory.makeJP(s_getViewDataStaticPart, this, this, joinPointArgs);
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Closure state uses a different layout: the service first, then the same arguments, then
        // the join point. ViewDataService$AjcClosure1 reads it by these positions, so the order
        // must match getViewDataBody's parameters.
        Object[] closureState = new Object[] { this, user, Conversions.intObject(viewId), showCommandsQuery, locale,
                language, timeout, minGenerationTime, Conversions.booleanObject(useDeviceSpecificDashboards), joinPoint };
        ProceedingJoinPoint proceedingJoinPoint = new ViewDataService$AjcClosure1(closureState).linkClosureAndJoinPoint(69648);

        // The annotation is looked up once and cached
        Annotation annotation = s_getViewDataAnnotation;
        if (annotation == null)
        {
            // Needs getViewData's exact parameter types; if the signature changes without this
            // list, getDeclaredMethod throws NoSuchMethodException.
            annotation = ViewDataService.class
                    .getDeclaredMethod("getViewData", IAuthenticatedUser.class, int.class, String.class, Locale.class,
                    String.class, Integer.class, Date.class, boolean.class).getAnnotation(Instrumented.class);
            s_getViewDataAnnotation = annotation;
        }
        // The aspect controls when the closure proceeds; the File returned is whatever
        // getViewDataBody produced, cast back from Object.
        return (File) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }


    /**
     * Exports the view data to a temporary CSV file.
     */
    static final File getViewDataBody(final ViewDataService self,
                          final IAuthenticatedUser user,
                          final int viewId,
                          final String showCommandsQuery,
                          final Locale locale,
                          final String language,
                          final Integer timeout,
                          final Date minGenerationTime,
                          final boolean useDeviceSpecificDashboards,
                          final JoinPoint joinPoint)
    {
        File exportCsvFile = null;
        try
        {
            // If this call throws, exportCsvFile is still null, so the catch block has no file to
            // delete.
            IView view = self.m_workbookService.getViewWithCaps(user, viewId, Arrays.asList(Cap.export_data, Cap.read));
            // Each call creates a new temp file. On success this method does not delete it, so
            // cleanup falls to the caller.
            exportCsvFile = File.createTempFile("CSVexport", ".CSV");
            WorkbookSessionRenderingService.ExportViewToFileParams exportParams = new WorkbookSessionRenderingService.ExportViewToFileParams(view, DoExportType.CSV, exportCsvFile);
            exportParams.language = new LanguageCode(language);
            exportParams.locale = new LocaleCode(locale);
            exportParams.minDataTime = minGenerationTime;
            exportParams.timeout = timeout;
            exportParams.user = user.getUser();
            exportParams.throwIfNotTransient = false;
            exportParams.useDeviceSpecificDashboards = useDeviceSpecificDashboards;
            exportParams.dataExportFormat = "CSV";

            // The filter query is used only when it has non-whitespace content and the user holds
            // the filter capability on the view; otherwise queryParams stays unset with no error
            // raised.
            if (StringUtils.isBlank(showCommandsQuery) == false)
            {
                if (self.m_authorizationService.userHasCapabilityForContent(user, AuthorizableType.VIEW, view.getId(), Cap.filter))
                {
                    exportParams.queryParams = showCommandsQuery;
                }
            }

            self.m_workbookSessionRenderingService.exportViewToFile(exportParams);
            return exportCsvFile;
        }
        catch (Throwable thrown)
        {
            // Any failure after the temp file exists, including one from exportViewToFile, removes
            // the partly written file before the throwable is rethrown. The result of delete is
            // ignored.
            if (exportCsvFile != null)
            {
                exportCsvFile.delete();
            }
            // sneakyThrow itself throws, so this throw is never reached; it only lets the method
            // end without a return value.
            throw sneakyThrow(thrown);
        }
    }


    /**
     * Runs once from the static block; the signature strings name getViewData's parameter types
     * and names and must stay in step with its declaration.
     */
    private static void initJoinPointStaticParts()
    {
        Factory factory = new Factory("ViewDataService.java", ViewDataService.class);
        s_getViewDataStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getViewData",
                "com.elverel.domain.vizexport.viewdata.ViewDataService",
                "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String:java.util.Locale:java.lang.String:java.lang.Integer:java.util.Date:boolean",
                "user:viewId:showCommandsQuery:locale:language:timeout:minGenerationTime:useDeviceSpecificDashboards",
                "java.lang.Exception", "java.io.File"), 66);
    }


    /**
     * Rethrows any throwable without wrapping it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
    {
        // Because of type erasure, the cast to T does nothing at run time, so a checked throwable
        // leaves callers that don't declare it, unchanged and unwrapped.
        throw (T) thrown;
    }
}
