/*
 * Runs when a request needs authentication and has no token or a rejected one, answering 401 with
 * a JSON ApiResponse.
 */
package com.gateway.interceptors;

import org.springframework.http.HttpStatus;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.server.ServerAuthenticationEntryPoint;
import org.springframework.stereotype.Component;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

@Component
public class CustomAuthenticationEntryPoint implements ServerAuthenticationEntryPoint {
    @Override
    public Mono<Void> commence(ServerWebExchange exchange, AuthenticationException ex) {
        // The text is fixed, so the AuthenticationException's detail is not sent.
        return ApiResponseWriter.write(exchange, HttpStatus.UNAUTHORIZED, "No autorizado, se requiere un token válido.");
    }
}
