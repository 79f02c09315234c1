/*
 * Checks under Robolectric that a string saved through one SPconfig is read by a second instance
 * on the same application context, and that a key never saved reads as an empty string, not null.
 */
package com.renbera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SPconfigTest {
    @Test
    public void savedStringIsReadBackByAnotherInstance() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertTrue(new SPconfig(ctx).SaveString("ip", "192.168.1.10"));
        // A new instance is used so the value must come back from storage rather than from the
        // first object.
        SPconfig sp = new SPconfig(ctx);
        assertEquals("192.168.1.10", sp.GetString("ip"));
        assertEquals("", sp.GetString("absent"));
    }
}
