// Stand-in for support-v4's android.support.v4.app.NotificationCompat (a later one than r7's: Builder.build, setProgress,
// setStyle and BigTextStyle), handing on to the framework's android.app.Notification.Builder. It takes the place of r7's class.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Builds notifications through the framework's {@link Notification.Builder}.
 */
public class NotificationCompat {

    /**
     * Notification builder; every setter hands on to the framework builder.
     */
    public static class Builder {
        private final Notification.Builder mBuilder;

        @SuppressWarnings("deprecation")
        public Builder(Context context) {
            mBuilder = new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon) {
            mBuilder.setSmallIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            mBuilder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            mBuilder.setContentText(text);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            mBuilder.setContentIntent(intent);
            return this;
        }

        public Builder setProgress(int max, int progress, boolean indeterminate) {
            mBuilder.setProgress(max, progress, indeterminate);
            return this;
        }

        public Builder setStyle(Style style) {
            if (style != null) {
                mBuilder.setStyle(style.getFrameworkStyle());
            }
            return this;
        }

        public Notification build() {
            return mBuilder.build();
        }
    }

    /**
     * A rich notification style, applied by {@link Builder#setStyle(Style)}.
     */
    public abstract static class Style {
        abstract Notification.Style getFrameworkStyle();
    }

    /**
     * Style showing a large block of text when the notification is expanded.
     */
    public static class BigTextStyle extends Style {
        private final Notification.BigTextStyle mStyle = new Notification.BigTextStyle();

        public BigTextStyle() {
        }

        public BigTextStyle bigText(CharSequence cs) {
            mStyle.bigText(cs);
            return this;
        }

        @Override
        Notification.Style getFrameworkStyle() {
            return mStyle;
        }
    }
}
