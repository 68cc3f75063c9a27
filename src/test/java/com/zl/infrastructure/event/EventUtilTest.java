/*
 * Shows that EventUtil.broadcast calls every handler registered for a name, in registration order
 * and with the arguments passed, and carries on past a handler that throws. It also shows that
 * unregister removes one handler and leaves the others registered.
 */
package com.zl.infrastructure.event;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventUtilTest {

    @Test
    public void broadcastReachesEachRegisteredHandlerEvenAfterOneFails() {
        List<String> calls = new ArrayList<>();
        IAction failing = obj -> {
            throw new IllegalStateException("handler failed");
        };
        IAction first = obj -> calls.add("first " + Arrays.toString(obj));
        IAction second = obj -> calls.add("second " + Arrays.toString(obj));
        EventUtil.register("Event", failing);
        EventUtil.register("Event", first);
        EventUtil.register("Event", second);

        // The failing handler is registered first, so the entries from first and second prove that
        // its exception stops neither of the later handlers.
        EventUtil.broadcast("Event", "word", 3);
        EventUtil.unregister("Event", first);
        EventUtil.broadcast("Event", "again");
        EventUtil.unregister("Event", failing);
        EventUtil.unregister("Event", second);
        // With all three handlers unregistered, this broadcast reaches none of them and adds no
        // entry.
        EventUtil.broadcast("Event");

        assertEquals(Arrays.asList("first [word, 3]", "second [word, 3]", "second [again]"), calls);
    }
}
