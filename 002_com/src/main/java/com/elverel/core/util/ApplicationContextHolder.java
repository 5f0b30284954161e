package com.elverel.core.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Gives objects that Spring does not create (entities, filters) the beans of the application
 * context that holds this component.
 */
@Component
public class ApplicationContextHolder implements ApplicationContextAware
{
    private static volatile ApplicationContext s_applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException
    {
        s_applicationContext = applicationContext;
    }

    /**
     * @throws IllegalStateException when no application context has started yet
     */
    public static <T> T getBean(Class<T> type)
    {
        ApplicationContext context = s_applicationContext;
        if (context == null)
        {
            throw new IllegalStateException("No application context to get a " + type.getName() + " from");
        }
        return context.getBean(type);
    }
}
