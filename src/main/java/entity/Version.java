/*
 * Parses a dotted numeric version string into integer parts and compares two versions part by
 * part.
 */
package entity;

/**
 * 点分数字的版本号，如 1.2.10
 */
public class Version {

    // 是否为有效的版本号
    public final boolean valid;

    private int[] parts;

    public Version(String version) {
        // Only digits separated by single dots pass, such as 1.2.10; null, letters or stray dots
        // leave the version invalid.
        boolean ok = version != null && version.matches("\\d+(\\.\\d+)*");
        if (ok) {
            String[] items = version.split("\\.");
            parts = new int[items.length];
            try {
                for (int i = 0; i < items.length; i++) {
                    parts[i] = Integer.parseInt(items[i]);
                }
            } catch (NumberFormatException e) {
                // A part too large for an int, such as 99999999999, fails to parse and makes the
                // version invalid even though the pattern matched.
                ok = false;
            }
        }
        valid = ok;
    }

    /**
     * 逐段比较数字，缺少的段按 0 计；任一方无效时不算更新
     */
    public boolean isNewerThan(Version other) {
        if (!valid || other == null || !other.valid) {
            return false;
        }
        // Example: 1.2.10 against 1.2.9 finds 1 = 1, then 2 = 2, then 10 > 9, so it returns true;
        // 1.2 against 1.2.0 pads the missing part with 0, finds no difference and returns false.
        for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
            int a = i < parts.length ? parts[i] : 0;
            int b = i < other.parts.length ? other.parts[i] : 0;
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }
}
