/*
 * IOException subtype built from a message or a wrapped cause.
 */
package analytics3;

import java.io.IOException;

public class ReaperException  extends IOException {
    public ReaperException(String message){
        super(message);
    }
    public ReaperException(Throwable cause) {
        super(cause);
    }
}
