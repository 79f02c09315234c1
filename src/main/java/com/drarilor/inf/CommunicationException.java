/*
 * A failure of the link to the module: opening, reading or writing it, or data that came back
 * malformed.
 */
package com.drarilor.inf;

import com.norrilin.ReaderException;

public class CommunicationException extends ReaderException {
    public CommunicationException(ERROR err, String info) {
        super(err, info);
    }
}
