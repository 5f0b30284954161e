/*
 * Lets the application start inside an external servlet container by registering Main as its
 * source, giving the same setup as Main.main.
 */
package com.elverel.allegro.app;

import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;

public class AllegroServerServletMain extends SpringBootServletInitializer {
    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
        return application.sources(Main.class);
    }
}
