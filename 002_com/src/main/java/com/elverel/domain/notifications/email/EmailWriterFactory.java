/*
 * Spring component that hands out a new EmailWriter for each writeEmail call, so recipients from
 * one email never carry into another, and delegates addresses to EmailWriter's static factories.
 */
package com.elverel.domain.notifications.email;

import org.springframework.stereotype.Component;

/**
 * Makes EmailWriters and their addresses.
 */
@Component
public class EmailWriterFactory implements IEmailWriterFactory {

    @Override
    public IEmailWriter writeEmail() {
        return new EmailWriter();
    }

    @Override
    public IEmailAddress newAddress(String address) {
        return EmailWriter.newAddress(address);
    }

    @Override
    public IEmailAddress newAddress(String address, String personal) {
        return EmailWriter.newAddress(address, personal);
    }
}
