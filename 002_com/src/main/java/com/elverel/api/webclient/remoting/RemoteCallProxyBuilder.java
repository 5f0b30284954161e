/*
 * Turns the public methods of beans that carry @RemotedMethod into a map from method name to
 * IRemoteCallProxy. collectMethods(Collection) scans each bean and drops methods whose feature
 * flag is not on. For each kept method it builds parameter providers from the parameter types and
 * annotations, interceptors from every configured factory, a response ObjectWriter from the return
 * type and registry info, then wraps them in a SimpleRemoteCallProxy. The method map and a value
 * reader cache keyed by Type are instance state filled during the scan. One builder therefore
 * collects methods across all beans it is given and rejects any repeated method name.
 */
package com.elverel.api.webclient.remoting;

import com.fasterxml.jackson.databind.ObjectWriter;
import com.google.common.collect.Maps;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.util.ApiRegistryResolver;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.RemoteIPChain;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteCallProxyBuilder {

    private static final Logger LOGGER = LoggerFactory.getLogger(RemoteCallProxyBuilder.class);

    private final WebClientSerializer m_webClientSerializer;
    /**
     * Shares one IValueReader per payload parameter Type across all scanned methods, so two
     * parameters declared as List<Foo> reuse the same reader.
     */
    private final Map<Type, IValueReader> m_valueReaderCache = Maps.newHashMap();
    /**
     * Keyed by bare method name, not by signature or bean, so a name seen twice stops the scan,
     * whether it is an overload in one bean or the same name in two beans.
     */
    private final Map<String, IRemoteCallProxy> m_methodMap = Maps.newHashMap();
    private final List<ICallInterceptorFactory> m_interceptorFactories;
    private final Map<String, Boolean> m_featureFlags;
    private final ApiRegistryResolver m_apiRegistryResolver;

    public RemoteCallProxyBuilder(List<ICallInterceptorFactory> interceptorFactories,
                                  Map<String, Boolean> featureFlags,
                                  ApiRegistryResolver apiRegistryResolver,
                                  WebClientSerializer webClientSerializer) {
        m_interceptorFactories = interceptorFactories;
        m_webClientSerializer = webClientSerializer;
        m_featureFlags = featureFlags;
        m_apiRegistryResolver = apiRegistryResolver;
    }

    /**
     * Returns the builder's own map, not a copy. A failure for any method aborts the whole call,
     * so the map is only returned after every bean scans cleanly.
     */
    public Map<String, IRemoteCallProxy> collectMethods(Collection<Object> beans) {
        LOGGER.info("Scanning beans for exposed methods...");
        for (Object entry: beans)  {
            scanBeanForExposedMethods(entry);
        }
        LOGGER.info("Scanning beans completed, " + beans.size() + " analyzed");
        LOGGER.info("Method map is ready: " + m_methodMap.size() + " methods exposed");
        return m_methodMap;
    }

    private void scanBeanForExposedMethods(Object bean) {
        if  (bean == null) {
            throw new IllegalArgumentException("Bean should not be null");
        }
        LOGGER.info("Scanning bean " + bean.getClass().getName() + " for exposed methods");

        List<Method> methods = collectMethods(bean.getClass(), m_featureFlags);
        for (Method method: methods) {
            // The map already holds names from beans scanned earlier, so this check also catches
            // the same name exposed by two different beans.
            if (m_methodMap.containsKey(method.getName())) {
                LOGGER.error("Overloaded method found: "+ method.getName());
                throw new UnsupportedOperationException("Call for overloaded method is not supported: " + method.getName());
            }
            LOGGER.info("Exposing method [" + method.getName() + "] mapped onto " + method.toString());
            try {
                IRemoteCallProxy methodCallProxy = prepareRemoteCallProxy(method, bean);
                m_methodMap.put(method.getName(), methodCallProxy);
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException(
                        "Failed to create remote proxy for method [" + method.getName() + "] mapped onto " + method.toString(), e);
            } catch (Exception ex) {
                throw new TableauRuntimeException(
                        "Failed to create remote proxy for method [" + method.getName() + "] mapped onto " + method.toString(),
                        new ServerStatusInfo(new TableauErrorCode(1476997373), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), ex);
            }
        }

        LOGGER.info("Done with bean "+ bean.getClass().getName());

    }

    /**
     * Uses Class.getMethods, so only public methods, inherited ones included, are candidates. A
     * method without a flag is always kept; a flagged one is kept only when the map holds that key
     * with value true. Example: with featureFlag "x" and map {x=false} the method is hidden and
     * logged at info; with an empty map it is hidden and logged as a warning because the key is
     * missing.
     */
    static List<Method> collectMethods(Class<?> clazz, Map<String, Boolean> featureFlags) {
        List<Method> methodDefList = new ArrayList<>();
        Method[] methods = clazz.getMethods();
        for(Method method: methods){
            RemotedMethod remotedMethod = method.getAnnotation(RemotedMethod.class);
            if (null != remotedMethod) {
                String featureFlag = remotedMethod.featureFlag();
                // If the method is marked with a feature flag but it's not set to true,
                // then we don't add it to the method map (it won't be exposed because the flag is not turned on)
                boolean featureFlagSpecified = !featureFlag.isEmpty();
                if(!featureFlagSpecified || (featureFlags.containsKey(featureFlag) && featureFlags.get(featureFlag))) {
                    methodDefList.add(method);
                } else if(featureFlagSpecified) {
                    String message = "Hiding method " + method.toGenericString() + " because feature flag '" + featureFlag;
                    if (featureFlags.containsKey(featureFlag)) {
                        message += "' is disabled in configuration";
                        LOGGER.info(message);
                    } else {
                        message += "' is missing in configuration";
                        LOGGER.warn(message);
                    }
                }
            }
        }
        return methodDefList;
    }

    /**
     * The bean instance is shared by every proxy made from it, while providers, interceptors and
     * the writer are built per method; value readers may be reused from the cache.
     */
    private <T> IRemoteCallProxy prepareRemoteCallProxy(Method  method, Object  impl) {
        IParameterProvider[] providers = createParameterProviders(method);
        ICallInterceptor[] interceptors = createInterceptors(method);
        ObjectWriter objectWriter = prepareObjectWriter(method);
        ApiRegistry registryInfo = m_apiRegistryResolver.resolve(method);

        return new SimpleRemoteCallProxy(impl, method, interceptors, providers, objectWriter, registryInfo);
    }

    private IParameterProvider[] createParameterProviders(Method method){
        Type[] paramTypes = method.getGenericParameterTypes();
        Annotation[][] allParameterAnnotations = method.getParameterAnnotations();

        int len = paramTypes.length;
        IParameterProvider[] providers = new IParameterProvider[len];
        // One provider per declared parameter, at the same index as in the signature, so
        // SimpleRemoteCallProxy can pass the results straight to Method.invoke.
        for(int i = 0; i != len; i++){
            Type type = paramTypes[i];
            Annotation[] parameterAnnotations = allParameterAnnotations[i];
            providers[i] = createParameterProvider(parameterAnnotations, type);
        }
        return providers;
    }

    private ICallInterceptor[] createInterceptors(Method method){
        List<ICallInterceptor> ret = new ArrayList<>();
        for(ICallInterceptorFactory f: m_interceptorFactories){
            // A factory that returns an empty Optional adds nothing. The resulting array keeps
            // factory order, which is the order the interceptors run in.
            f.createInterceptor(method).ifPresent(i -> ret.add(i));
        }
        return ret.toArray(new ICallInterceptor[ret.size()]);
    }

    private ObjectWriter prepareObjectWriter(Method method) {
        Class<?> retClazz = method.getReturnType();
        // A void method gets a null writer, and SuccessResponseTemplate then writes an empty
        // object as the result.
        if(retClazz.equals(void.class)) {
            return null; // SuccessResponseTemplate serializer will handle this properly
        }

        return m_webClientSerializer.writerFor(method.getReturnType());
    }

    /**
     * An unannotated parameter is allowed only for the four context types, matched by exact class
     * identity, so a subtype or an implementation class is rejected. IResponseContext and
     * IRequestContext both receive the whole call context. An annotated parameter must carry
     * PayloadParameter, whatever other annotations it has.
     */
    private IParameterProvider createParameterProvider(Annotation[] paramAnnotations, Type type) {
        if(paramAnnotations.length == 0){
            if(type == IAuthenticatedUser.class) {
                return new AuthenticatedUserParameterProvider();
            } else if(type == IResponseContext.class || type == IRequestContext.class) {
                return new ResponseContextParameterProvider();
            }  else if(type == LocalizationInfo.class) {
                return new LocalizationInfoParameterProvider();
            } else if(type == RemoteIPChain.class) {
                return new RequestTopologyParameterProvider();
            } else {
                throw new IllegalArgumentException("Parameter is not known type " + type.toString() + " and not annotated");
            }
        }
        else if(hasAnnotation(paramAnnotations, PayloadParameter.class)) {
            return createPayloadParameterProvider(type, (PayloadParameter)getParamAnnotation(paramAnnotations, PayloadParameter.class));
        } // TODO add other annotations here as needed
        else {
            throw new IllegalArgumentException("Parameter is not known type " + type.toString() + " and not annotated with known annotation.");
        }
    }

    private IParameterProvider createPayloadParameterProvider(Type type, PayloadParameter paramAnnotation) {
        IValueReader valueReader = getOrCreateValueReader(type);
        return new PayloadParameterProvider(paramAnnotation.value(), paramAnnotation.required(), valueReader);
    }

    /**
     * Builds a reader only on a cache miss; the put also runs on a hit and stores the same
     * instance again.
     */
    private IValueReader getOrCreateValueReader(Type type) {
        IValueReader valueReader = m_valueReaderCache.get(type);
        if(valueReader == null){
            valueReader = createValueReader(type);
        }
        m_valueReaderCache.put(type, valueReader);
        return valueReader;
    }

    /**
     * Only List<X> is accepted as a generic payload type. X is cast to Class, so an element type
     * that is itself generic fails the cast and is reported through the catch-all in
     * scanBeanForExposedMethods. Other types get a plain ValueReader, and both kinds use the
     * serializer's shared ObjectMapper.
     */
    private IValueReader createValueReader(Type type) {
        if(type instanceof ParameterizedType){
            ParameterizedType parameterizedType = (ParameterizedType)type;
            if(parameterizedType.getRawType() != List.class){
                throw new IllegalArgumentException("ParameterizedType must be a List: "+ type.toString());
            }
            if(parameterizedType.getActualTypeArguments().length != 1){
                throw new IllegalArgumentException("ParameterizedType must have exactly one type argument: "+ type.toString());
            }

            return new ListValueReader((Class<?>)(parameterizedType.getActualTypeArguments()[0]), m_webClientSerializer.getObjectMapperThatIsOnlyExposedForLegacyReasonsDontThinkAboutModifyingIt());
        } else {
            return new ValueReader((Class<?>)type, m_webClientSerializer.getObjectMapperThatIsOnlyExposedForLegacyReasonsDontThinkAboutModifyingIt());
        }
    }

    /**
     * Matches by exact annotation type, not by subtype.
     */
    private boolean hasAnnotation(Annotation[] paramAnnotations, Class<?> clazz){
        for(Annotation annotation: paramAnnotations){
            if(annotation.annotationType().equals(clazz)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first match, or null. createParameterProvider calls it only after hasAnnotation
     * has found a match, so the cast there never sees null.
     */
    private Annotation getParamAnnotation(Annotation[] paramAnnotations, Class<?> clazz){
        for(Annotation annotation: paramAnnotations){
            if(annotation.annotationType().equals(clazz)) {
                return annotation;
            }
        }
        return null;
    }
}
