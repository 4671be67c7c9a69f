package event;

/**
 * 入口界面的事件：开始试考
 */
public class GoSimulateEvent {
}
