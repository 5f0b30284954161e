package com.elverel.domain.publishedconnection;

import com.vallalor.datacomposition.grpc.ControllerExecutor;
import com.vallalor.datacomposition.grpc.validation.RequestValidator;
import com.elverel.domain.publishedconnection.validation.IPublishedConnectionRequestValidator;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A supplier class that provides a single instance of {@link com.vallalor.datacomposition.grpc.ControllerExecutor}
 * for use in running controller methods.
 */
@Component
public class ControllerExecutorSupplier
{
    /**
     * The single executor handed out by get(). It is built once in the constructor and shared by
     * every caller.
     */
    ControllerExecutor m_instance;

    @Autowired
    public ControllerExecutorSupplier(List<IPublishedConnectionRequestValidator<?>> validators,
                                      ServerStatusFactorySupplier serverStatusFactorySupplier,
                                      ServerStatusExceptionTranslator exceptionTranslator)
    {
        // Cast through the raw List type, since the validator list is not directly assignable to List<RequestValidator>.
        List<RequestValidator> castValidators = (List<RequestValidator>) (List) validators;
        // serverStatusFactorySupplier is read only here, so the executor keeps the factory
        // returned at construction time.
        m_instance = new ControllerExecutor(castValidators, serverStatusFactorySupplier.get(), exceptionTranslator);
    }

    /**
     * Returns the same instance on every call.
     */
    public ControllerExecutor get()
    {
        return m_instance;
    }
}
