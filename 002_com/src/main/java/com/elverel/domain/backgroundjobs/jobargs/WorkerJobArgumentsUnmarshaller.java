package com.elverel.domain.backgroundjobs.jobargs;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * A one-pass cursor: every read uses up one position, whether or not the value is null.
 */
public class WorkerJobArgumentsUnmarshaller implements Iterator<Object>
{

    private final ListIterator<Object> m_argsIterator;

    /**
     * Construct an iterator over the given job arguments.
     * @param jobArguments to unmarshall
     */
    public WorkerJobArgumentsUnmarshaller(List<Object> jobArguments)
    {
        Objects.requireNonNull(jobArguments);

        m_argsIterator = jobArguments.listIterator();
    }

    /**
     * This method implements the interface of {@link Iterator}'s next method.
     * Calling next is supported only if hasNext() tests as true before
     * calling next(), else it will throw a NoSuchElementException.
     *
     * It is recommended to use the alternative methods provided by this class
     * for reading mandatory and optional arguments since it provides null checks
     * for mandatory and tells at which argument position the Exception is happening.
     *
     * @return the Object representing the next argument in the series of arguments
     * @throws NoSuchElementException if there is no next argument
     */
    public Object next()
    {
        // Unlike nextMandatoryArgument, this returns null elements without complaint.
        return m_argsIterator.next();
    }

    /**
     * This method implements the interface of {@link Iterator}'s
     * hasNext() method.
     *
     * @return true if there are more arguments to iterate through, else it returns false.
     */
    public boolean hasNext()
    {
        return m_argsIterator.hasNext();
    }

    /**
     * Method to get an optional argument, cast without checking to the
     * specified type. If an argument is available, it will be returned.
     * Otherwise, null will be returned.
     *
     * @return the next argument, otherwise null if there is no next argument.
     */
    public <T> T nextOptionalArgument(final Class<T> clazz)
    {
        // The cast is erased and does not check against clazz. A wrong type only fails later, as a
        // ClassCastException where the caller uses the result.
        @SuppressWarnings("unchecked")
        final T obj = (T) this.nextOptionalArgument();
        return obj;
    }

    /**
     * This method allow us to directly cast the argument
     * that is pulled from the list to the expectedType.
     * It will throw an exception if the next available
     * argument is null. A NoSuchElementException will be
     * thrown if hasNext() is false.
     * @param expectedType class object of expected type
     * @return the next available argument.
     * @throws NoSuchElementException if there is no next argument
     * @throws NullPointerException if the next argument is null
     */
    public <T> T nextMandatoryArgument(final Class<T> expectedType)
            throws NoSuchElementException, NullPointerException
    {
        // expectedType only drives type inference. No instanceof check is made against it.
        @SuppressWarnings("unchecked")
        final T obj = (T) this.nextMandatoryArgument();
        return obj;
    }

    /**
     * Method to get an optional object argument. The return type will not
     * be strongly typed. If the iterator has an argument available, it
     * will be returned. Otherwise, null will be returned.
     *
     * @return the next argument, otherwise null if there is no next argument.
     */
    public Object nextOptionalArgument()
    {
        // Returns null both past the end and for a stored null, so callers cannot tell the two
        // apart.
        if (m_argsIterator.hasNext())
        {
            return m_argsIterator.next();
        }
        else
        {
            return null;
        }
    }

    /**
     * Method to get a mandatory object argument. The return type will not
     * be strongly typed. If the iterator has an argument available, and it is
     * not null, it will be returned. A NoSuchElementException will be thrown
     * if hasNext() is false, and a NullPointerException will be thrown if the
     * next object is null.
     *
     * @return the next available argument.
     * @throws NoSuchElementException if there is no next argument
     * @throws NullPointerException if the next argument is null
     */
    public Object nextMandatoryArgument() throws NoSuchElementException, NullPointerException
    {
        // Throws NoSuchElementException when the list is used up, before the null check runs.
        final Object obj = m_argsIterator.next();

        if (obj == null)
        {
            // report proper position (0 based)
            int currentPosition = m_argsIterator.nextIndex()-1;
            // After next(), nextIndex() is one past the element just read. Example: a null third
            // element gives nextIndex() 3, reported as position 2.
            throw new NullPointerException("Mandatory argument at position " + currentPosition + " is null");
        }

        return obj;
    }
}
