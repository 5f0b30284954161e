package com.elverel.domain.credentials.grpc;

import com.google.protobuf.NullValue;
import com.google.protobuf.Timestamp;
import com.vallalor.credentials.v1.CredentialsServiceProtobuf;
import com.elverel.domain.credentials.CredentialTarget;
import com.elverel.domain.credentials.ICredentialTarget;
import com.elverel.domain.credentials.IPrincipal;

import java.time.Instant;
import java.util.Date;

public class CredentialsServiceProtoConverter
{
    /**
     * Date holds milliseconds, so sub-millisecond nanos are dropped: 1 second and 1,500,000 nanos
     * give 1001 ms.
     */
    public static Date convertProtoTimestampToDate(Timestamp protoTimestamp)
    {
        return Date.from(Instant.ofEpochSecond(protoTimestamp.getSeconds(), protoTimestamp.getNanos()));
    }

    public static CredentialTarget protobufCredentialTargetToCredentialTarget(CredentialsServiceProtobuf.CredentialTarget protoTarget)
    {
        CredentialTarget.CredentialTargetBuilder builder = new CredentialTarget.CredentialTargetBuilder()
            .setTargetAuth(protoTarget.getTargetAuth())
            .setTargetClass(protoTarget.getTargetClass())
            .setTargetEndpoint(protoTarget.getTargetEndpoint());

        // NOTE: Proto has no concept of 'null' value but as a workaround, Google proto has custom type named NullValue.
        // We will pass the string "NULL_VALUE" in the grpc payload, if that string is present ==> actual value == null.
        String username = protoTarget.getTargetUsername();
        // The sentinel is the text "NULL_VALUE". A real username with exactly that text is not set
        // on the builder, so it cannot round-trip.
        if (!username.equals(NullValue.NULL_VALUE.toString()))
        {
            builder.setTargetUsername(username);
        }
        return builder.build();
    }

    /**
     * Only the username gets the null sentinel. A null auth, class or endpoint makes the protobuf
     * setter throw NullPointerException.
     */
    public static CredentialsServiceProtobuf.CredentialTarget credentialTargetToProtobufCredentialTarget(ICredentialTarget credentialTarget)
    {
        String username = credentialTarget.getTargetUsername(); // could be null
        if (username == null)
        {
            // Proto has no concept of 'null' value, but as a workaround, Google proto has custom type named NullValue.
            username = NullValue.NULL_VALUE.toString();
        }

        return CredentialsServiceProtobuf.CredentialTarget.newBuilder()
                .setTargetAuth(credentialTarget.getTargetAuth())
                .setTargetClass(credentialTarget.getTargetClass())
                .setTargetEndpoint(credentialTarget.getTargetEndpoint())
                .setTargetUsername(username)
                .build();
    }

    public static IPrincipal.PrincipalType protobufPrincipalTypeToPrincipalType(CredentialsServiceProtobuf.Principal.PrincipalType protoPrincipalType)
    {
        switch (protoPrincipalType)
        {
            case SITE:
                return IPrincipal.PrincipalType.SITE;
            case USER:
                return IPrincipal.PrincipalType.USER;
            case PRINCIPAL_TYPE_UNDEFINED:
                return IPrincipal.PrincipalType.PRINCIPAL_TYPE_UNDEFINED;
            // Reached for any protobuf constant without a case here, for example one added to the
            // service's enum later.
            default:
                throw new IllegalArgumentException("Unrecognized principal type.");
        }
    }
}
