/*
 * Answers an authenticated request that an authorization rule refuses with a 403 JSON ApiResponse
 * written by ApiResponseWriter.
 */
package com.gateway.interceptors;

import org.springframework.http.HttpStatus;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.server.authorization.ServerAccessDeniedHandler;
import org.springframework.stereotype.Component;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

@Component
public class CustomAccessDeniedHandler implements ServerAccessDeniedHandler {
    @Override
    public Mono<Void> handle(ServerWebExchange exchange, AccessDeniedException denied) {
        // The message is fixed, so the reason inside the AccessDeniedException never reaches the
        // client.
        return ApiResponseWriter.write(exchange, HttpStatus.FORBIDDEN, "Acceso denegado, no tiene permisos para este recurso.");
    }
}
