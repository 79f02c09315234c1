/*
 * Stand-in for an R902 reader module (a device): plays the module's side of r902Command's
 * frames over a TCP connection of the ModuleSimulator. (Skeleton: the frame handling is being
 * written.)
 */
package sim;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class R902Module {
    final List<SimTag> tags;

    public R902Module(List<SimTag> tags) {
        this.tags = tags;
    }

    /** Answers the frames that arrive on one connection until it closes. */
    public void serve(InputStream in, OutputStream out) throws IOException {
        while (in.read() >= 0) {
        }
    }
}
