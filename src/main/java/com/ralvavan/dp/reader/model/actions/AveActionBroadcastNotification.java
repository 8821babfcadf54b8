package com.ralvavan.dp.reader.model.actions;

/**
 * Sends a broadcast to the application that opened the reader, with a name and a free parameter.
 */
public class AveActionBroadcastNotification extends AveActionDescription {
	private static final long serialVersionUID = 1L;

	private String _notificationName;
	private String _parameter;

	public AveActionBroadcastNotification() {
		super(AveActionDescription.ACTION_TYPE_BROADCAST_NOTIFICATION);
	}

	public String getNotificationName() {
		return _notificationName;
	}

	public void setNotificationName(String notificationName) {
		_notificationName = notificationName;
	}

	public String getParameter() {
		return _parameter;
	}

	public void setParameter(String parameter) {
		_parameter = parameter;
	}
}
