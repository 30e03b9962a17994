/*
 * Compares current mobile traffic, call minutes and sent messages against the user's configured
 * limits, and posts a status-bar notification when a limit is exceeded or an alert percentage of
 * it is passed. Each check first has HelperUtils parse the limit string and the counter for the
 * selected period into its static lim/total fields, then reads those fields back. It then has
 * warning fill the shared builder and manager fields before notify is called on them. Each
 * category uses its own notification id, so a new alert replaces the previous one of the same
 * kind.
 */
package mobi.almenex.datausagecalltime.tool.AppContent.help;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import mobi.almenex.datausagecalltime.tool.AppContent.act.MainActivity;
import mobi.almenex.datausagecalltime.tool.AppContent.db.ConfigProperties;
import mobi.almenex.datausagecalltime.tool.R;

/**
 * Класс-помощник отвечает за вывод уведомлений в строке пользователю. Проверка
 * достижения лимита и вывод сообщений.
 */
@SuppressWarnings("deprecation")
public class AlertHelper {

    static Intent resultIntent;
    static NotificationManager mNotificationManager;
    static Notification.Builder mBuilder;

    /**
     * Первый метод проверки, проверка лимита мобильного трафика.
     *
     * @param c контекст
     * @param bytes количество потраченных байтов
     */
    public static void checkMobileLimits(Context c, long bytes) {

        // The third space-separated field picks the period: "0" uses the monthly counter, "1" the
        // weekly one, anything else today's.
        if (ConfigProperties.getCellLimit().split(" ")[2].equalsIgnoreCase("0")) {
            HelperUtils.obrabotiTrLimit(ConfigProperties.getCellLimit().split(" "), ConfigProperties.getCellMonth(), bytes);
        } else if (ConfigProperties.getCellLimit().split(" ")[2].equalsIgnoreCase("1")) {
            HelperUtils.obrabotiTrLimit(ConfigProperties.getCellLimit().split(" "), ConfigProperties.getCellWeek(), bytes);
        } else {
            HelperUtils.obrabotiTrLimit(ConfigProperties.getCellLimit().split(" "), ConfigProperties.getCellToday(), bytes);
        }

        // A limit of 0 disables alerts. The "exceeded" branch wins over the early-warning branch
        // because of the else-if order.
        if(HelperUtils.limTr != 0 && HelperUtils.totalTr > HelperUtils.limTr){

            String title = c.getResources().getString(R.string.cellLimitTitle);
            String text = c.getResources().getString(R.string.limitExceeded);
            // The overrun is divided by 1024 before being printed with one decimal place.
            warning(c, title, text  + " " + String.format("%.1f", (HelperUtils.totalTr-HelperUtils.limTr)/1024d) + " MB");
            // Id 0 is reserved for traffic, so this replaces any earlier traffic notification. It
            // relies on warning having just set mNotificationManager and mBuilder.
            mNotificationManager.notify(0, getNotification(mBuilder));

        } else if(HelperUtils.limTr != 0 && !ConfigProperties.getAlertLimit().equalsIgnoreCase("0") && HelperUtils.totalTr > (HelperUtils.limTr * Integer.valueOf(ConfigProperties.getAlertLimit())/100)){

            String title = c.getResources().getString(R.string.cellLimitTitle);
            String text = c.getResources().getString(R.string.cellLimitLeft);
            warning(c, title, text + " " + String.format("%.1f", (HelperUtils.limTr - HelperUtils.totalTr)/1024d) + " MB");
            mNotificationManager.notify(0, getNotification(mBuilder));
        }
    }

    /**
     * Второй метод проверки. Проверка лимита входящих/исходящих вызовов в минутах.
     *
     * @param c контекст
     */
    public static void checkCallLimits(Context c) {

        // Same period selection as for traffic, using field 2 of the call limit string.
        if (ConfigProperties.getCallLimit().split(" ")[2].equalsIgnoreCase("0")) {
            HelperUtils.obrabotiCallsLimit(ConfigProperties.getCallLimit().split(" "), ConfigProperties.getCallsMonth());
        } else if (ConfigProperties.getCallLimit().split(" ")[2].equalsIgnoreCase("1")) {
            HelperUtils.obrabotiCallsLimit(ConfigProperties.getCallLimit().split(" "), ConfigProperties.getCallsWeek());
        } else {
            HelperUtils.obrabotiCallsLimit(ConfigProperties.getCallLimit().split(" "), ConfigProperties.getCallsToday());
        }

        if(HelperUtils.limCa != 0 && HelperUtils.totalCa > HelperUtils.limCa){

            String title = c.getResources().getString(R.string.callLimitTitle);
            String text = c.getResources().getString(R.string.limitExceeded);
            // The call values are already doubles, so they are formatted directly with no unit
            // conversion.
            warning(c, title, text  + " " + String.format("%.1f", (HelperUtils.totalCa-HelperUtils.limCa)) + " min");
            // Id 1 keeps call alerts separate from traffic (0) and message (2) alerts.
            mNotificationManager.notify(1, getNotification(mBuilder));

        } else if(HelperUtils.limCa != 0 && !ConfigProperties.getAlertLimit().equalsIgnoreCase("0") && HelperUtils.totalCa > (HelperUtils.limCa * Integer.valueOf(ConfigProperties.getAlertLimit())/100)){

            String title = c.getResources().getString(R.string.callLimitTitle);
            String text = c.getResources().getString(R.string.callLimitLeft);
            warning(c, title, text + " " + String.format("%.1f", (HelperUtils.limCa-HelperUtils.totalCa)) + " min");
            mNotificationManager.notify(1, getNotification(mBuilder));
        }
    }

    /**
     * Третий метод проверки. Проверка лимита исходящих сообщений.
     *
     * @param c контекст
     */
    public static void checkMsgLimits(Context c) {
        // The message limit string carries the period in field 1 rather than field 2.
        if (ConfigProperties.getMsgLimit().split(" ")[1].equalsIgnoreCase("0")) {
            HelperUtils.obrabotiMsg(ConfigProperties.getMsgLimit().split(" "), ConfigProperties.getMsgMonth());
        } else if (ConfigProperties.getMsgLimit().split(" ")[1].equalsIgnoreCase("1")) {
            HelperUtils.obrabotiMsg(ConfigProperties.getMsgLimit().split(" "), ConfigProperties.getMsgWeek());
        } else {
            HelperUtils.obrabotiMsg(ConfigProperties.getMsgLimit().split(" "), ConfigProperties.getMsgToday());
        }
        if(HelperUtils.limSMS != 0 && HelperUtils.totalSMS > HelperUtils.limSMS){

            String title = c.getResources().getString(R.string.msgLimitTitle);
            String text = c.getResources().getString(R.string.limitExceeded);
            // The "%.0f" format prints whole message counts from the double totals.
            warning(c, title, text  + " " + String.format("%.0f", HelperUtils.totalSMS-HelperUtils.limSMS) + " msg");
            mNotificationManager.notify(2, getNotification(mBuilder));

        } else if(HelperUtils.limSMS != 0 && !ConfigProperties.getAlertLimit().equalsIgnoreCase("0") && HelperUtils.totalSMS > (HelperUtils.limSMS * Integer.valueOf(ConfigProperties.getAlertLimit())/100)){

            String title = c.getResources().getString(R.string.msgLimitTitle);
            String text = c.getResources().getString(R.string.msgLimitLeft);
            warning(c, title, text + " " + String.format("%.0f", HelperUtils.limSMS-HelperUtils.totalSMS) + " msg");
            mNotificationManager.notify(2, getNotification(mBuilder));
        }
    }

    //получить уведомление.
    @SuppressLint("NewApi")
    public static Notification getNotification(Notification.Builder builder) {
        return builder.build();
    }

    //сформировать уведомление в строку заголовка сообщением text
    @SuppressLint("WrongConstant")
	public static void warning(Context c, String title, String text) {
        // Every alert opens MainActivity. Request code 0 with FLAG_UPDATE_CURRENT means all three
        // categories share and refresh one PendingIntent.
        resultIntent = new Intent(c, MainActivity.class);
        mBuilder = new Notification.Builder(c)
                .setSmallIcon(R.drawable.ic_stat_ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(PendingIntent.getActivity(
                        c, 0, resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT)
                );

        // The manager is stored in a static field so that the calling check method can post the
        // notification right after this returns.
        mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
    }

}
