package com.zalvovan;

/**
 * Outcome of an SDK call. A code is (domain << 16) | number; 0 is success, e.g. 65538 is domain 1
 * number 2 (a server error whose own code is the detail code).
 */
public class Result {
    private final int code;
    private final int detailCode;
    private final String message;

    public Result(int code, String message) {
        this(code, 0, message);
    }

    public Result(int code, int detailCode, String message) {
        this.code = code;
        this.detailCode = detailCode;
        this.message = message;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getDomain() {
        return code >> 16;
    }

    public int getCode() {
        return code;
    }

    public int getDetailCode() {
        return detailCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Result{domain=" + getDomain() + ", code=" + code + ", detailCode=" + detailCode
                + ", message=" + message + "}";
    }
}
