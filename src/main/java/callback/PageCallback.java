/*
 * One-method interface; each implementer decides what confirmExit does.
 */
package callback;

/**
 * 页面的退出确认
 */
public interface PageCallback {
    void confirmExit();
}
