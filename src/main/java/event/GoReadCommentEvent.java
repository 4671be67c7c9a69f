package event;

/**
 * 入口界面的事件：查看考试说明
 */
public class GoReadCommentEvent {
}
