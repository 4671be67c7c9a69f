package com.bravano.vvportal.personal;

/**
 * 个人中心相关的事件
 */
public class PersonalEventHost {

    // 关闭协议页面
    public static class CloseAgreementEvent {
    }
}
