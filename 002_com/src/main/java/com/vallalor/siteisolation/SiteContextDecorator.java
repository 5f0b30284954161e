package com.vallalor.siteisolation;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Carries the site isolation state of the thread that hands work off to the thread that runs it:
 * the wrapped task runs in the state that was current when it was wrapped. Where no state was set,
 * the context of an {@link ISiteContextProvider} is used.
 */
@Component
public class SiteContextDecorator {

    private List<ISiteContextProvider> m_providers = Collections.emptyList();

    public SiteContextDecorator() {
    }

    @Autowired(required = false)
    public void setSiteContextProviders(List<ISiteContextProvider> providers) {
        m_providers = providers == null ? Collections.emptyList() : providers;
    }

    public Runnable apply(Runnable runnable) {
        final SiteContextHolder.State captured = capture();
        return () -> {
            SiteContextHolder.State previous = SiteContextHolder.set(captured);
            try {
                runnable.run();
            } finally {
                SiteContextHolder.set(previous);
            }
        };
    }

    public <T> Callable<T> wrapCallable(Callable<T> callable) {
        if (callable == null) {
            return null;
        }
        final SiteContextHolder.State captured = capture();
        return () -> {
            SiteContextHolder.State previous = SiteContextHolder.set(captured);
            try {
                return callable.call();
            } finally {
                SiteContextHolder.set(previous);
            }
        };
    }

    private SiteContextHolder.State capture() {
        SiteContextHolder.State current = SiteContextHolder.get();
        if (current != null) {
            return current;
        }
        for (ISiteContextProvider provider : m_providers) {
            Optional<ISiteContext> context = provider.getContext();
            if (context.isPresent()) {
                return SiteContextHolder.singleSite(context.get().getSiteId().orElse(null),
                                                    context.get().getSiteLuid().orElse(null));
            }
        }
        return null;
    }
}
