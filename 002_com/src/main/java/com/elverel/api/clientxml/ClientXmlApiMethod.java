package com.elverel.api.clientxml;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This is read reflectively, so retention must stay RUNTIME, and only methods may carry it. The
 * value, url, addedIn and clients members have no defaults and must be given on every use.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ClientXmlApiMethod {

    /**
     * The method name.
     */
    public String value();

    /**
     *  The url path.
     */
    public String url();

    /**
     *  Whether or not SSL is required to call this API.
     */
    public boolean useSsl() default false;

    /**
     *  The version in which the API method was added.
     */
    public ApiVersion addedIn();

    /**
     *  The version in which the API method was removed.
     */
    public ApiVersion droppedIn() default ApiVersion.undefined;

    /**
     * The clients that can invoke this method.
     */
    public ClientType[] clients();

    /**
     * The feature flag associated with this method; empty for none.
     */
    public String featureFlag() default "";
}
