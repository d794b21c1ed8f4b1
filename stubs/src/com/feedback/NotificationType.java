// Stand-in for the Umeng feedback SDK's NotificationType (not served by any registry here).
package com.feedback;

public enum NotificationType {
	AlertDialog
}
