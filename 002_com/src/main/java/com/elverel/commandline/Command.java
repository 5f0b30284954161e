package com.elverel.commandline;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public method of a command object as a command that a {@link SwitchCommand} can run.
 * The command's name is the method's name; the method takes the remaining arguments as
 * {@code String...}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Command {
    /**
     * One line of help text shown in the usage listing.
     */
    String description() default "";
}
