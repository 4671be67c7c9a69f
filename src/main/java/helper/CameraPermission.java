/*
 * Requests the camera permission at runtime through AndPermission, passing the caller's rationale,
 * granted and denied actions straight to the library. The request starts at once, and the
 * library's permission flow decides which action runs and when.
 */
package helper;

import android.app.Activity;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.List;

/**
 * 相机权限的运行时申请
 */
public class CameraPermission {

    public static void request(Activity activity, Rationale<List<String>> rationale,
                               Action<List<String>> granted, Action<List<String>> denied) {
        AndPermission.with(activity)
                .runtime()
                .permission(Permission.CAMERA)
                .rationale(rationale)
                .onGranted(granted)
                .onDenied(denied)
                .start();
    }
}
