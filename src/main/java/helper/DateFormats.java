/*
 * Builds Chinese-locale date formats, creating a new SimpleDateFormat on every call so no instance
 * is shared between threads. timeText multiplies the seconds by 1000 for Date and returns its
 * input unchanged, null included, when it cannot parse it.
 */
package helper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式
 */
public class DateFormats {

    public static DateFormat dayFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    }

    /**
     * 秒级时间戳显示为 yyyy-MM-dd HH:mm，不是数字时原样返回
     */
    public static String timeText(String seconds) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(seconds) * 1000));
        } catch (Exception e) {
            return seconds;
        }
    }
}
