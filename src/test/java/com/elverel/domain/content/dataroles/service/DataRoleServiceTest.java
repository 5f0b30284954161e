/*
 * Calls DataRoleService's private getValues through reflection, using a client factory whose
 * clients answer pages of value concepts by token, and checks that the values of both pages are
 * collected. An empty token gets the first page with next token "2". Any other token gets the last
 * page, whose next token is empty.
 */
package com.elverel.domain.content.dataroles.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.elverel.domain.PagingParamsWithToken;
import com.elverel.domain.content.dataroles.model.ListValueConceptsResponseModel;
import com.elverel.domain.content.dataroles.model.Value;
import com.elverel.domain.content.dataroles.model.ValueConcept;
import com.elverel.domain.content.dataroles.model.ValueConceptFilter;
import com.elverel.domain.user.IAuthenticatedUser;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class DataRoleServiceTest {

    /**
     * A value concept carrying the given string as its first value and inside its Value, with "fc"
     * in the same place the filter below names.
     */
    static ValueConcept concept(String value) {
        return new ValueConcept(value, "fc", null, null, null, new Value(value));
    }

    @Test
    void theValuesOfAFieldConceptEndWithItsLastPage() throws Exception {
        ProxyClientFactory clients = new ProxyClientFactory(null, new Properties()) {
            @Override
            public <T> T createClient(Class<T> type) {
                // The second argument of each call is read as the paging params. Traced: the first
                // call, with token "", gets [a] and "2". The second, with "2", gets [b] and "".
                // After that getValues stops, leaving two values.
                return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) ->
                    "".equals(((PagingParamsWithToken) args[1]).getToken())
                        ? new ListValueConceptsResponseModel(List.of(concept("a")), "2")
                        : new ListValueConceptsResponseModel(List.of(concept("b")), "")));
            }
        };
        // The user proxy answers 1 for any int-returning method and "u" for every other method.
        IAuthenticatedUser user = (IAuthenticatedUser) Proxy.newProxyInstance(IAuthenticatedUser.class.getClassLoader(),
            new Class<?>[] {IAuthenticatedUser.class}, (self, method, args) -> method.getReturnType() == int.class ? 1 : "u");
        // The same factory goes to the service and to DataRoleHelpers, so whichever of them builds
        // the client gets the paging stub. Every other dependency is null and not reached on this
        // path.
        DataRoleService service = new DataRoleService(null, null, null, null, null, null, null, null, null, null, clients, null,
            new DataRoleHelpers(null, null, null, null, null, null, null, clients, null, null, null), null, null, null, null);
        // getValues is private, so it is looked up by its parameter types and made accessible
        // before the call.
        Method getValues = DataRoleService.class.getDeclaredMethod("getValues", IAuthenticatedUser.class, ValueConceptFilter.class);
        getValues.setAccessible(true);

        List<?> values = (List<?>) getValues.invoke(service, user, new ValueConceptFilter("fc"));

        assertEquals(2, values.size());
    }
}
