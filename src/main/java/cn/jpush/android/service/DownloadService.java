/*
 * An IntentService that takes a DownloadTask from each intent's Serializable extra and drives its
 * notifications. onHandleIntent checks the task and external storage, records the task in the
 * static pendingQueue, may post a first progress notification, and passes the task with the shared
 * Bundle to b. updateProgress, showResultNotification and onDownloadFinished build the progress,
 * status and completion notifications; the static ones take the service as an argument.
 * processQueue drains pendingQueue from any Context, handing off tasks with w set and keeping the
 * rest. All keys and texts come from the strings table, which the static initializer fills before
 * any instance exists.
 */
package cn.jpush.android.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.jpush.android.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DownloadService
  extends IntentService
{
  /**
   * Static and thread-safe, so processQueue, hasQueue and onHandleIntent share one queue per
   * process whether or not a service instance is alive.
   */
  public static ConcurrentLinkedQueue<cn.jpush.android.data.DownloadTask> pendingQueue = new ConcurrentLinkedQueue();
  /**
   * Created once per process in onCreate and passed to every b built in onHandleIntent, so all
   * service instances see the same Bundle.
   */
  private static Bundle sharedBundle;
  NotificationManager notificationManager;
  /**
   * Overwritten by every handled intent; it only holds the task of the intent being processed.
   */
  cn.jpush.android.data.DownloadTask task;
  private g serviceHandler;
  Notification legacyNotification;
  /**
   * Built on the first updateProgress call and reused afterwards, so only title, text and content
   * change between updates.
   */
  private Notification.Builder notificationBuilder;
  private RemoteViews remoteViews;
  /**
   * Resource ids start at 0; layoutId staying 0 (or null) makes updateProgress use the standard
   * title and text instead of RemoteViews.
   */
  private Integer titleViewId = Integer.valueOf(0);
  private Integer progressBarId = Integer.valueOf(0);
  private Integer iconViewId = Integer.valueOf(0);
  private Integer percentViewId = Integer.valueOf(0);
  private Integer layoutId = Integer.valueOf(0);
  Handler mainHandler = new f(this);
  /**
   * Filled by the static initializer below; every lookup by index in this class reads from it.
   */
  static final String[] strings;
  
  // Decodes the XOR-obfuscated string table
  static {
    // Each outer pass converts one entry, stores it in decoded[slot] and moves on: state starts at
    // -1 so the default branch fills slot 0, states 0 to 19 fill slots 1 to 20, and state 20 fills
    // slot 21.
    String[] decoded = new String[22];
    int state = -1;
    String encoded = "";
    int slot = 0;
    outer:
    while (true)
    {
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int pos;
      int stage;
      if (length <= 1)
      {
        pos = 0;
        stage = 0;
      }
      else
      {
        pos = 0;
        stage = 1;
      }
      while (true)
      {
        if (stage == 0)
        {
          int at = pos;
          while (true)
          {
            char ch = chars[at];
            int key;
            // The key depends only on the character's position modulo 5, so the key sequence
            // repeats every five characters.
            switch (pos % 5)
            {
            case 0: 
              key = 39;
              break;
            case 1: 
              key = 107;
              break;
            case 2: 
              key = 64;
              break;
            case 3: 
              key = 107;
              break;
            default: 
              key = 87;
              break;
            }
            chars[at] = (char)(key ^ ch);
            pos++;
            if (length != 0) {
              break;
            }
            at = length;
          }
          stage = 1;
          continue;
        }
        if (length <= pos)
        {
          String value = new String(chars).intern();
          switch (state)
          {
          case 0: 
            decoded[slot] = value;
            encoded = "";
            slot = 2;
            state = 1;
            continue outer;
          case 1: 
            decoded[slot] = value;
            encoded = "";
            slot = 3;
            state = 2;
            continue outer;
          case 2: 
            decoded[slot] = value;
            encoded = "";
            slot = 4;
            state = 3;
            continue outer;
          case 3: 
            decoded[slot] = value;
            encoded = "";
            slot = 5;
            state = 4;
            continue outer;
          case 4: 
            decoded[slot] = value;
            encoded = "";
            slot = 6;
            state = 5;
            continue outer;
          case 5: 
            decoded[slot] = value;
            encoded = "";
            slot = 7;
            state = 6;
            continue outer;
          case 6: 
            decoded[slot] = value;
            encoded = "";
            slot = 8;
            state = 7;
            continue outer;
          case 7: 
            decoded[slot] = value;
            encoded = "";
            slot = 9;
            state = 8;
            continue outer;
          case 8: 
            decoded[slot] = value;
            encoded = "";
            slot = 10;
            state = 9;
            continue outer;
          case 9: 
            decoded[slot] = value;
            encoded = "";
            slot = 11;
            state = 10;
            continue outer;
          case 10: 
            decoded[slot] = value;
            encoded = "";
            slot = 12;
            state = 11;
            continue outer;
          case 11: 
            decoded[slot] = value;
            encoded = "";
            slot = 13;
            state = 12;
            continue outer;
          case 12: 
            decoded[slot] = value;
            encoded = "";
            slot = 14;
            state = 13;
            continue outer;
          case 13: 
            decoded[slot] = value;
            encoded = "";
            slot = 15;
            state = 14;
            continue outer;
          case 14: 
            decoded[slot] = value;
            encoded = "";
            slot = 16;
            state = 15;
            continue outer;
          case 15: 
            decoded[slot] = value;
            encoded = "";
            slot = 17;
            state = 16;
            continue outer;
          case 16: 
            decoded[slot] = value;
            encoded = "";
            slot = 18;
            state = 17;
            continue outer;
          case 17: 
            decoded[slot] = value;
            encoded = "";
            slot = 19;
            state = 18;
            continue outer;
          case 18: 
            decoded[slot] = value;
            encoded = "";
            slot = 20;
            state = 19;
            continue outer;
          case 19: 
            decoded[slot] = value;
            encoded = "";
            slot = 21;
            state = 20;
            continue outer;
          case 20: 
            decoded[slot] = value;
            // The array is published only here, after all 22 slots have been filled.
            strings = decoded;
            break outer;
          default: 
            decoded[slot] = value;
            encoded = "";
            slot = 1;
            state = 0;
            continue outer;
          }
        }
        stage = 0;
      }
    }
  }
  
  public DownloadService()
  {
    // IntentService uses this name for its worker thread.
    super(strings[0]);
  }
  
  public static void processQueue(Context context)
  {
    new StringBuilder(strings[1]).append(pendingQueue.size());
    Logger.debug();
    // Tasks to keep are collected here instead of being offered back at once, because offering
    // them inside the loop would let poll return them again and the loop would never end.
    ArrayList list = new ArrayList();
    for (;;)
    {
      cn.jpush.android.data.DownloadTask queued = pendingQueue.poll();
      if (queued == null) {
        break;
      }
      // Tasks with w set are passed to ServiceInterface.a and dropped from the queue.
      if (queued.w)
      {
        new StringBuilder(strings[2]).append(queued.messageId);
        Logger.debug();
        ServiceInterface.a(context, queued);
      }
      else
      {
        Logger.verbose();
        list.add(queued);
      }
    }
    // Kept tasks go back in their original order; tasks another thread offered during the drain
    // may now sit ahead of them.
    Iterator iterator = list.iterator();
    while (iterator.hasNext()) {
      pendingQueue.offer((cn.jpush.android.data.DownloadTask)iterator.next());
    }
  }
  
  final void updateProgress(cn.jpush.android.data.DownloadTask downloadTask, int notificationId, long downloaded, long total)
  {
    // Notification.Builder exists only from HONEYCOMB on; older systems fill the public fields of
    // a Notification directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    {
      if (this.notificationBuilder == null)
      {
        this.notificationBuilder = new Notification.Builder(getApplicationContext()).setSmallIcon(android.R.drawable.stat_sys_download).setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_LIGHTS).setOngoing(true);
        Intent intent = new Intent();
        // The intent is empty and the request code is the notification id, so each notification id
        // has its own PendingIntent, updated in place by FLAG_UPDATE_CURRENT.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        this.notificationBuilder.setContentIntent(pendingIntent);
      }
      String title = downloadTask.s_2;
      String text = strings[21];
      // Example: 512 of 2048 bytes gives 25. With total 0 and downloaded 0, as in the first call
      // from onHandleIntent, the float division is NaN and the cast gives 0.
      int percent = (int)(100.0F * ((float)downloaded / (float)total));
      // The number is added to the text only when the total is known; the custom layout below
      // shows percent in every case.
      if (total > 0L) {
        text = text + percent + "";
      }
      // The null check is needed because onCreate stores whatever the id lookup map returns.
      if ((this.layoutId != null) && (this.layoutId.intValue() > 0))
      {
        // The RemoteViews and its icon are set up once; later calls only change the texts and the
        // progress bar.
        if (this.remoteViews == null)
        {
          this.remoteViews = new RemoteViews(getPackageName(), this.layoutId.intValue());
          this.remoteViews.setImageViewResource(this.iconViewId.intValue(), cn.jpush.android.e.b_3);
        }
        this.remoteViews.setTextViewText(this.titleViewId.intValue(), title);
        this.remoteViews.setTextViewText(this.percentViewId.intValue(), percent + "");
        this.remoteViews.setProgressBar(this.progressBarId.intValue(), 100, percent, false);
        this.notificationBuilder.setContent(this.remoteViews);
      }
      else
      {
        Intent intent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        this.notificationBuilder.setContentTitle(title).setContentText(text).setContentIntent(pendingIntent);
      }
      // Posting again with the same id replaces the earlier notification instead of adding a new
      // one.
      this.notificationManager.notify(notificationId, this.notificationBuilder.getNotification());
    }
    else
    {
      // Same steps as above for systems without Notification.Builder, using the reused
      // legacyNotification.
      if (this.legacyNotification == null)
      {
        this.legacyNotification = new Notification();
        this.legacyNotification.icon = android.R.drawable.stat_sys_download;
        this.legacyNotification.when = System.currentTimeMillis();
        this.legacyNotification.flags = Notification.FLAG_ONGOING_EVENT;
        this.legacyNotification.defaults = Notification.DEFAULT_LIGHTS;
        Intent intent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        this.legacyNotification.contentIntent = pendingIntent;
      }
      String title = downloadTask.s_2;
      String text = strings[21];
      int percent = (int)(100.0F * ((float)downloaded / (float)total));
      if (total > 0L) {
        text = text + percent + "";
      }
      if ((this.layoutId != null) && (this.layoutId.intValue() > 0))
      {
        if (this.remoteViews == null)
        {
          this.remoteViews = new RemoteViews(getPackageName(), this.layoutId.intValue());
          this.remoteViews.setImageViewResource(this.iconViewId.intValue(), cn.jpush.android.e.b_3);
        }
        this.remoteViews.setTextViewText(this.titleViewId.intValue(), title);
        this.remoteViews.setTextViewText(this.percentViewId.intValue(), percent + "");
        this.remoteViews.setProgressBar(this.progressBarId.intValue(), 100, percent, false);
        this.legacyNotification.contentView = this.remoteViews;
      }
      else
      {
        Intent intent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        cn.jpush.android.api.m.a(this.legacyNotification, this, title, text, pendingIntent);
      }
      if (this.legacyNotification != null) {
        this.notificationManager.notify(notificationId, this.legacyNotification);
      }
    }
  }
  
  final void showNotification(cn.jpush.android.data.DownloadTask downloadTask, boolean useActivityIntent)
  {
    boolean styleFlag = downloadTask.c();
    boolean viaReceiver;
    Intent intent;
    // APK tasks route the tap through a broadcast to PushReceiver unless the caller asks for the
    // activity intent; all other tasks always use the activity intent.
    if ((downloadTask.isApkTask()) && (!useActivityIntent))
    {
      viaReceiver = true;
      intent = new Intent();
      intent.putExtra(strings[6], downloadTask);
      intent.setClass(getApplicationContext(), PushReceiver.class);
      intent.setAction(strings[20]);
      // The value of t is set on the task before the notification is built from it.
      if (downloadTask.c()) {
        downloadTask.t = strings[18];
      } else {
        downloadTask.t = strings[19];
      }
    }
    else
    {
      intent = cn.jpush.android.util.ActivityUtils.createPushIntent(getApplicationContext(), downloadTask, false);
      viaReceiver = false;
    }
    // The second argument is 0 here but 1 in onHandleIntent, so this notification and the progress
    // notification may get different ids.
    int notificationId = cn.jpush.android.api.m.a(downloadTask, 0);
    Notification notification = cn.jpush.android.api.m.a(getApplicationContext(), notificationId, intent, downloadTask, styleFlag, viaReceiver);
    // A null from m.a posts nothing and only logs an error.
    if (notification != null) {
      this.notificationManager.notify(notificationId, notification);
    } else {
      Logger.error();
    }
  }
  
  static void showResultNotification(DownloadService service, int notificationId, cn.jpush.android.data.DownloadTask downloadTask, int status)
  {
    // Nothing is shown for status 0 or when e() is true; statuses other than 1, 2 and 3 return
    // without a notification.
    if ((status != 0) && (!downloadTask.e()))
    {
      // flags starts at 4 for statuses 2 and 3; status 1 replaces it with FLAG_ONGOING_EVENT so
      // that notification stays until removed.
      int flags = 4;
      String text;
      if (2 == status)
      {
        text = strings[9];
      }
      else if (3 == status)
      {
        text = strings[7];
      }
      else
      {
        if (1 != status) {
          return;
        }
        text = strings[8];
        flags = Notification.FLAG_ONGOING_EVENT;
      }
      String title = downloadTask.s_2;
      Intent intent = new Intent();
      // When b.a(status) holds, the intent targets this service with the task under the same extra
      // key onHandleIntent reads, so tapping the notification sends the task back through
      // onHandleIntent with z set to -1; otherwise the intent is empty.
      if (b.a(status))
      {
        intent.setClass(service.getApplicationContext(), DownloadService.class);
        downloadTask.z = -1;
        intent.putExtra(strings[6], downloadTask);
      }
      // PendingIntent.getService starts the service, not an activity, when the notification is
      // tapped.
      PendingIntent pendingIntent = PendingIntent.getService(service, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
      Notification notification;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
      {
        notification = new Notification.Builder(service.getApplicationContext()).setContentTitle(title).setContentText(text)
          .setContentIntent(pendingIntent).setWhen(System.currentTimeMillis())
          .setSmallIcon(android.R.drawable.stat_sys_download_done).getNotification();
        notification.flags = flags;
      }
      else
      {
        notification = new Notification();
        notification.icon = android.R.drawable.stat_sys_download_done;
        notification.when = System.currentTimeMillis();
        notification.flags = flags;
        cn.jpush.android.api.m.a(notification, service.getApplicationContext(), title, text, pendingIntent);
      }
      service.notificationManager.notify(notificationId, notification);
    }
  }
  
  static void onDownloadFinished(DownloadService service, cn.jpush.android.data.DownloadTask downloadTask)
  {
    // Tasks with e() set are handed to ActivityUtils.b and get no notification or install step
    // here.
    if (downloadTask.e())
    {
      cn.jpush.android.util.ActivityUtils.b(service.getApplicationContext(), downloadTask);
      return;
    }
    // The path comes from the APK field for APK tasks, from the field of s when b() is true, and
    // is empty otherwise, which leads to the debug branch at the end.
    String path;
    if (downloadTask.isApkTask()) {
      path = ((cn.jpush.android.data.ApkTask)downloadTask).apkPath;
    } else if (downloadTask.b()) {
      path = ((cn.jpush.android.data.s)downloadTask).I;
    } else {
      path = "";
    }
    if ((downloadTask.isApkTask()) && (!TextUtils.isEmpty(path)))
    {
      cn.jpush.android.data.ApkTask apkTask = (cn.jpush.android.data.ApkTask)downloadTask;
      String extraInfo = apkTask.I ? apkTask.E : strings[3];
      PackageInfo packageInfo = null;
      // Parsing the archive may fail; the exception is logged and the package name falls back to
      // an empty string.
      try
      {
        packageInfo = service.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_CONFIGURATIONS);
      }
      catch (Exception exception)
      {
        Logger.logException();
      }
      String packageName;
      if (packageInfo != null) {
        packageName = packageInfo.packageName;
      } else {
        packageName = "";
      }
      // The package name parsed from the file wins; the task's a field is used only when parsing
      // gave nothing and a is not empty.
      cn.jpush.android.data.b.a(service, downloadTask,
        (TextUtils.isEmpty(packageName)) && (!TextUtils.isEmpty(apkTask.a)) ? apkTask.a : packageName, extraInfo);
      // When this check holds, only the activity-intent notification is shown; otherwise N and O
      // decide independently, so a task may get the notification, the install step, both, or
      // neither.
      if (cn.jpush.android.helpers.f.a(apkTask.G, apkTask.H, service.getApplicationContext()))
      {
        service.showNotification(downloadTask, true);
      }
      else
      {
        if (apkTask.N) {
          service.showNotification(downloadTask, false);
        }
        if (apkTask.O) {
          cn.jpush.android.util.ActivityUtils.installApk(service.getApplicationContext(), path);
        }
        if ((!apkTask.N) && (!apkTask.O)) {
          Logger.debug();
        }
      }
    }
    else if ((downloadTask.b()) && (!TextUtils.isEmpty(path)))
    {
      // Non-APK tasks that pass b() with a path get the notification built with the activity
      // intent.
      service.showNotification(downloadTask, false);
    }
    else
    {
      // Reached for tasks with an empty path and for tasks that are neither APK nor b() tasks.
      new StringBuilder(strings[4]).append(path);
      Logger.debug();
    }
  }
  
  public static boolean hasQueue()
  {
    // ConcurrentLinkedQueue.size walks the whole queue, so the cost grows with the number of
    // pending tasks.
    return pendingQueue.size() > 0;
  }
  
  @Override
  public void onCreate()
  {
    Logger.debug();
    super.onCreate();
    this.serviceHandler = new g(this, getApplicationContext());
    this.notificationManager = (NotificationManager)getSystemService(strings[17]);
    // Only the first instance in the process creates the Bundle; later instances reuse it.
    if (sharedBundle == null) {
      sharedBundle = new Bundle();
    }
    try
    {
      // The lookup runs only while layoutId still holds its default 0.
      if (this.layoutId.intValue() == 0)
      {
        // m.a is given a name and a list of names and returns a map keyed by those names; an empty
        // map leaves the defaults in place.
        HashMap<String, Integer> layoutIds = cn.jpush.android.api.m.a(strings[15], new String[] { strings[10] });
        if (layoutIds.size() > 0) {
          this.layoutId = layoutIds.get(strings[10]);
        }
        HashMap<String, Integer> viewIds = cn.jpush.android.api.m.a(strings[14],
          new String[] { strings[16], strings[12], strings[13], strings[11] });
        if (viewIds.size() > 0)
        {
          this.titleViewId = viewIds.get(strings[16]);
          this.progressBarId = viewIds.get(strings[12]);
          this.iconViewId = viewIds.get(strings[13]);
          this.percentViewId = viewIds.get(strings[11]);
        }
      }
    }
    catch (Exception exception)
    {
      // Any failure keeps layoutId at 0 or null, so updateProgress falls back to the standard
      // notification text.
      Logger.logException();
    }
  }
  
  @Override
  public void onDestroy()
  {
    Logger.debug();
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    Logger.debug();
    // IntentService calls this on its worker thread, one intent at a time, so the task field is
    // not shared between two running calls.
    this.task = (cn.jpush.android.data.DownloadTask)intent.getSerializableExtra(strings[6]);
    if (this.task == null)
    {
      Logger.warn();
    }
    else if (!Environment.getExternalStorageState().equals(strings[5]))
    {
      // Without the expected external storage state the task is neither queued nor started; the
      // handler gets message 0.
      Logger.warn();
      this.serviceHandler.sendEmptyMessage(0);
    }
    else if (this.task.x)
    {
      // Tasks with x set are logged and skipped.
      Logger.debug();
    }
    else
    {
      // Reports code 1012 for the task's message before queueing it.
      if (this.task.v) {
        cn.jpush.android.helpers.MessageDispatcher.reportActionResult(this.task.messageId, 1012, this);
      }
      // contains uses the task's equals, so an equal task already in the queue is not added twice.
      if (!pendingQueue.contains(this.task)) {
        pendingQueue.offer(this.task);
      }
      int notificationId = cn.jpush.android.api.m.a(this.task, 1);
      cn.jpush.android.data.DownloadTask current = this.task;
      boolean showProgress;
      // e() tasks always get showProgress true; APK tasks only when the helper check holds,
      // otherwise b() decides.
      if (current.e())
      {
        showProgress = true;
      }
      else
      {
        boolean matched;
        if (current.isApkTask())
        {
          cn.jpush.android.data.ApkTask apkTask = (cn.jpush.android.data.ApkTask)current;
          if (!cn.jpush.android.helpers.f.a(apkTask.G, apkTask.H, this))
          {
            // The first update passes 0 and 0, giving percent 0 and the text without a number.
            updateProgress(current, notificationId, 0L, 0L);
            matched = false;
          }
          else
          {
            matched = true;
          }
        }
        else
        {
          matched = false;
        }
        showProgress = (matched) || (current.b());
      }
      // The worker thread keeps this lower priority for every later intent it handles.
      Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
      // The b instance is not stored; it gets the service, the task, the shared Bundle, an e built
      // from showProgress and the notification id, and 3000.
      new b(this, this.task, sharedBundle, new e(this, showProgress, notificationId), 3000);
    }
  }
}
