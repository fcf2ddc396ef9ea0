// Stand-in for HMS push (com.huawei.hms.common): the error its calls throw.
package com.huawei.hms.common;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
