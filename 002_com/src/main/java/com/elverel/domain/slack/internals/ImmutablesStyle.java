/*
 * Annotation that sets one Immutables style. An abstract type named with a Defn suffix generates a
 * public immutable class without the suffix, with get/is accessors, with-prefixed copy methods,
 * and all-attribute of(...) factories.
 */
package com.elverel.domain.slack.internals;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

import org.immutables.value.Value;

@Target({ElementType.TYPE})
@Value.Style(
    typeAbstract = "*Defn",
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
    allParameters = true
)
public @interface ImmutablesStyle {}
