/*
 * A fault after which the module has to be reset before it can be used again.
 */
package com.norrilin;

public class SeriousException extends ReaderException {
    public SeriousException(ERROR err, String info) {
        super(err, info);
    }
}
