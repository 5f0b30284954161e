/*
 * Condenses a throwable and each of its causes into small serializable signatures. Each signature
 * keeps the exception class, the message, the frame where the exception was thrown, and the first
 * and last stack frames whose class starts with the prefix constant. toErrorSignatures walks the
 * cause chain and uses toFrame to turn each chosen StackTraceElement into a Frame. Frame holds one
 * stack element under the JSON names "class", "method", "file" and "line".
 */
package com.elverel.frameworks.monitoringshim.logv1;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

@SuppressWarnings("WeakerAccess")
public class ErrorSignature
{
    /**
     * This is a plain startsWith test, so "com.elverel.x.Y" matches as well as
     * "com.vallalor.x.Y".
     */
    private static String TABLEAU_CODE_PREFIX = "com.vallalor";

    @JsonProperty("exClass")
    private String exceptionClassName;

    @JsonProperty("msg")
    private String message;

    /**
     * Taken from index 0 of the stack trace; it stays null when the trace is empty.
     */
    private Frame throwerFrame;

    private Frame innermostTabFrame;

    private Frame outermostTabFrame;

    /**
     * StackTraceElement gives a null file name or a negative line number when that detail is
     * unavailable, and both are copied unchanged.
     */
    static Frame toFrame(StackTraceElement element)
    {
        return new Frame(element.getClassName(), element.getMethodName(), element.getFileName(), element.getLineNumber());
    }

    public static List<ErrorSignature> toErrorSignatures(Throwable throwable)
    {
        // RecordExceptionLog checks for null before it calls this method, so only direct callers
        // can reach this exception.
        if (throwable == null) {
            throw new IllegalArgumentException("throwable cannot be null");
        }

        List<ErrorSignature> stacks = new ArrayList<>();

        Throwable current = throwable;

        // A do-while, so the given throwable always yields at least one signature, even with no
        // cause.
        do {
            StackTraceElement[] stackTraceElements = current.getStackTrace();

            Frame throwerFrame = null;
            if (stackTraceElements.length >= 1) {
                throwerFrame = toFrame(stackTraceElements[0]);
            }

            // The filter keeps stack order, where index 0 is the innermost call (the throw site)
            // and the last element is the outermost caller.
            Stream<StackTraceElement> tableauStackTraceElements = Arrays.stream(stackTraceElements).filter(frame -> frame.getClassName().startsWith(TABLEAU_CODE_PREFIX));

            StackTraceElement outermostTabFrameElement = null;
            StackTraceElement innermostTabFrameElement = null;

            // In a single pass, the first match becomes innermost and every match overwrites
            // outermost. With matches at indices 2, 5 and 9, innermost is 2 and outermost is 9.
            // With one match, both name the same element. With none, both stay null.
            for (Iterator it = tableauStackTraceElements.iterator(); it.hasNext(); ) {
                StackTraceElement currentElement = (StackTraceElement) it.next();
                if (innermostTabFrameElement == null) {
                    innermostTabFrameElement = currentElement;
                }
                outermostTabFrameElement = currentElement;
            }

            Frame outermostTabFrame = null;
            if (outermostTabFrameElement != null) {
                outermostTabFrame = toFrame(outermostTabFrameElement);
            }

            Frame innermostTabFrame = null;
            if (innermostTabFrameElement != null) {
                innermostTabFrame = toFrame(innermostTabFrameElement);
            }

            // The constructor takes outermost before innermost, so the argument order here must
            // follow its parameter order.
            ErrorSignature errorSignature = new ErrorSignature(current.getClass().getName(), current.getMessage(), throwerFrame, outermostTabFrame, innermostTabFrame);

            stacks.add(errorSignature);

            // A throwable that reports itself as its own cause ends the walk here instead of being
            // added again.
            if (current == current.getCause()) {
                break;
            }
            current = current.getCause();
        } while (current != null);

        return stacks;
    }

    ErrorSignature(String exceptionClassName, String message, Frame throwerFrame, Frame outermostTabFrame, Frame innermostTabFrame)
    {
        this.exceptionClassName = exceptionClassName;
        this.message = message;
        this.throwerFrame = throwerFrame;
        this.outermostTabFrame = outermostTabFrame;
        this.innermostTabFrame = innermostTabFrame;
    }

    public String getExceptionClassName()
    {
        return exceptionClassName;
    }

    public String getMessage()
    {
        return message;
    }

    public Frame getThrowerFrame()
    {
        return throwerFrame;
    }

    public Frame getOutermostTabFrame()
    {
        return outermostTabFrame;
    }

    public Frame getInnermostTabFrame()
    {
        return innermostTabFrame;
    }

    private ErrorSignature()
    {

    }

    public static class Frame
    {
        @JsonProperty("class")
        private String className;

        @JsonProperty("method")
        private String methodName;

        @JsonProperty("file")
        private String sourceFile;

        @JsonProperty("line")
        private int sourceLine;

        Frame(String className, String methodName, String sourceFile, int sourceLine)
        {
            this.className = className;
            this.methodName = methodName;
            this.sourceFile = sourceFile;
            this.sourceLine = sourceLine;
        }

        public String getClassName()
        {
            return className;
        }

        public String getMethodName()
        {
            return methodName;
        }

        public String getSourceFile()
        {
            return sourceFile;
        }

        public int getSourceLine()
        {
            return sourceLine;
        }

        @Override
        public String toString()
        {
            // Gives text such as "a.B.run(B.java:42)", the same shape as a printed stack trace
            // line.
            return String.format("%s.%s(%s:%s)", className, methodName, sourceFile, sourceLine);
        }

        private Frame()
        {

        }
    }
}
