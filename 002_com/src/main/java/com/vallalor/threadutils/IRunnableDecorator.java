package com.vallalor.threadutils;

import java.util.function.UnaryOperator;

/**
 * Wraps a task handed to another thread, for example to carry the submitting thread's context
 * over to it.
 */
public interface IRunnableDecorator extends UnaryOperator<Runnable> {
}
