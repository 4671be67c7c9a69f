package event;

/**
 * 入口界面的事件：打开设置
 */
public class GoSettingEvent {
}
