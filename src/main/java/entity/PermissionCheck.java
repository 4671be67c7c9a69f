package entity;

/**
 * 权限检查的结果
 */
public class PermissionCheck {
}
