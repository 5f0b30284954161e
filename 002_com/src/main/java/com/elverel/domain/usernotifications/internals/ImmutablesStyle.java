package com.elverel.domain.usernotifications.internals;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

import org.immutables.value.Value;

/**
 * A meta-annotation that causes generated classes from the {@code *Defn} base classes
 * follow a consistent style.
 */
@Value.Style(
        typeAbstract = {"*Defn"},
        typeImmutable = "*",
        get = {"is*", "get*"},
        init = "with*",
        depluralize = true,
        visibility = Value.Style.ImplementationVisibility.PUBLIC,
        deepImmutablesDetection = true,
        attributeBuilderDetection = true,
        optionalAcceptNullable = true,
        jdkOnly = true,
        redactedMask = "********",
        allParameters = true)
@Target(ElementType.TYPE)
public @interface ImmutablesStyle {
}
