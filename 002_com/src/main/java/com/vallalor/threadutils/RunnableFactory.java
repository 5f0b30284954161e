package com.vallalor.threadutils;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Wraps tasks with the application's {@link IRunnableDecorator} beans, in their order: the first
 * decorator is the outermost, so it runs first around the task.
 */
@Component
public class RunnableFactory implements IRunnableFactory {
    private final List<IRunnableDecorator> m_decorators;

    @Autowired(required = false)
    public RunnableFactory(List<IRunnableDecorator> decorators) {
        m_decorators = decorators == null ? List.of() : List.copyOf(decorators);
    }

    public RunnableFactory() {
        this(List.of());
    }

    @Override
    public Runnable wrapWithDecorators(Runnable runnable) {
        Runnable wrapped = runnable;
        for (int i = m_decorators.size() - 1; i >= 0; i--) {
            wrapped = m_decorators.get(i).apply(wrapped);
        }
        return wrapped;
    }
}
