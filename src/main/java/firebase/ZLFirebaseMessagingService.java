/*
 * Handles Firebase Cloud Messaging callbacks by writing them to the log: a refreshed registration
 * token is logged as is, and each received message becomes one log line with its sender, id, type
 * and, when present, its notification title and body.
 */
package firebase;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zl.infrastructure.Log;

public class ZLFirebaseMessagingService extends FirebaseMessagingService
{
	// *****************************************************************
	// * 常量与成员变量定义
	// *****************************************************************
	/**
	 * 日志标签
	 */
	private static final String _LogTag = "ZLFirebaseMessagingService";

	// *****************************************************************
	// * 公有方法
	// *****************************************************************

	@Override
	public void onNewToken(@NonNull String token)
	{
		Log.info(_LogTag, "Refreshed token: " + token);
	}

	@Override
	public void onMessageReceived(@NonNull RemoteMessage remoteMessage)
	{
		StringBuilder messageBuilder = new StringBuilder();
		messageBuilder.append("收到FCM消息");
		messageBuilder.append(", From:" + remoteMessage.getFrom());
		// If the message carries no id or type, string concatenation prints "null" rather than
		// failing.
		messageBuilder.append(", MessageId:" + remoteMessage.getMessageId());
		messageBuilder.append(", MessageType:" + remoteMessage.getMessageType());

		// Data-only messages have no notification payload, so the title and body are appended only
		// when this is non-null.
		RemoteMessage.Notification notification = remoteMessage.getNotification();
		if (notification != null)
		{
			messageBuilder.append(", MessageTitle:" + notification.getTitle());
			messageBuilder.append(", Content:" + notification.getBody());
		}

		Log.info(_LogTag, messageBuilder.toString());
	}
}
