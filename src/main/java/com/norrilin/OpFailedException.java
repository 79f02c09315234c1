/*
 * An operation the module refused or could not complete; Code keeps the module's status code.
 */
package com.norrilin;

public class OpFailedException extends ReaderException {
    int code;

    public OpFailedException(ERROR err, String info) {
        super(err, info);
    }

    public OpFailedException(ERROR err, int code) {
        this(err, code, "status " + code);
    }

    public OpFailedException(ERROR err, int code, String info) {
        super(err, info);
        this.code = code;
    }

    public int Code() {
        return code;
    }
}
