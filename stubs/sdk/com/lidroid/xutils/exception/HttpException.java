// Replacement for xUtils 2 (com.lidroid.xutils): the failure handed to RequestCallBack.onFailure; the exception
// code is the HTTP status of a refused request, 0 when the request never got an answer (I/O error).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause.getMessage(), cause);
        this.exceptionCode = 0;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
