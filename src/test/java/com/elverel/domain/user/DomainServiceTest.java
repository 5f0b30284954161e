/*
 * Sets up DomainService over a proxied EntityManager, set into its private field by reflection,
 * whose queries find no existing domain and whose getSingleResult returns 4. A family name in the
 * wrong case must throw, and the exact name must create and persist a single domain that takes the
 * id 5, one above that result.
 */
package com.elverel.domain.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elverel.domain.user.entity.Domain;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

import org.junit.jupiter.api.Test;

/** The rule a new domain rests on: its family is a case-sensitive IDomain.Family identifier; it takes the next id. */
class DomainServiceTest {

    @Test
    void aNewDomainTakesAKnownFamilyAndTheNextId() throws Exception {
        List<Object> persisted = new ArrayList<>();
        // Any other query method returns the proxy itself, so chained calls such as setParameter
        // keep returning the same query.
        TypedQuery<?> query = (TypedQuery<?>) Proxy.newProxyInstance(TypedQuery.class.getClassLoader(),
            new Class<?>[] {TypedQuery.class}, (self, method, args) -> "getResultList".equals(method.getName())
                ? Collections.emptyList() : "getSingleResult".equals(method.getName()) ? 4 : self);
        EntityManager entityManager = (EntityManager) Proxy.newProxyInstance(EntityManager.class.getClassLoader(),
            new Class<?>[] {EntityManager.class}, (self, method, args) -> {
                if ("persist".equals(method.getName())) {
                    persisted.add(args[0]);
                }
                // Only createQuery gets an answer; persist is recorded and every other call
                // returns null.
                return "createQuery".equals(method.getName()) ? query : null;
            });
        DomainService service = new DomainService();
        Field field = DomainService.class.getDeclaredField("m_entityManager");
        field.setAccessible(true);
        field.set(service, entityManager);

        // activedirectory differs from ActiveDirectory in case only, and the family match is
        // case-sensitive, so this throws, and it persists nothing, as the count of 1 below shows.
        assertThrows(IllegalArgumentException.class, () -> service.ensureDomainExists("corp.example", "CORP", "activedirectory"));
        IDomain domain = service.ensureDomainExists("corp.example", "CORP", "ActiveDirectory");
        assertEquals(5, domain.getId());
        assertEquals(IDomain.Family.ACTIVE_DIRECTORY, domain.getFamily());
        assertEquals(1, persisted.size());
        // The short name reaches the persisted entity unchanged.
        assertEquals("CORP", ((Domain) persisted.get(0)).getShortName());
    }
}
