/*
 * Response envelope of status, message and payload, where error leaves data null.
 */
package com.gateway.utils;

public record ApiResponse<T>(int status, String message, T data) {
    public static <T> ApiResponse<T> error(int status, String message) {
        return new ApiResponse<>(status, message, null);
    }
}
