package com.vallalor.threadutils;

/** Wraps tasks with every decorator of the application. */
public interface IRunnableFactory {

    Runnable wrapWithDecorators(Runnable runnable);
}
