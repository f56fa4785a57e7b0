/*
 * Turns a decoded JWT into the reactive authentication token, granting the token's scopes and then
 * one ROLE_ authority for each entry in its realm_access roles claim.
 */
package com.gateway.auth;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.springframework.core.convert.converter.Converter;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.oauth2.jwt.Jwt;
import org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationToken;
import org.springframework.security.oauth2.server.resource.authentication.JwtGrantedAuthoritiesConverter;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

@Component
public class JwtAuthConverter implements Converter<Jwt, Mono<AbstractAuthenticationToken>> {
    private final JwtGrantedAuthoritiesConverter scopesConverter = new JwtGrantedAuthoritiesConverter();

    @Override
    public Mono<AbstractAuthenticationToken> convert(Jwt jwt) {
        // The default converter maps the scope claim to SCOPE_ authorities, so scope "read" gives
        // SCOPE_read; the ArrayList lets roles be appended after the scopes.
        Collection<GrantedAuthority> authorities = new ArrayList<>(scopesConverter.convert(jwt));
        Map<String, Object> realmAccess = jwt.getClaimAsMap("realm_access");
        // A missing realm_access map, or roles that are not a collection, leaves only scopes;
        // roles ["admin"] adds ROLE_admin, built from each element's toString.
        if (realmAccess != null && realmAccess.get("roles") instanceof Collection<?> roles) {
            roles.forEach(role -> authorities.add(new SimpleGrantedAuthority("ROLE_" + role)));
        }
        return Mono.just(new JwtAuthenticationToken(jwt, authorities));
    }
}
