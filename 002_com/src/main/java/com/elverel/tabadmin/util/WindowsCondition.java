package com.elverel.tabadmin.util;

import com.sun.jna.Platform;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * Matches when the program runs on Windows, so a bean gated by it is created only there.
 */
public class WindowsCondition implements Condition {

    @Override
    public boolean matches(final ConditionContext context, final AnnotatedTypeMetadata metadata) {
        return Platform.isWindows();
    }
}
