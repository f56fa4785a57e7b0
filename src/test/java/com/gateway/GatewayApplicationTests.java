/*
 * Boots the full context with a mocked JWT decoder and calls it through WebTestClient. The tests
 * check which paths need a token, the 401 and 403 JSON bodies, the authorities taken from scopes
 * and realm roles, and the statuses that handler exceptions map to. Routes adds test-only
 * endpoints and a denying filter, tokens() stubs the decoder before each test, and each request
 * goes through get.
 */
package com.gateway;

import static org.mockito.Mockito.when;

import java.util.List;
import java.util.Map;

import com.gateway.exceptions.CustomException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.reactive.AutoConfigureWebTestClient;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.http.HttpStatus;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.jwt.BadJwtException;
import org.springframework.security.oauth2.jwt.Jwt;
import org.springframework.security.oauth2.jwt.ReactiveJwtDecoder;
import org.springframework.test.context.bean.override.mockito.MockitoBean;
import org.springframework.test.web.reactive.server.WebTestClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.WebFilter;

import reactor.core.publisher.Mono;

@SpringBootTest
@AutoConfigureWebTestClient
class GatewayApplicationTests {
    @Autowired
    WebTestClient client;

    /**
     * The mock replaces signature checks, so each bearer value is just a key to a canned Jwt.
     */
    @MockitoBean
    ReactiveJwtDecoder jwtDecoder;

    @TestConfiguration
    @RestController
    static class Routes {
        @GetMapping("/test/me")
        Object me(Authentication authentication) {
            return authentication.getAuthorities();
        }

        @GetMapping("/test/custom")
        String custom() {
            throw new CustomException(HttpStatus.CONFLICT, "Registro duplicado");
        }

        @GetMapping("/test/error")
        String error() {
            throw new IllegalStateException();
        }

        @Bean // una regla que niega a un usuario autenticado
        WebFilter denied() {
            // Other paths continue down the chain; this error must reach the access-denied
            // handler.
            return (exchange, chain) -> exchange.getRequest().getPath().value().equals("/test/denied")
                    ? Mono.error(new AccessDeniedException("denegado")) : chain.filter(exchange);
        }
    }

    @BeforeEach
    void tokens() {
        Jwt.Builder jwt = Jwt.withTokenValue("t").header("alg", "RS256").claim("scope", "read");
        when(jwtDecoder.decode("plain")).thenReturn(Mono.just(jwt.build()));
        // realm_access goes onto the same builder after plain was built, so only good carries the
        // admin role.
        when(jwtDecoder.decode("good")).thenReturn(Mono.just(jwt.claim("realm_access", Map.of("roles", List.of("admin"))).build()));
        // The test expects this error signal to end in the entry point's 401.
        when(jwtDecoder.decode("bad")).thenReturn(Mono.error(new BadJwtException("firma")));
    }

    WebTestClient.BodyContentSpec get(String path, String token, int status) {
        // A null token sends no Authorization header; the status is asserted before any jsonPath
        // check.
        return client.get().uri(path).headers(h -> { if (token != null) h.setBearerAuth(token); })
                .exchange().expectStatus().isEqualTo(status).expectBody();
    }

    /**
     * The webhook expecting 500 rather than 401 shows that it gets past security without a token.
     */
    @Test
    void publicPathsPassWithoutToken() {
        get("/actuator/health", null, 200).jsonPath("$.status").isEqualTo("UP");
        get("/actuator/info", null, 200);
        get("/whatsapp/webhook", null, 500);
    }

    /**
     * Only the missing token is checked for the JSON body; the rejected one is checked by status
     * alone.
     */
    @Test
    void missingOrBadTokenGets401() {
        get("/orders/7", null, 401).jsonPath("$.status").isEqualTo(401).jsonPath("$.message").isNotEmpty();
        get("/orders/7", "bad", 401);
    }

    /**
     * The expected lists keep order: scope authorities come before realm roles.
     */
    @Test
    void goodTokenCarriesScopesAndRealmRoles() {
        get("/test/me", "good", 200).jsonPath("$[*].authority").isEqualTo(List.of("SCOPE_read", "ROLE_admin"));
        get("/test/me", "plain", 200).jsonPath("$[*].authority").isEqualTo(List.of("SCOPE_read"));
    }

    /**
     * The token is valid, so the denial reaches the access-denied handler, not the entry point.
     */
    @Test
    void deniedUserGets403() {
        get("/test/denied", "good", 403).jsonPath("$.status").isEqualTo(403);
    }

    /**
     * CustomException keeps its 409 status and message, while IllegalStateException must become a
     * 500 envelope.
     */
    @Test
    void handlerErrorsBecomeApiResponses() {
        get("/test/custom", "good", 409).jsonPath("$.message").isEqualTo("Registro duplicado");
        get("/test/error", "good", 500).jsonPath("$.status").isEqualTo(500);
    }
}
