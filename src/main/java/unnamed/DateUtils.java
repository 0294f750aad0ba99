package unnamed;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public final class DateUtils {
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_PATTERN = "yyyy-MM-dd";
    public static final String TIME_PATTERN = "HH:mm:ss";
    /**
     * SimpleDateFormat keeps mutable parse state, so each thread gets its own instance.
     */
    public static final ThreadLocal<SimpleDateFormat> DATE_TIME_FORMAT = new ThreadLocal<SimpleDateFormat>() {

        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat(DATE_TIME_PATTERN);
        }

    };
    public static final ThreadLocal<SimpleDateFormat> DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {

        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat(DATE_PATTERN);
        }

    };
    public static final ThreadLocal<SimpleDateFormat> TIME_FORMAT   = new ThreadLocal<SimpleDateFormat>() {

        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat(TIME_PATTERN);
        }

    };
    /** 私有构造函数 */
    private DateUtils() {
        // Throwing also blocks instantiation through reflection.
        throw new RuntimeException("\uffe3 3\uffe3");
    }

    /**
     * 返回日期Date值的三个整数
     *
     * @param date 日期
     * @return 日期第一个的年，第二个表示月，第三个表示日
     * @see Calendar#get(int)
     */
    public static int[] getDatePartsFromString(String date) {
         // The parse result goes to getDateParts unchecked, and it is null when the string does
         // not match yyyy-MM-dd.
         return getDateParts(parseDate(date) );
    }
    /**
     * 返回日期Date值的三个整数
     *
     * @param date 日期
     * @return 日期第一个的年，第二个表示月，第三个表示日
     * @see Calendar#get(int)
     */
    public static int[] getDateParts(Date date) {
        int[] dateParts = new int[3];
        Calendar cd = Calendar.getInstance();
        cd.setTime(date);
        dateParts[0] = cd.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March yields 2.
        dateParts[1] = cd.get(Calendar.MONTH);
        dateParts[2] = cd.get(Calendar.DAY_OF_MONTH);
        return dateParts;
    }

    /**
     * 得到前一天的日期
     *
     * @see Calendar#add(int, int)
     * @return yyyy-MM-dd格式字符串
     */
    public static String getYesterday() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add carries across month and year boundaries.
        calendar.add(Calendar.DATE, -1);
        return formatDate(calendar.getTime());
    }

    /**
     * 将SQL数据转换为指定格式
     * @param date
     * @param format
     * @return
     */
    public static String formatSqlDate(String date, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        // java.sql.Date.valueOf accepts only yyyy-[m]m-[d]d and throws IllegalArgumentException
        // otherwise.
        return formatWithFormat(java.sql.Date.valueOf(date), dateFormat);
    }

    /**
     * Date类型按照指定格式转换为String类型
     * @param date
     * @param format
     * @return
     */
    public static String formatWithPattern(Date date, String format) {
        // A new formatter is built per call, and an invalid pattern throws
        // IllegalArgumentException.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return formatWithFormat(date, dateFormat);
    }

    /**
     * Date类型按照指定格式转换为String类型
     * @param date
     * @param dateFormat
     * @return
     */
    public static String formatWithFormat(Date date, SimpleDateFormat dateFormat) {
        // A null format falls back to yyyy-MM-dd HH:mm:ss, and a null date yields an empty string
        // instead of throwing.
        SimpleDateFormat format = dateFormat == null ? DATE_TIME_FORMAT.get() : dateFormat;
        return date == null ? "" : format.format(date);
    }

    /**
     * 得到前两天的日期
     *
     * @see Calendar#add(int, int)
     * @return yyyy-MM-dd格式字符串
     */
    public static String getDayBeforeYesterday() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -2);
        return formatDate(calendar.getTime());
    }

    /**
     * 增加或减小天数
     *
     * @param date 日期
     * @param day 天数
     * @see Calendar#add(int, int)
     * @return Date
     */
    public static Date addDays(Date date, int day) {
        Calendar cd = Calendar.getInstance();
        cd.setTime(date);
        cd.add(Calendar.DAY_OF_MONTH, day);
        return cd.getTime();
    }
    /**
     * 增加或减小天数
     *
     * @param date 日期字符串(yyyy-MM-dd)
     * @param day 天数
     * @see Calendar#add(int, int)
     * @return 格式"yyyy-MM-dd"字符串
     */
    public static String addDaysToString(String date, int day) {
        Date newDate = addDays(parseDate(date), day);
        return formatDate(newDate);
    }

    /**
     * 增加时间
     *
     * @param date 日期
     * @param hour 小时
     * @param minute 分钟
     * @param seconds 秒
     * @see Calendar#add(int, int)
     * @return Date
     */
    public static Date addTime(Date date, int hour, int minute, int seconds) {
        Calendar cd = Calendar.getInstance();
        // A null date means the current time.
        if (date != null) {
            cd.setTime(date);
        }
        cd.add(Calendar.HOUR_OF_DAY, hour);
        cd.add(Calendar.MINUTE, minute);
        cd.add(Calendar.SECOND, seconds);
        return cd.getTime();
    }

    /**
     * 获得当前月份(1-12)
     *
     * @return int
     */
    public static int getMonth() {
        Calendar cd = Calendar.getInstance();
        int month = cd.get(Calendar.MONTH) + 1;
        return month;
    }

    /** 获得当前年份 */
    public static int getYear() {
        Calendar cd = Calendar.getInstance();
        int year = cd.get(Calendar.YEAR);
        return year;
    }

    /**
     * 根据日期返回 java.util.Date
     *
     * @param year      年份
     * @param month     月份(1-12)
     * @param day       日期
     * @return
     */
    public static Date createDate(int year, int month, int day) {
        Calendar cd = Calendar.getInstance();
        // Converts the 1-12 month to Calendar's 0-11. The time-of-day fields keep the current
        // clock values.
        cd.set(year, month - 1, day);
        return cd.getTime();
    }

    /**
     * 根据YYYY-MM-DD hh:mm:ss创建日期
     *
     * @param year      年
     * @param month     月(0-11)
     * @param day       日
     * @param hour      小时
     * @param minute    分钟
     * @param second    秒
     * @return
     */
    public static Date createDateTime(int year, int month, int day, int hour, int minute, int second) {
        Calendar cd = Calendar.getInstance();
        // Unlike createDate, the month is passed through as 0-11, and milliseconds keep the
        // current clock value.
        cd.set(year, month, day, hour, minute, second);
        return cd.getTime();
    }

    /**
     * 从yyyy-MM-dd日期字符串创建日期
     *
     * @param date 创建日期的字符串
     * @return
     */
    public static Date parseDate(String date) {
        SimpleDateFormat dateFormat = DATE_FORMAT.get();
        return parseWithFormat(date, dateFormat);
    }

    /**
     * 把YYYY-MM-dd hh:mm:ss格式的字符串，转化为date
     *
     * @param date 创建日期的字符串
     *
     * @return
     */
    public static Date parseDateTime(String date) {
        SimpleDateFormat dateFormat = DATE_TIME_FORMAT.get();
        return parseWithFormat(date, dateFormat);
    }

    /**
     * 按照指定的格式转换日期字符串
     *
     * @param date 创建日期的字符串
     * @param format 格式
     * @return
     */
    public static Date parseDateWithPattern(String date, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return parseWithFormat(date, dateFormat);
    }

    /**
     * 按照给定格式从日期字符串创建日期, 格式为空时使用yyyy-MM-dd HH:mm:ss
     *
     * @param date 创建日期的字符串
     * @param dateFormat 转换格式
     * @return
     */
    private static Date parseWithFormat(String date, SimpleDateFormat dateFormat) {
        // Parsing is lenient by default, so an out-of-range field rolls over; month 13 becomes
        // January of the next year.
        SimpleDateFormat target = dateFormat == null ? DATE_TIME_FORMAT.get() : dateFormat;
        try {
            return target.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // Callers receive null on mismatch. addDaysToString and toMillis pass it on without a
            // check.
            return null;
        }
    }
    /**
     * 格式化成YYYY-MM-DD的格式
     *
     * @param year 年
     * @param month 月
     * @param day 日
     * @return
     */
    public static String formatDate(int year, int month, int day) {
        return formatDate(createDate(year, month, day));
    }

    /**
     * 用yyyy-MM-dd格式化日期
     *
     * @param date 日期
     * @return
     */
    public static String formatDate(Date date) {
        SimpleDateFormat dateFormat = DATE_FORMAT.get();
        return formatWithFormat(date, dateFormat);
    }

    /**
     * 用yyyy-MM-dd格式化时间戳
     *
     * @param time 1970年1月1至今的毫秒数
     * @return
     */
    public static String formatDateMillis(long time) {
        return formatDate(new Date(time));
    }

    /**
     * 用YYYY-MM-DD hh:mm:ss格式化日期
     *
     * @param date 日期
     * @return
     */
    public static String formatDateTime(Date date) {
        SimpleDateFormat dateFormat = DATE_TIME_FORMAT.get();
        return formatWithFormat(date, dateFormat);
    }

    /**
     * 用YYYY-MM-DD hh:mm:ss格式化时间
     *
     * @param time 1970年1月1至今的毫秒数
     * @return
     */
    public static String formatDateTimeMillis(long time) {
        return formatDateTime(new Date(time));
    }

    /**
     * 返回当前日
     *
     * @return int
     */
    public static int getDayOfMonth() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 取两个日期之间的间隔，返回天数
     * @param before 格式为yyyy-MM-dd
     * @param after 格式为yyyy-MM-dd
     *
     * @return
     */
    public static long daysBetween(String before, String after) {
        java.sql.Date beforeDate = java.sql.Date.valueOf(before);
        java.sql.Date afterDate = java.sql.Date.valueOf(after);
        // Divides by 86,400,000 ms per day and rounds, so a daylight-saving day of 23 or 25 hours
        // still counts as one. Three midnights apart gives 259,200,000 / 86,400,000 = 3.
        return Math.round((afterDate.getTime() - beforeDate.getTime()) / (24 * 60 * 60 * 1000.0));
    }

    /**
     * 根据指定的天数，返回对应的日期
     *
     * @param days 当前日期加上指定的天数为指定的日期,其格式为yyyy-MM-dd
     *
     * @return
     */
    public static String formatDayOffset(int days) {
        Calendar cd = Calendar.getInstance();
        cd.add(Calendar.DATE, days);
        return formatDate(cd.getTime());
    }

    public static String formatTime(Date time) {
        SimpleDateFormat timeFormat = TIME_FORMAT.get();
        return formatWithFormat(time, timeFormat);
    }
    /**
     * 转换成毫秒数
     *
     * @param date 时间 yyyy-MM-dd
     * @return
     */
    public static Long toMillis(String date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parseDate(date));
        return calendar.getTimeInMillis();
    }

    public static String today() {
        return formatDate(Calendar.getInstance().getTime());
    }
}
