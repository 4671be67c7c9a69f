package entity;

/**
 * 界面上检查权限的动作
 */
public class Action {
}
