package com.elverel.tabsvc;

import com.elverel.service.StartupHelpers;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The node's service manager as its run configuration starts it: the service environment of
 * -Dservice_dir, registered as "serviceEnvironment", then TabSvcSpringConfig, which serves
 * TabSvcService (Thrift) on the transport that TabServiceManager names, until the JVM is stopped.
 */
public final class TabSvcMain {

    private TabSvcMain() {
    }

    public static void main(String[] args) {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.getBeanFactory().registerSingleton("serviceEnvironment", StartupHelpers.inferServiceEnvironment());
        context.register(TabSvcSpringConfig.class);
        context.registerShutdownHook();
        context.refresh();
    }
}
