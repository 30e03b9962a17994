/*
 * Turns limit setting strings and usage counters into comparable limit/total pairs, formats sizes
 * and durations for display, and computes the start and end of billing months, weeks and days. The
 * obraboti* parsers write the shared static lim/total fields under one monitor, and AlertHelper
 * reads those fields right after each call. The date methods all reassign the shared field
 * calendar to a fresh instance. The end-of-period methods build on the start-of-period results by
 * adding one period.
 */
package mobi.almenex.datausagecalltime.tool.AppContent.help;

import android.annotation.SuppressLint;

import java.util.Calendar;

/**
 * Вспомогательный класс, который занимается обработкой объектов: лимитов и
 * других значений проверки объемов.
 */
public class HelperUtils {

    // Критическая секция
    public static final String Lock = "limlock";
    /**
     * The lim/total pairs are written only inside the parsers below and are overwritten on every
     * call, so each value reflects just the most recent parse.
     */
    public static long limTr;
    public static double totalTr;
    public static long limCa;
    public static double totalCa;
    public static long limSMS;
    public static double totalSMS;
    // Общий календарь, который переиспользуют методы расчёта дат.
    public static Calendar calendar;

    /**
     * Метод для обработки заданного пользователем лимита трафика.
     *
     * @param limitSettingString строка из настроек пользователя.
     * Например, "300 0 0", каждое новое значение отделено пробелом. В данном
     * конкретном примере это создание лимита в 300 Мегабайт на трафик в месяц.
     * @param counted ранее учтённый трафик за период
     * @param bytes количество потраченных байт
     */
    public static void obrabotiTrLimit(String limitSettingString[], long counted, long bytes) {
        synchronized (Lock) {
            // Field 0 is parsed as an int. A non-numeric or missing field throws
            // NumberFormatException or ArrayIndexOutOfBoundsException.
            limTr = Integer.valueOf(limitSettingString[0]);
            // Приводим тип лимита в килобайты, как и итог, в зависимости от того, что
            // выбрано мегабайты или гигабайты.
            if (Integer.valueOf(limitSettingString[1]) == 0) {
                // Unit flag 0 is MB and scales by 1024; any other value is GB and scales by
                // 1048576. For example, "300 0 0" gives 307200.
                limTr = 1024 * limTr;
            } else {
                limTr = 1024 * 1024 * limTr;
            }
            totalTr = counted;
            // The totals are in KB, so the bytes are added as whole KB.
            totalTr = totalTr + (bytes / 1024);
        }
    }

    /**
     * Форматирует объём, заданный в килобайтах. Напр. 1024 вернёт 1.0 MB.
     *
     * @param kilobytes объём в килобайтах
     * @return строка с объёмом и единицей измерения
     */
    public static String obrabotiTt(long kilobytes) {

        String result;
        // Integer division decides the unit tier, while the printed value uses float division to
        // keep one decimal. For example, 1048576 gives "1.0 GB", 2048 gives "2.0 MB" and 500 gives
        // "500 KB".
        long mb = kilobytes / 1024;
        long gb = mb / 1024;

        if (gb > 0) {
            result = String.format("%.1f", kilobytes / 1024f / 1024f) + " GB";
        } else if (mb > 0) {
            result = String.format("%.1f", kilobytes / 1024f) + " MB";
        } else {
            result = kilobytes + " KB";
        }
        return result;
    }

    /**
     * Обрабатывает лимит исходящих звонков.
     *
     * @param limitMinuti строка, содержащая лимит и размер. Пример: "10 0 0", 10
     * минут.
     * @param seconds сумма длительности звонков в секундах
     */
    public static void obrabotiCallsLimit(String limitMinuti[], int seconds) {

        synchronized (Lock) {
            limCa = Integer.valueOf(limitMinuti[0]);

            // Unit flag 0 keeps the limit in minutes, as the total is; other flags give hours,
            // multiplied by 60. For example, "10 0 0" gives 10 and "10 1 0" gives 600.
            if (Integer.valueOf(limitMinuti[1]) != 0) {
                limCa *= 60;
            }

            // Converts the summed seconds to minutes as a fraction. For example, 90 seconds gives
            // 1.5.
            totalCa = seconds / 60f;

        }

    }

    /**
     * Обрабатывает лимит отправленных смс.
     *
     * @param limitSms строка настроек, например "100"
     * @param smsCount количество использованных СМС
     */
    public static void obrabotiMsg(String limitSms[], int smsCount) {

        synchronized (Lock) {
            // Only field 0 is used as the count limit. The period field is read by AlertHelper,
            // not here.
            limSMS = Integer.valueOf(limitSms[0]);
            totalSMS = smsCount;

        }

    }

    /**
     * Форматирует длительность в секундах в часы или минуты.
     *
     * @param dur длительность в секундах
     * @return строка с длительностью
     */
    public static String obrabotiDuration(int dur) {
        // Durations of 3600 seconds or more are shown in hours, shorter ones in minutes. For
        // example, 5400 gives "1.5 h" and 90 gives "1.5 min".
        if (dur / 3600 >= 1) {
            return (String.format("%.1f", dur / 3600f)) + " h";
        } else {
            return (String.format("%.1f", dur / 60f)) + " min";
        }
    }

    /**
     * Возвращает дату начала месяца из текущей с учетом дня начала месяца.
     *
     * @param billingDay день начала расчётного месяца
     * @return начало расчётного месяца
     */
    @SuppressLint("WrongConstant")
	public static Calendar getStartMonth(int billingDay) {

        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // Only hour, minute and second are cleared, so the milliseconds of the current moment
        // remain. A billing day past the month's end falls on its last day.
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(billingDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));

        // If the billing day has not yet come this month, the period began in the previous month.
        // For example, on the 10th with billing day 15, it returns the 15th of last month.
        if (calendar.after(Calendar.getInstance())) {
            calendar.add(Calendar.MONTH, -1);
            calendar.set(Calendar.DAY_OF_MONTH, Math.min(billingDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }

        return calendar;

    }

    /**
     * Возвратит дату конца месяца от стартовой даты. Конец месяца это
     * StartMonth+1.
     *
     * @param billingDay день оплаты
     * @return конец расчётного месяца
     */
    @SuppressLint("WrongConstant")
	public static Calendar getEndMonth(int billingDay) {

        calendar = getStartMonth(billingDay);
        // The end is exactly one calendar month after the start, at the same time of day.
        calendar.add(Calendar.MONTH, 1);
        return calendar;

    }

    /**
     * Возвращает начало недели: 0 - понедельник, 1 - воскресенье, 2 - суббота.
     *
     * @param starts первый день недели
     * @return начало текущей недели
     */
    @SuppressLint("WrongConstant")
	public static Calendar getStartWeek(int starts) {

        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // Any other value of starts leaves today's date unchanged.
        if (starts == 0) {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        }else if (starts == 1) {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        }else if (starts == 2) {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        }

        // Если начало недели оказалось в будущем, берём предыдущую неделю.
        if (calendar.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, -7);
        }

        return calendar;

    }

    /**
     * Возвращает конец недели.
     *
     * @param starts первый день недели
     * @return конец текущей недели
     */
    @SuppressLint("WrongConstant")
	public static Calendar getEndWeek(int starts) {
        calendar = getStartWeek(starts);
        // Adds seven days to the start, so the end falls on the next week's first day at the same
        // time.
        calendar.add(Calendar.DAY_OF_YEAR, 7);
        return calendar;

    }

    /**
     * Возвращает сегодняшнюю дату но в 00:00 секунд или можно сказать начало
     * дня.
     *
     * @return начало текущего дня
     */
    @SuppressLint("WrongConstant")
	public static Calendar getStartDay() {

        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar;

    }

    /**
     * Возвращает конец дня для сегодняшней даты, т.е. 23:59:59.
     *
     * @return конец текущего дня
     */
    @SuppressLint("WrongConstant")
	public static Calendar getEndDay() {

        // Seconds are set to 59 but milliseconds are not, so the exact instant depends on when
        // this is called.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return calendar;

    }

    /**
     * Всегда будет возвращаться полное кол-во дней прошлого месяца.
     *
     * @return число дней прошлого месяца
     */
    @SuppressLint("WrongConstant")
	public static int getPrevMonthMax() {
        calendar = Calendar.getInstance();
        // Stepping back one month and asking for the actual maximum accounts for month lengths and
        // leap years.
        calendar.add(Calendar.MONTH, -1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Возвращает количество дней, прошедших с начала расчётного месяца до
     * сегодняшнего дня.
     *
     * @param day заданное значение дня месяца, для стандартной логики можно
     * везде ставить 1 (первое число)
     * @return количество дней от начала расчётного месяца
     */
    @SuppressLint("WrongConstant")
	public static int getDaysFromBilling(int day) {
        // Each call to getStartMonth makes a new Calendar and reassigns calendar. When the billing
        // start lies in the current month, the result is the plain day difference.
        if (Calendar.getInstance().get(Calendar.MONTH) == getStartMonth(day).get(Calendar.MONTH)) {
            return Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - getStartMonth(day).get(Calendar.DAY_OF_MONTH);
        } else {
            // When the billing start lies in the previous month, the days left in that month are
            // added to today's day. For example, billing day 25 and today 5 March after a 28-day
            // February gives 28 - 25 + 5 = 8.
            return HelperUtils.getPrevMonthMax() - getStartMonth(day).get(Calendar.DAY_OF_MONTH) + Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        }
    }

}
