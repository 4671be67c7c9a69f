/*
 * Subtracts seconds timestamps given as text; both are trimmed, so diff("100", " 160 ") is 60.
 * Long.MIN_VALUE marks a null or non-numeric input, so callers must test for it before using the
 * result.
 */
package time;

/**
 * 时间戳计算
 */
public class TimeUtil {

    /**
     * 两个秒级时间戳字符串之差 to - from（秒），任一缺失或不是数字时返回 Long.MIN_VALUE
     */
    public static long diff(String from, String to) {
        try {
            return Long.parseLong(to.trim()) - Long.parseLong(from.trim());
        } catch (Exception e) {
            return Long.MIN_VALUE;
        }
    }
}
