/*
 * Carries out actions requested for a push message on behalf of a hosting Activity, such as
 * installing a downloaded APK, launching intents or URLs, showing dialogs and toasts, reporting
 * results and closing the screen. Each instance pairs a weak reference to that Activity with one
 * push entity, and most public methods re-read the reference and do nothing once the Activity has
 * been collected. Result codes flow through reportStatus to MessageDispatcher tagged with the
 * entity's messageId. Log texts and intent extra keys come from a static string table filled once
 * when the class loads.
 */
package cn.jpush.android.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.AppConfig;
import cn.jpush.android.api.NotificationHelper2;
import cn.jpush.android.data.ApkTask;
import cn.jpush.android.data.CustomPushEntity;
import cn.jpush.android.data.DownloadTask;
import cn.jpush.android.helpers.ConnectivityHelper;
import cn.jpush.android.helpers.MessageDispatcher;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.ui.PopWinActivity;
import cn.jpush.android.ui.PushActivity;
import cn.jpush.android.util.ActivityUtils;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.StringUtils;

import java.lang.ref.WeakReference;

public final class PushActionHandler {
    /**
     * Held weakly so this handler never keeps a finished Activity alive, which is why each method
     * fetches it again instead of caching it.
     */
    private final WeakReference<Activity> activityRef;

    /**
     * Its concrete type selects the branch in handlePushEntity, and its messageId tags every
     * reported result.
     */
    private final DownloadTask pushEntity;

    public PushActionHandler(Context context, DownloadTask pushEntity){
        // The cast means a Context that is not an Activity fails here with a ClassCastException
        // rather than later.
        this.activityRef = new WeakReference<Activity>((Activity)context);
        this.pushEntity = pushEntity;
    }

    /**
     * Branches on the entity type: an APK task with a file path is installed, and a custom entity
     * with an intent URI is started as an activity; both return early. An APK task without a path
     * or a custom entity without a URI falls through to ServiceInterface.processEntity, and any
     * other type is only logged.
     */
    public final void handlePushEntity(String cmd){
        if(this.activityRef.get() != null) {
            new StringBuilder(decodedStrings[0]).append(cmd);
            Logger.debug();

            Context context = this.activityRef.get();

            DownloadTask entity = this.pushEntity;
            if(entity.isApkTask()) {
                ApkTask apkTask = (ApkTask)entity;

                // cmd fills actionParam only when it is empty, so a value already on the entity is
                // kept.
                if(TextUtils.isEmpty(apkTask.actionParam)) apkTask.actionParam = cmd;

                if(!TextUtils.isEmpty(apkTask.apkPath)){
                    ActivityUtils.installApk(context, apkTask.apkPath);

                    // The notification is updated with code 0 and then code 1, in that order, and
                    // the early return skips processEntity.
                    NotificationHelper2.updateNotification(context, apkTask, 0);
                    NotificationHelper2.updateNotification(context, apkTask, 1);
                    return;
                }
            } else if(entity.isCustomEntity()) {
                CustomPushEntity customEntity = (CustomPushEntity) entity;

                if(TextUtils.isEmpty(customEntity.actionParam)) customEntity.actionParam = cmd;

                if(!TextUtils.isEmpty(customEntity.intentUri)){
                    context.startActivity(ActivityUtils.createPushIntent(context, entity, false));
                    return;
                }
            } else {
                // An entity that is neither kind is dropped after the warning; processEntity is
                // not reached.
                new StringBuilder(decodedStrings[1]).append(entity.type);
                Logger.warn();
                return;
            }

            // Reached only by an APK task with an empty apkPath or a custom entity with an empty
            // intentUri.
            ServiceInterface.processEntity(context, entity);
        }
    }

    /**
     * The Activity is finished only if openUrl returns normally; if it throws, the screen stays
     * open and an error is logged instead.
     */
    public final void openLinkAndFinish(String url) {
        Context context = this.activityRef.get();
        if(context != null) {
            try {
                ActivityUtils.openUrl(context, url);
                ((Activity) context).finish();
            } catch(Exception ex) {
                Logger.error(decodedStrings[7], decodedStrings[8]);
                return;
            }
        }
    }

    public final void startIntentAction(String act, String cmd) {
        Context context = this.activityRef.get();
        if(context != null) {
            try {
                // The action comes from the caller, and the app's own package name is added as a
                // category, so only components whose filters list that category can match.
                Intent intent = new Intent(act);
                intent.addCategory(context.getPackageName());
                intent.putExtra(decodedStrings[19], cmd);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Any exception from startActivity, such as no matching activity, is caught below
                // and logged with the action appended.
                context.startActivity(intent);
            } catch(Exception ex) {
                Logger.error(decodedStrings[7], decodedStrings[18] + act);
                return;
            }
        }
    }

    /**
     * Does nothing unless the live Activity is a PushActivity.
     */
    public final void dismissPushActivity() {
        Activity activity = this.activityRef.get();
        if(activity != null && activity instanceof PushActivity) {
            ((PushActivity)activity).dismiss();
        }
    }

    public final void startActivityByName(String className, String cmd) {
        new StringBuilder(decodedStrings[4]).append(className);
        Logger.debug();

        // An empty name is logged but execution continues; Class.forName then throws for it and
        // the catch below returns.
        if(StringUtils.isEmpty(className)) {
            Logger.error(decodedStrings[7], decodedStrings[3]);
        }

        Context context = this.activityRef.get();
        if(context != null) {
            Class clazz;
            try{
                clazz = Class.forName(className);
                if(clazz == null) return;
            } catch(Exception ex) {
                Logger.error(decodedStrings[7], decodedStrings[5]);
                return;
            }

            // Builds an explicit intent for the loaded class with cmd as an extra. It is started
            // in a new task, and startActivity sits outside the try, so its exceptions reach the
            // caller.
            Intent intent = new Intent(context, clazz);
            intent.putExtra(decodedStrings[6], cmd);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * A non-numeric or null code falls back to 1100, for example "abc" gives 1100 while "200"
     * gives 200. The Activity passed on may be null, since this method does not check the
     * reference.
     */
    private void reportStatus(String statusCode) {
        int code;
        try {
            code = Integer.parseInt(statusCode);
        } catch(Exception ex) {
            new StringBuilder(decodedStrings[15]).append(statusCode);
            Logger.error();
            code = 1100;
        }
        MessageDispatcher.reportActionResult(this.pushEntity.messageId, code, this.activityRef.get());
    }

    /**
     * The status is reported first, before either flag is read, so it is sent even when neither
     * flag is set.
     */
    public final void handleResult(String statusCode, String finishFlag, String notifFlag){
        if(this.activityRef.get() != null) {
            new StringBuilder(decodedStrings[9]).append(statusCode).append(decodedStrings[11]).append(finishFlag).append(decodedStrings[10]).append(notifFlag);
            Logger.debug();

            reportStatus(statusCode);

            boolean shouldFinish = false, shouldNotify = false;
            try{
                // Only "true", ignoring case, sets a flag; null or any other text leaves it false.
                shouldFinish = Boolean.parseBoolean(finishFlag);
                shouldNotify = Boolean.parseBoolean(notifFlag);
            } catch (Exception ex) {}

            // The notification is updated before finish so the call still gets a live Activity.
            if(shouldNotify) NotificationHelper2.updateNotification(this.activityRef.get(), this.pushEntity, 0);

            if(shouldFinish) this.activityRef.get().finish();
        }
    }

    /**
     * The callback id is parsed before the Activity check, and text that is not a number becomes
     * 0, for example "x" gives 0. The id then selects the listener from NotificationHelper2 for
     * the alert.
     */
    public final void showDialog(String title, String message, String callback) {
        int callbackId;
        try {
            callbackId = Integer.parseInt(callback);
        } catch(Exception ex) {
            new StringBuilder(decodedStrings[12]).append(callback);
            Logger.debug();
            callbackId = 0;
        }

        if(this.activityRef.get() != null) {
            new StringBuilder(decodedStrings[14]).append(title).append(decodedStrings[13]).append(message);
            Logger.debug();

            ActivityUtils.showAlertDialog(this.activityRef.get(), title, message, NotificationHelper2.createDialogListener(callbackId));
        }
    }

    /**
     * Shows the text as a short toast on the hosting Activity.
     */
    public final void showToast(String toast) {
        if(this.activityRef.get() != null) {
            new StringBuilder(decodedStrings[2]).append(toast);
            Logger.debug();

            Toast.makeText(this.activityRef.get(), toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing unless the live Activity is a PopWinActivity, which then receives cmd.
     */
    public final void updatePopWin(String cmd) {
        Activity activity = this.activityRef.get();
        if(activity != null && activity instanceof PopWinActivity) {
            ((PopWinActivity)activity).updateContent(cmd);
        }
    }

    /**
     * Sends cmd through ActivityUtils.sendBroadcast together with a fixed entry from the string
     * table.
     */
    public final void broadcastMessage(String cmd) {
        Context context = this.activityRef.get();
        if(context != null) {
            ActivityUtils.sendBroadcast(context, decodedStrings[16], cmd);
        }
    }

    /**
     * Runs four steps in order: report jpushTrack as a status code, handle the entity with cmd,
     * update the notification with code 0, then finish. On the APK install path the notification
     * has already been updated with 0 and 1 before this third update.
     */
    public final void handleAndFinish(String jpushTrack, String cmd) {
        if(this.activityRef.get() != null) {
            reportStatus(jpushTrack);

            handlePushEntity(cmd);

            NotificationHelper2.updateNotification(this.activityRef.get(), this.pushEntity, 0);

            this.activityRef.get().finish();
        }
    }

    /**
     * Does nothing unless AppConfig.debugEnabled is set, and forwards info to ConnectivityHelper
     * only while the Activity is alive.
     */
    public final void logDebugInfo(String info) {
        if(AppConfig.debugEnabled) {
            new StringBuilder(decodedStrings[17]).append(info);
            Logger.debug();

            if(this.activityRef.get() != null) {
                ConnectivityHelper.handleDebugInfo(this.activityRef.get(), info);
            }
        }
    }

    public final void finishActivity(){
        if(this.activityRef.get() != null) {
            Logger.debug();

            this.activityRef.get().finish();
        }
    }

    /**
     * Twenty entries are read by index in the methods above as log prefixes, an intent extra key
     * and a broadcast argument. The array is assigned only once, after the static block has
     * written every slot.
     */
    private static final String[] decodedStrings;

    // Decodes the XOR-encoded string table
    static {
        // Size 20 matches the indices 0 to 19 written by the stage switch below.
        String[] tmp = new String[20];
        // Starting at -1 sends the first decoded string to the default branch, which stores it at
        // index 0.
        int decodeStage = -1;
        String buffer = "";
        int bufferIdx = 0;
        outer:
        while(true) {
            char[] srcChars = buffer.toCharArray();
            int len = srcChars.length;
            int charIdx = 0;
            boolean shouldContinue = false;
            // With more than one character the transform is skipped on the first pass and the
            // length check runs first.
            if (len > 1) shouldContinue = true;
            while(true) {
                if(!shouldContinue) {
                    int keyIdx = charIdx;
                    while (true) {
                        char srcChar = srcChars[charIdx];
                        int key;
                        // The key depends on the character position modulo 5. Position 5 gives 0
                        // and key 107, and position 7 gives 2 and key 36, so the five keys repeat
                        // every five characters.
                        switch (keyIdx % 5) {
                            case 0:
                                key = 107;
                                break;
                            case 1:
                                key = 122;
                                break;
                            case 2:
                                key = 36;
                                break;
                            case 3:
                                key = 61;
                                break;
                            default:
                                key = 25;
                                break;
                        }
                        // XOR is applied in place on the char copy, so the source string itself is
                        // not changed.
                        srcChars[charIdx] = (char) (key ^ srcChar);
                        charIdx = keyIdx + 1;
                        if (len != 0) {
                            break;
                        }
                        keyIdx = charIdx;
                        charIdx = len;
                    }
                    shouldContinue = true;
                    continue;
                }
                // Once every position has been processed, the characters become an interned String
                // and are stored by the stage switch.
                if (len <= charIdx) {
                    String decodedString = new String(srcChars).intern();
                    // Each stage stores at bufferIdx, then moves the index and the stage on by
                    // one. The default branch (stage -1) fills index 0, case 0 fills 1, and so on
                    // through case 17, which fills 18.
                    switch (decodeStage) {
                        case 0:
                            tmp[bufferIdx] = decodedString;
                            bufferIdx = 2;
                            decodeStage = 1;
                            buffer = "";
                            continue outer;
                        case 1:
                            tmp[bufferIdx] = decodedString;
                            buffer = "";
                            bufferIdx = 3;
                            decodeStage = 2;
                            continue outer;
                        case 2:
                            tmp[bufferIdx] = decodedString;
                            buffer = "";
                            bufferIdx = 4;
                            decodeStage = 3;
                            continue outer;
                        case 3:
                            tmp[bufferIdx] = decodedString;
                            bufferIdx = 5;
                            buffer = "";
                            decodeStage = 4;
                            continue outer;
                        case 4:
                            tmp[bufferIdx] = decodedString;
                            bufferIdx = 6;
                            decodeStage = 5;
                            buffer = "";
                            continue outer;
                        case 5:
                            tmp[bufferIdx] = decodedString;
                            bufferIdx = 7;
                            decodeStage = 6;
                            buffer = "";
                            continue outer;
                        case 6:
                            tmp[bufferIdx] = decodedString;
                            bufferIdx = 8;
                            decodeStage = 7;
                            buffer = "";
                            continue outer;
                        case 7:
                            tmp[bufferIdx] = decodedString;
                            bufferIdx = 9;
                            decodeStage = 8;
                            buffer = "";
                            continue outer;
                        case 8:
                            tmp[bufferIdx] = decodedString;
                            bufferIdx = 10;
                            decodeStage = 9;
                            buffer = "";
                            continue outer;
                        case 9:
                            tmp[bufferIdx] = decodedString;
                            bufferIdx = 11;
                            decodeStage = 10;
                            buffer = "";
                            continue outer;
                        case 10:
                            tmp[bufferIdx] = decodedString;
                            bufferIdx = 12;
                            decodeStage = 11;
                            buffer = "";
                            continue outer;
                        case 11:
                            tmp[bufferIdx] = decodedString;
                            bufferIdx = 13;
                            decodeStage = 12;
                            buffer = "";
                            continue outer;
                        case 12:
                            tmp[bufferIdx] = decodedString;
                            bufferIdx = 14;
                            decodeStage = 13;
                            buffer = "";
                            continue outer;
                        case 13:
                            tmp[bufferIdx] = decodedString;
                            bufferIdx = 15;
                            decodeStage = 14;
                            buffer = "";
                            continue outer;
                        case 14:
                            tmp[bufferIdx] = decodedString;
                            bufferIdx = 16;
                            decodeStage = 15;
                            buffer = "";
                            continue outer;
                        case 15:
                            tmp[bufferIdx] = decodedString;
                            bufferIdx = 17;
                            decodeStage = 16;
                            buffer = "";
                            continue outer;
                        case 16:
                            tmp[bufferIdx] = decodedString;
                            bufferIdx = 18;
                            decodeStage = 17;
                            buffer = "";
                            continue outer;
                        case 17:
                            tmp[bufferIdx] = decodedString;
                            bufferIdx = 19;
                            decodeStage = 18;
                            buffer = "";
                            continue outer;
                        case 18:
                            tmp[bufferIdx] = decodedString;
                            // Stage 18 fills the last slot, index 19, and only then publishes the
                            // table and leaves the outer loop.
                            decodedStrings = tmp;
                            break outer;
                        default:
                            tmp[bufferIdx] = decodedString;
                            bufferIdx = 1;
                            decodeStage = 0;
                            buffer = "";
                            continue outer;
                    }
                }
                shouldContinue = false;
            }
        }
    }
}
