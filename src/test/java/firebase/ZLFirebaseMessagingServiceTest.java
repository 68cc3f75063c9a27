/*
 * Drives the messaging service through its handleIntent entry point under Robolectric. It feeds a
 * new-token intent, a data message and a notification message, in that order. It then checks the
 * three lines logged under the service's tag in the same order.
 */
package firebase;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ZLFirebaseMessagingServiceTest {

    /**
     * Collects the text of every log entry under the service's tag, in logging order, so the test
     * can compare entries by index.
     */
    private List<String> logged() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZLFirebaseMessagingService"))
            messages.add(item.msg);
        return messages;
    }

    /**
     * Builds a receive intent as the service gets it, with a sender and a message id; nothing in
     * it marks a notification.
     */
    private static Intent message(String id) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("from", "sender");
        intent.putExtra("google.message_id", id);
        return intent;
    }

    @Test
    public void tokensAndMessagesAreLogged() {
        ZLFirebaseMessagingService service = Robolectric.buildService(ZLFirebaseMessagingService.class).create().get();
        // FirebaseMessagingService drops a message whose id it has recently seen, so the clock
        // keeps ids new between runs and the data-/note- prefixes keep the two messages apart.
        long id = System.nanoTime();

        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t0k3n"));
        service.handleIntent(message("data-" + id));
        // The gcm.n.e flag marks this message as a notification, so its title and body are
        // expected in the third log line.
        service.handleIntent(message("note-" + id).putExtra("gcm.n.e", "1")
                .putExtra("gcm.n.title", "Hello").putExtra("gcm.n.body", "World"));

        // Entries are read by position, which assumes each intent logs one line, in call order.
        List<String> logged = logged();
        assertEquals("Refreshed token: t0k3n", logged.get(0));
        assertEquals("收到FCM消息, From:sender, MessageId:data-" + id + ", MessageType:null", logged.get(1));
        assertEquals("收到FCM消息, From:sender, MessageId:note-" + id + ", MessageType:null"
                + ", MessageTitle:Hello, Content:World", logged.get(2));
    }
}
