package event;

/**
 * 入口界面的事件：开始考试
 */
public class GoActEvent {
}
