/*
 * Sets the status and the JSON content type on the response, then serializes an error ApiResponse
 * as the body for both security handlers.
 */
package com.gateway.interceptors;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.gateway.utils.ApiResponse;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

// Escribe el ApiResponse de error que comparten los manejadores de seguridad
final class ApiResponseWriter {
    /**
     * One shared mapper serves every call, since ObjectMapper is thread-safe once configured.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    static Mono<Void> write(ServerWebExchange exchange, HttpStatus status, String message) {
        ServerHttpResponse response = exchange.getResponse();
        response.setStatusCode(status);
        response.getHeaders().setContentType(MediaType.APPLICATION_JSON);
        // fromCallable delays serialization until subscription and turns a Jackson failure into an
        // error signal; a 401 gives {"status":401,"message":...,"data":null}.
        return Mono.fromCallable(() -> OBJECT_MAPPER.writeValueAsBytes(ApiResponse.error(status.value(), message)))
                .flatMap(body -> response.writeWith(Mono.just(response.bufferFactory().wrap(body))));
    }
}
