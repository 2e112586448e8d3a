/*
 * Decides whether and when an overlay window is shown, based on a room's lifecycle and the app's
 * pause and resume events. createOrJoinRoom checks the overlay permission and may ask for it
 * through a dialog and the system settings screen. It moves permissionCondition toward
 * PERMISSION_END, which notifies the listener. With openWhenReady the window opens right at
 * PERMISSION_END; otherwise it opens on onAppPause and is removed on onAppResume. leaveRoom
 * removes the window and releases the service and context, and inRoom makes repeated entry or exit
 * calls do nothing.
 */
package com.alipay.mobile.artvc.utils.floating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utils.InfoManager;
import com.alipay.mobile.artvc.utils.floating.compatible.FloatingPermission;
import com.alipay.mobile.artvccore.R;

import java.util.List;

public class FloatingManager {

    protected static final String TAG = "AlipayArtvcFloatingManager.IMPL";
    public static final String CONFIG_KEY = "RTC_FW_OPEN_CONFIG_KEY";

    /**
     * The values act as bit flags over the integer stored under CONFIG_KEY: bit 1 turns the window
     * on, and bit 2 stops the manager from asking for permission.
     */
    public enum RtcFwConfig {
        ClOSE(0),
        OPEN(1),
        CLOSE_ACTIVELY_APPLY_FOR_PERMISSION(2);

        int value = 0;

         RtcFwConfig(int value){
            this.value=value;
        }

        public int getValue() {
            return value;
        }

    }

    /**
     * Only an Integer is tested, by its OPEN bit, so 1 or 3 give true and 0 or 2 give false; a
     * missing or non-Integer value returns defaultValue.
     */
    public static boolean isOpen(boolean defaultValue) {
        Log.I(TAG, "isOpen:" + defaultValue);

        Object value  = InfoManager.getInstance().get(CONFIG_KEY);
        if( value instanceof  Integer ) {
            boolean is  = (((Integer)value) & (RtcFwConfig.OPEN.getValue())) != 0;
            Log.I(TAG, "isOpen=" + is);
            return is;
        } else {
            Log.I(TAG, "isOpen=defaultValue=" + defaultValue);
            return defaultValue ;
        }
    }

    /**
     * This is an inverse test on bit 2: the manager asks for permission unless that bit is set, so
     * 1 gives true and 3 gives false; a non-Integer value returns defaultValue.
     */
    private boolean isActivelyApplyForPermission( boolean defaultValue){
        Log.I(TAG, "isActivelyApplyForPermission:" + defaultValue);

        Object value  = InfoManager.getInstance().get(CONFIG_KEY);
        if( value instanceof  Integer ) {
            boolean is  = (((Integer)value) & (RtcFwConfig.CLOSE_ACTIVELY_APPLY_FOR_PERMISSION.getValue())) == 0;
            Log.I(TAG, "isActivelyApplyForPermission=" + is);
            return is;
        } else {
            Log.I(TAG, "isActivelyApplyForPermission=defaultValue=" + defaultValue);
            return defaultValue ;
        }
    }

    /**
     * Set by onAppPause and cleared by onAppResume; a click on the overlay relaunches the activity
     * only while this is true.
     */
    private boolean isAppBackground = false;
    /**
     * createOrJoinRoom, leaveRoom, onAppResume and open each check this flag, so they act only in
     * the matching room state.
     */
    private boolean inRoom = false;
    /**
     * When true, the window opens as soon as the permission check ends and is left alone on
     * resume; when false, it is shown only while the app is in the background.
     */
    private boolean openWhenReady;
    private Context context = null;
    public interface OnFloatingPermissionCheckListener{
        void onCheckEnd();
    }

    /**
     * The permission is checked once up front so that createOrJoinRoom can tell whether the device
     * supports the overlay before it fetches the service.
     */
    public FloatingManager(Context context, boolean _openWhenReady){
        Log.I(TAG, "SystemVersion: " + Build.VERSION.RELEASE + " SystemModel: " + Build.MODEL
                        + " DeviceBrand: " + Build.BRAND);
        Log.I(TAG, "_openWhenReady = " +  _openWhenReady);
        openWhenReady = _openWhenReady;
        this.context = context;
        permission = checkPermission();
    }

    /**
     * After context is cleared, opening the window or the dialog again needs a new
     * createOrJoinRoom to supply a context.
     */
    private void destroy() {
        context = null;
        if(service != null){
            service.destroy();
            service = null;
        }
    }

    /**
     * A second call while already in a room notifies the listener at once and changes nothing
     * else. The permission is rechecked and the service fetched only when it was not
     * NOT_SUPPORTED, so an unsupported device falls through to PERMISSION_NOT_SUPPORTED.
     */
    public void createOrJoinRoom(final OnFloatingPermissionCheckListener listener, Context context) {
        Log.I(TAG, "createOrJoinRoom");
        if(inRoom) {
            Log.E(TAG, "already in room , do nothing");
            listener.onCheckEnd();
            return;
        }
        inRoom = true;
        this.context = context;
        if( permission != FloatingPermission.Permission.NOT_SUPPORTED) {
            permission = checkPermission();
            changePermissionStatusTo(PermissionCondition.PERMISSION_FIRST_CHECKED);

            if(service == null)
                service = BeeFloatingWindowService.getInstance(context);
        }

        // The listener is stored after the FIRST_CHECKED step, which does not notify. It is stored
        // before every branch below, and those branches reach PERMISSION_END or
        // PERMISSION_NOT_SUPPORTED, both of which call it.
        onFloatingPermissionCheckListener = listener;
        if(listener == null)
            Log.E(TAG, "FloatingManager().listener == null");


        if (permission == FloatingPermission.Permission.OK) {
            permissionGetEnd();//权限获取结束
        } else if(permission == FloatingPermission.Permission.NO_PERMISSION) {
            // With the permission missing, this either shows the asking dialog or, when the config
            // forbids asking, ends the check at once; open() then finds no permission and shows
            // nothing.
            if(isActivelyApplyForPermission(true))
                getPermissionWithConfirm();
            else
                changePermissionStatusTo(PermissionCondition.PERMISSION_END);
        }else {
            changePermissionStatusTo(PermissionCondition.PERMISSION_NOT_SUPPORTED);
        }



    }

    /**
     * The window is removed before destroy() because destroy() drops the service reference that
     * close() needs.
     */
    public void leaveRoom() {
        Log.I(TAG, "leaveRoom() openWhenReady=" + openWhenReady);
        if(!inRoom) {
            Log.E(TAG, "not in room , do nothing");
            return;
        }
        inRoom = false;
        close();
        destroy();
    }

    /**
     * Coming back from the settings screen (USER_IS_SETTING) finishes the check, which opens the
     * window if openWhenReady is set and the permission is now granted. In background-only mode,
     * an ended check means the overlay shown on pause is removed here.
     */
    public void onAppResume(){
        Log.I(TAG, "onAppResume,permissionCondition = " + permission
                + " openWhenReady = " + openWhenReady);

        if(!inRoom){
            Log.I(TAG, "inRoom == false , do nothing");
            return;
        }

        isAppBackground = false;

        if(permissionCondition == PermissionCondition.PERMISSION_USER_IS_SETTING) {
            permissionGetEnd();
        }else if(permissionCondition == PermissionCondition.PERMISSION_END){
            if(!openWhenReady){
                close();
            }
        }
    }

    /**
     * There is no inRoom check here; open() does that check, so a pause outside a room shows
     * nothing.
     */
    public void onAppPause(){
        Log.I(TAG, "onAppPause,permissionCondition = " + permissionCondition
                + " openWhenReady = " + openWhenReady);

        isAppBackground = true;

        if(permissionCondition == PermissionCondition.PERMISSION_END){
            if(!openWhenReady){
                open();
            }
        }
    }


    /** 弹窗 -》 关闭  -> 打开 **/
    private synchronized boolean close() {
        // Removes the window with reason USER; returns false without acting when the device is
        // unsupported or no service was fetched.
        Log.I(TAG, "close()");
        if(permission != FloatingPermission.Permission.NOT_SUPPORTED
                && service != null)
            return service.removeFromWindow(FloatingParams.RemovedReason.USER);

        Log.D(TAG, "permission not supported or service==null.Do not close. permission=" + permission + " service=" + service);
        return false;
    }
    /**
     * The permission is rechecked on every call, so a grant made in settings while the app was
     * paused is picked up. The window goes to the right edge with sizes from Tool.get_dp(118) and
     * Tool.get_dp(166), after baseTime is handed to the service.
     */
    private synchronized boolean open() {
        Log.I(TAG, "open()");
        if(!inRoom) {
            Log.I(TAG, "inRoom==false,do not open");
            return false;
        }
        if (permission == FloatingPermission.Permission.NOT_SUPPORTED) {
            Log.D(TAG, "permission not supported.Do not open");
            return false;
        }
        Log.D(TAG, "checkPermission()");
        permission = checkPermission();
        Log.D(TAG, "permission=" + permission);
        if (permission == FloatingPermission.Permission.OK) {
            service.setBaseTime(baseTime);
            return service.addToWindow(context, FloatingParams.FloatingPosition.RIGHT, Tool.get_dp(118), Tool.get_dp(166),
                    onFloatingStateChangedListener);
        }
        return false;
    }




    /**权限获取结束**/
    private final void permissionGetEnd() {
        Log.I(TAG, "permissionGetEnd");
        //这里会触发open
        changePermissionStatusTo(PermissionCondition.PERMISSION_END);
    }

    /**
     * 权限逻辑
     **/
    private synchronized void changePermissionStatusTo(PermissionCondition condition) {
        Log.I(TAG, "changePermissionStatusTo:" + condition);
        permissionCondition = condition;
        // Only the two terminal states act: both stamp baseTime and notify the listener, and only
        // PERMISSION_END may open the window. FIRST_CHECKED and USER_IS_SETTING just record the
        // state for onAppResume.
        switch (condition) {
            case PERMISSION_END:
                baseTime = System.currentTimeMillis();

                if (onFloatingPermissionCheckListener != null) {
                    onFloatingPermissionCheckListener.onCheckEnd();
                }
                //不论用户选择确定还是捕获异常
                if(openWhenReady)
                    open();

                break;
            case PERMISSION_NOT_SUPPORTED:
                baseTime = System.currentTimeMillis();

                if (onFloatingPermissionCheckListener != null) {
                    onFloatingPermissionCheckListener.onCheckEnd();
                }
                break;
        }

        Log.D(TAG, "PermissionCondition（change to）:" + permissionCondition);
    }


    /**
     * Uses the current context field, so the constructor sets context before calling it.
     */
    private FloatingPermission.Permission checkPermission() {
        return FloatingPermission.checkFloatingWindowPermission(context);
    }


    private void getPermissionAction() {
        // 打开系统悬浮窗权限设置界面
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // NEW_TASK lets this start from a non-Activity context, and the package URI points the
        // settings screen at this app's own entry.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
        Log.I(TAG, "getPermissionAction END");
    }

    /**
     * Every path ends in one of two ways. Confirm goes to settings and waits for onAppResume. The
     * negative button, a cancel, or a failure while building the dialog end the check at once, so
     * the listener is still notified.
     */
    private void getPermissionWithConfirm() {
        Log.I(TAG, "getPermissionWithConfirm(), showPermissionDialog, ");
        // This local builder, named permission, hides the field of the same name inside this
        // method.
        AlertDialog.Builder permission = new AlertDialog.Builder(context);
        try {
            String permissionTitle = context.getString(R.string.str_request_permission_title);
            String permissionDesc = context.getString(R.string.str_reqeust_floating_window_permission_desc);
            String permissionYes = context.getString(R.string.str_yes);
            String permissionNo = context.getString(R.string.str_no);
            permission.setTitle(permissionTitle);
            permission.setMessage(permissionDesc);

            permission.setPositiveButton(permissionYes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Log.I(TAG, "permission builder click comfirm,goto get permission");
                    //进入设置系统权限界面
                    //PermissionIsSetting是对一次open的权限获取过程中 是否进入用户权限设置界面的记录
                    changePermissionStatusTo(PermissionCondition.PERMISSION_USER_IS_SETTING);
                    // Settings opens only after the state has been set, so the onAppResume that
                    // follows the user's return sees USER_IS_SETTING.
                    getPermissionAction();
                }
            });
            permission.setNegativeButton(permissionNo, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Log.I(TAG, "permission builder click cancel,goto GetEnd");
                    permissionGetEnd();//权限获取结束
                }
            });
            permission.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    Log.I(TAG, "permission builder click cancel,goto GetEnd");
                    permissionGetEnd();//权限获取结束
                }
            });
            Log.I(TAG, "Confirm.show()");
            permission.show();
            Log.I(TAG, "Confirm.show() end");
        } catch (Exception e) {
            Log.E(TAG, e.getMessage());
            e.printStackTrace();
            Log.I(TAG, "permission builder fatal exception Error ,goto GetEnd");
            permissionGetEnd();//权限获取结束
        }
    }

    public enum PermissionCondition {
        PERMISSION_FIRST_CHECKED,  //第一次check
        PERMISSION_USER_IS_SETTING,//这个为true才getPermissionEnd()
        PERMISSION_END,//权限获取结束
        PERMISSION_NOT_SUPPORTED;//不支持
    };
    /**
     * Null until createOrJoinRoom runs, so onAppPause takes no branch before then.
     */
    PermissionCondition permissionCondition;
    /**
     * The last result of checkPermission. A NOT_SUPPORTED result from the constructor is kept,
     * because createOrJoinRoom and open skip rechecking in that case.
     */
    FloatingPermission.Permission permission;
    /**
     * Time of the last terminal permission state, handed to the service on each open.
     */
    private long baseTime = 0;
    OnFloatingPermissionCheckListener onFloatingPermissionCheckListener = null;

    private BeeFloatingWindowService service = null;


    /**
     * Only clicks act; every other callback is left empty.
     */
    OnFloatingStateChangedListener onFloatingStateChangedListener = new OnFloatingStateChangedListener() {

        @Override
        public void onChangeWindowSize(List<View> views, boolean isSmall) {
        }

        @Override
        public void onUserAction(List<View> views, FloatingParams.UserAction userAction) {
            if (userAction == FloatingParams.UserAction.VIEW_CLICKED) {
                //点击浮层事件
                Log.I(TAG, "floatingWindow onClicked");
                // While in the background, this relaunches the activity class behind context, so
                // the cast needs createOrJoinRoom to have been given an Activity; REORDER_TO_FRONT
                // brings an existing instance forward.
                if(isAppBackground) {
                    // 点击浮层时把应用带回前台
                    Intent intent = new Intent(context, ((Activity)context).getClass());
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }else{
                    Log.I(TAG, "isAppBackground=false,onUserAction.onClick:do noting");
                }
            }
        }

        @Override
        public void onMove(int x, int y) {
        }

        @Override
        public void onBackground(List<View> views, boolean isBackground) {
            // 浮层在前台或者在后台
        }

        @Override
        public void onAttachedToWindow(List<View> allViews, int screenWidthDip, int screenHeightDip) {
            // 浮层显示
        }

        @Override
        public void onPreDetachFromWindow(List<View> views, FloatingParams.RemovedReason reason) {
            // 浮层被移除,但并未真正开始动画
        }

        @Override
        public void onPostDetachFromWindow(List<View> views, FloatingParams.RemovedReason reason) {
            // 浮层被移除,已经动画
        }

        @Override
        public void onAttachedError(List<View> views, Throwable t) {
            // 浮层显示异常
        }
    };
}
