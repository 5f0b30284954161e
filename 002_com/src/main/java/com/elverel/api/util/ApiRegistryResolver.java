/*
 * Finds the ApiRegistry metadata for a handler method. The method's own annotation comes first,
 * then the annotation on its declaring class, then a default. Annotation instances cannot be
 * created with new, so the default is read by reflection from the annotation on
 * defaultApiRegistryInfo itself. It is computed once in the constructor and shared by all lookups.
 */
package com.elverel.api.util;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.lang.reflect.Method;

import org.springframework.stereotype.Component;

@Component
public class ApiRegistryResolver {

    private final ApiRegistry m_defaultRegistryInfo;

    public ApiRegistryResolver() {
        m_defaultRegistryInfo = defaultApiRegistryInfo();
    }

    public ApiRegistry resolve(Method m){
        ApiRegistry methodInfo = m.getAnnotation(ApiRegistry.class);
        if(methodInfo != null){
            return methodInfo;
        }

        // Only the declaring class is checked. For example, SupportController.checkStatus resolves
        // to its own method annotation, while a SidecarController method with none would get that
        // class's annotation.
        ApiRegistry classInfo = m.getDeclaringClass().getAnnotation(ApiRegistry.class);
        if(classInfo != null) {
            return classInfo;
        }

        return m_defaultRegistryInfo;
    }

    /**
     * This annotation is the fallback value; editing it changes the result for every method and
     * class that has no annotation of its own.
     */
    @ApiRegistry(teamAlias = "")
    public ApiRegistry defaultApiRegistryInfo() {
        try {
            // getMethod finds public methods only, so this method must stay public, keep its name
            // and take no arguments, or the lookup throws.
            Method thisMethod = ApiRegistryResolver.class.getMethod("defaultApiRegistryInfo");
            return thisMethod.getAnnotation(ApiRegistry.class);
        }
        catch (Exception e) {
            // A failed lookup is rethrown unchecked, which makes construction of this bean fail.
            throw new TableauRuntimeException(
                "Failed to initialize default API Registry info",
                new ServerStatusInfo(
                    new TableauErrorCode(-2007390429),
                    TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN),
                e);
        }
    }
}
