/*
 * Base of every error the library raises: an ERROR category and an info text that GetInfo returns.
 */
package com.norrilin;

public class ReaderException extends Exception {
    /**
     * Error categories; the spelling of the names is the library's own.
     */
    public enum ERROR {
        PARAMS_EORROR,
        COMMUNICATION_DATA_EORROR,
        PORT_OP_EORROR,
        OPFAILED_EORROR,
        TAG_EORROR,
        HARDWAREALERT_EORROR,
        SERIOUS_EORROR,
        UNDEFINE_EORROR
    }

    ERROR error;
    String info;

    public ReaderException(String info) {
        this(ERROR.UNDEFINE_EORROR, info);
    }

    public ReaderException(ERROR err, String info) {
        super(err + ": " + info);
        this.error = err;
        this.info = info;
    }

    public ERROR GetError() {
        return error;
    }

    public String GetInfo() {
        return info;
    }
}
