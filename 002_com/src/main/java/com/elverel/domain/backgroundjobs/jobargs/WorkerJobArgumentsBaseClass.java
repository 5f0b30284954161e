package com.elverel.domain.backgroundjobs.jobargs;

import java.util.List;
import java.util.Objects;

/**
 * A Base Class to be derived from when creating new implementations of {@link IWorkerJobArguments}
 */
public abstract class  WorkerJobArgumentsBaseClass implements IWorkerJobArguments
{

    /**
     * writes the arguments of this object to the given marshaller
     */
    protected abstract void marshallArguments(WorkerJobArgumentsMarshaller marshaller);

    /**
     * reads the arguments of this object from the given unmarshaller
     */
    protected abstract void unmarshallArguments(WorkerJobArgumentsUnmarshaller workerJobUnmarshaller);

    /**
     * Returns an object which can be serialized to a String and used as arguments for the
     * given worker job.
     */
    @Override
    final public List<Object> toArguments()
    {
        // A fresh marshaller on every call keeps repeated calls from piling up arguments.
        WorkerJobArgumentsMarshaller marshaller = new WorkerJobArgumentsMarshaller();
        marshallArguments(marshaller);

        return marshaller.toList();
    }

    /**
     * Constructs an object of this class out of a List of Objects which were deserialized from a String.
     *
     * The order should match what is sent out by toArguments.
     */
    @Override
    final public void fromArguments(final List<Object> arguments)
    {
        // A null list is rejected here. An empty list is allowed, and any mandatory read from it
        // then throws NoSuchElementException.
        Objects.requireNonNull(arguments);
        WorkerJobArgumentsUnmarshaller unmarshaller = new WorkerJobArgumentsUnmarshaller(arguments);

        // Subclasses must read values in exactly the order marshallArguments wrote them.
        unmarshallArguments(unmarshaller);
    }
}
