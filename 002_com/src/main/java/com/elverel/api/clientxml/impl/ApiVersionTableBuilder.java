package com.elverel.api.clientxml.impl;

import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.elverel.api.clientxml.ApiVersion;
import com.elverel.api.clientxml.ClientXmlApiMethod;
import com.elverel.api.clientxml.ClientXmlApiMethodCollection;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.util.ClassUtils;
import org.springframework.web.bind.annotation.RequestMapping;

public final class ApiVersionTableBuilder {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApiVersionTableBuilder.class);

    /**
     * Builds the method table
     *
     * @param app application configuration used for URL prefixes and feature flags
     * @return method table
     */
    public static Map<ApiVersion, List<ApiMethodDefinition>> buildTable(IAppConfig app) {
        List<Class<?>> implementationClasses = getImplementationClasses();

        // The table is indexed by version.  A list of method definitions is cached in each entry.
        Map<ApiVersion, List<ApiMethodDefinition>> versionTable = new EnumMap<ApiVersion, List<ApiMethodDefinition>>(ApiVersion.class);
        // Only supported versions get an entry, so looking up any other version returns null.
        ApiVersion[] supportedVersions = SupportedApiVersion.getSupportedVersions();

        // Initialize an empty method list for every supported version
        for (ApiVersion version : supportedVersions) {
            List<ApiMethodDefinition> methodList = new ArrayList<ApiMethodDefinition>();
            versionTable.put(version, methodList);
        }

        // For each implementation class, analyze all methods to build the tables.
        for (Class<?> clazz : implementationClasses) {
            LOGGER.info("Analyzing class [" + clazz.getName() + "]");

            String methodUrlPrefix = buildUrlPrefixForClass(clazz, app);
            // Definitions come from getDeclaredMethods, whose order is unspecified. When two
            // methods share a name, it is therefore unspecified which one is listed.
            List<ClientXmlApiMethod> methodDefs = collectMethodAnnotations(clazz);

            for (ApiVersion version : supportedVersions) {
                // The set is reset per class and per version, so the same name declared in two
                // classes is listed twice for a version.
                Set<String> alreadyMappedMethods = Sets.newHashSet();
                LOGGER.info("Filling method list for version [" + version.getName() + "]");
                List<ApiMethodDefinition> methodList = versionTable.get(version);
                for (ClientXmlApiMethod methodDef : methodDefs) {

                    // If this method has a required feature flag, check with app config
                    // For now, if this fails, drop quietly from the list
                    String featureFlag = methodDef.featureFlag();
                    if(featureFlag != null && featureFlag.length() > 0) {
                        // The key is "features." plus the flag, e.g. "foo" reads "features.foo". A
                        // disabled method is skipped before its name is recorded, so a later
                        // definition with that name can still map.
                        if (!app.getBool("features."+featureFlag)) {
                            continue;
                        }
                    }

                    // A method name already handled for this version is skipped
                    if (alreadyMappedMethods.contains(methodDef.value())) {
                        continue;
                    }

                    // If the added version is later than the version in this loop, then the method was not added yet.
                    // If the dropped version is valid but is less than or equal to the version in this loop, then the
                    // method was dropped.
                    if (methodDef.addedIn().compareTo(version) <= 0 && (methodDef.droppedIn().compareTo(ApiVersion.undefined) == 0 || methodDef.droppedIn().compareTo(version) > 0)) {
                        registerMethodDefinition(methodList, methodDef, methodUrlPrefix);
                    }

                    // You can only appear once per version
                    alreadyMappedMethods.add(methodDef.value());
                }
                LOGGER.info("Done with method list for version [" + version.getName() + "]");
            }
            LOGGER.info("Done with class class [" + clazz.getName() + "]");
        }
        return versionTable;
    }

    public static String buildUrlPrefixForClass(Class<?> clazz, IAppConfig app) {
        // And see if the RequestMapping annotation of the class provides an additional path name
        String methodUrlPrefix = "";
        // A class without ClientXmlApiMethodCollection throws a NullPointerException on the next
        // line. The prefix is a config key, not a literal path.
        ClientXmlApiMethodCollection classAnnotation = clazz.getAnnotation(ClientXmlApiMethodCollection.class);
        if (!classAnnotation.prefix().isEmpty()) {
            methodUrlPrefix = app.getString(classAnnotation.prefix());
        }
        RequestMapping requestMapping = clazz.getAnnotation(RequestMapping.class);
        if ((requestMapping != null) && (requestMapping.value().length != 0)) {
            // Only the first RequestMapping path is used; any further paths are ignored.
            String requestMappingPrefix = requestMapping.value()[0];

            // Join both parts with a slash when both are present.
            if (!methodUrlPrefix.isEmpty() && !requestMappingPrefix.isEmpty() && !requestMappingPrefix.startsWith("/")) {
                requestMappingPrefix = "/" + requestMappingPrefix;
            }
            methodUrlPrefix += requestMappingPrefix;
        }

        return methodUrlPrefix;
    }

    static void registerMethodDefinition(List<ApiMethodDefinition> methodList, ClientXmlApiMethod methodDef, String methodUrlPrefix) {
        // No separator is added here, so the method url needs its own leading slash. For example,
        // "/api" + "list" gives "/apilist". An empty result stays empty.
        String methodUrl = methodUrlPrefix + methodDef.url();
        if (!methodUrl.isEmpty() && !methodUrl.startsWith("/")) {
            methodUrl = "/" + methodUrl;
        }
        ApiMethodDefinition apiMethodDef = new ApiMethodDefinition(methodDef.value(), methodUrl, methodDef.useSsl(), methodDef.clients());
        LOGGER.info("[" + apiMethodDef.getUrl() + "] is known as Client XML method [" + apiMethodDef.getName() + "] ");
        methodList.add(apiMethodDef);
    }

    public static List<ClientXmlApiMethod> collectMethodAnnotations(Class<?> clazz) {
        List<ClientXmlApiMethod> methodDefList = new ArrayList<ClientXmlApiMethod>();
        // Inherited methods are not included; only those declared on this class are scanned.
        Method[] methods = clazz.getDeclaredMethods();

        for (Method method : methods) {
            ClientXmlApiMethod annotation = method.getAnnotation(ClientXmlApiMethod.class);
            if (annotation != null) {
                methodDefList.add(annotation);
            }
        }

        return methodDefList;
    }

    /**
     * Gets the list of classes that have been registered for client XML API methods
     *
     * @return implementation class list
     */
    public static List<Class<?>> getImplementationClasses() {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        String[] packages = new String[] { "com.elverel.api.clientxml" };

        for (String basePackage : packages) {
            LOGGER.info("Scanning: "+ basePackage + "...");

            // false turns off the default component filters, so only classes annotated with
            // ClientXmlApiMethodCollection are found. Subpackages are scanned too.
            ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
            scanner.addIncludeFilter(new AnnotationTypeFilter(ClientXmlApiMethodCollection.class));

            for (BeanDefinition candidate : scanner.findCandidateComponents(basePackage)) {
                // Throws IllegalArgumentException if the class cannot be loaded.
                Class<?> cls = ClassUtils.resolveClassName(candidate.getBeanClassName(), ClassUtils.getDefaultClassLoader());
                classes.add(cls);
                LOGGER.info("Found class " + cls.getName());
            }
        }
        return classes;
    }

}
