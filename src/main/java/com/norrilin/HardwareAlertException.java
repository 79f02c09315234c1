/*
 * The module reported a hardware fault, such as high reflected power or a failed flash write.
 */
package com.norrilin;

public class HardwareAlertException extends OpFailedException {
    public HardwareAlertException(ERROR err, int code) {
        super(err, code);
    }
}
