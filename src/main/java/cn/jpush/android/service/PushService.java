/*
 * Runs the Android background service that keeps a push connection alive. onStartCommand routes
 * each intent action to one of several jobs: starting a connection, queueing an outbound message
 * on the channel thread, updating stored settings, or keeping local notifications and badges in
 * step. Connection work runs as a ConnectTask on a single-thread executor. The static callbacks
 * onConnected, onDisconnected, onHeartbeatResponse and onHeartbeatTimeout update the shared fields
 * connected, retryCount, failCount and lastHeartbeatTime, and post delayed messages to the
 * PushHandler. onCreate builds the handler and, when push is enabled, the send thread; onDestroy
 * tears down the handler queue, the send thread, the connection and the executor.
 */
package cn.jpush.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import cn.jpush.android.AppSettings;
import cn.jpush.android.AppConfig;
import cn.jpush.android.ServiceBinder;
import cn.jpush.android.data.JPushLocalNotification;
import cn.jpush.android.helpers.ConnectingHelper;
import cn.jpush.android.helpers.PushBinder;
import cn.jpush.android.helpers.BadgeHelper;
import cn.jpush.android.helpers.MessageDispatcher;
import cn.jpush.android.api.NotificationHelper2;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.PushAlarmHelper;
import cn.jpush.android.util.ConfigReset;
import cn.jpush.android.util.StringUtils;
import cn.jpush.android.util.ActivityUtils;
import cn.jpush.android.util.ReportUtil;
import cn.jpush.android.util.CounterUtil;
import cn.jpush.protocol.packet.request.DelayedMessage;
import cn.jpush.protocol.packet.request.TimedRequest;
import cn.jpush.protocol.packet.factory.MessageFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends Service {
	/**
	 * Message codes posted to the PushHandler. The code here uses hasMessages and removeMessages
	 * on them so that, for some kinds, no more than one message is pending at a time.
	 */
	private static final int PUSH_STOPED = 1003;
	private static final int HANDLE_DELAYED_KEEP_ALIVE = 1004;
	private static final int HANDLE_KEEP_ALIVE = 1005;
	private static final int PUSH_KEEP_ALIVE = 1006;
	private static final int HANDLE_CONNECT = 1011;
	private static final int HANDLE_HEARTBEAT_TIMEOUT = 1022;

	/**
	 * Filled once by the static initializer. Its indexes serve as log tags, intent action names,
	 * bundle keys and the system service name used in onCreate.
	 */
	static final String[] strings;

	private ServiceBinder binder = null;
	/**
	 * Holds the id of the thread that ran onCreate, so other code can tell whether it is on the
	 * service's main thread.
	 */
	public static long mainThreadId;

	/**
	 * When false, onStartCommand ignores every intent and only posts PUSH_STOPED.
	 */
	private boolean pushEnabled = true;

	public static String userTag;
	public static boolean tagEnabled;
	public static boolean aliasEnabled;

	/**
	 * Set true in onConnected and false in onDisconnected. Together with a non-zero connection
	 * handle, a false value means a connection was opened but not yet confirmed (see
	 * isConnectionActive).
	 */
	boolean connected = false;
	PushHandler handler;
	ConnectTask connectTask;
	ChannelThread sendThread;
	ExecutorService executor;

	/**
	 * 重连次数
	 */
	int retryCount = 0;
	/**
	 * 心跳超时次数
	 */
	int failCount = 0;
	/**
	 * 上次收到心跳回应的时间
	 */
	long lastHeartbeatTime = 0L;

	static {
		// Each entry of this table is passed through decode into an array of the same length, so
		// every index keeps its position.
		String[] encoded = new String[] {
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			decoded[i] = decode(encoded[i]);
		}
		strings = decoded;
		userTag = decode("");
		tagEnabled = false;
		aliasEnabled = false;
	}

	// 解码混淆字符串
	private static String decode(String s) {
		// Each char is XORed with a key chosen by its position modulo 5. For example, index 7
		// gives 7 % 5 = 2, which selects 85. Because XOR undoes itself, running the result through
		// again restores the input. The result is interned, so equal results share one instance.
		char[] cs = s.toCharArray();
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 1;
				break;
			case 1:
				key = 48;
				break;
			case 2:
				key = 85;
				break;
			case 3:
				key = 71;
				break;
			default:
				key = 123;
				break;
			}
			cs[i] = (char) (key ^ cs[i]);
		}
		return new String(cs).intern();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.debug();
		return binder;
	}

	@Override
	public void onCreate() {
		Logger.info();
		new StringBuilder(strings[67]).append(Thread.currentThread().getId());
		Logger.verbose();
		// This flag is set true here and cleared in onDestroy.
		AppConfig.serviceRunning = true;
		binder = new PushBinder(this);
		mainThreadId = Thread.currentThread().getId();

		ServiceInterface.setServiceEnabled(getApplicationContext(), true);

		super.onCreate();

		// The handler is created before AppConfig.init. Even when init fails or push is disabled,
		// onStartCommand can therefore still post PUSH_STOPED.
		handler = new PushHandler(this);

		Logger.debug(strings[0], strings[66]);
		// If init fails or push is disabled, sendThread stays null. Later send requests then post
		// PUSH_STOPED instead of sending.
		if (AppConfig.init(getApplicationContext())) {

			pushEnabled = ActivityUtils.isPushEnabled(getApplicationContext());
			if (!pushEnabled) {
				Logger.warn(strings[0], strings[69]);
			} else {
				sendThread = new ChannelThread(getApplicationContext(), handler);

				Context ctx = getApplicationContext();
				String currentRegistrationID = AppSettings.getRegistrationId();
				// The stored registration ID is cleared and the config reset only when the ID is
				// non-empty, differs from strings[68], and does not match the app key ignoring
				// case.
				if (!StringUtils.isEmpty(currentRegistrationID)
						&& !strings[68].equals(currentRegistrationID)
						&& !AppConfig.appKey
								.equalsIgnoreCase(currentRegistrationID)) {
					Logger.debug(strings[65], strings[64]);
					AppSettings.clearRegistrationId();
					ConfigReset.reset(ctx);
				}

				ActivityUtils.onServiceCreated(getApplicationContext());
			}
		}

		Logger.verbose();

		// The interval is stored in seconds. For example, 280 becomes 280000 ms, so the first
		// alarm fires 280000 ms from now and repeats at about that spacing.
		long inerval = AppSettings.getHeartbeatInterval() * 1000L;
		long currentTs = System.currentTimeMillis();
		Intent i = new Intent(this, AlarmReceiver.class);
		// Request code 0 and flags 0 yield the same PendingIntent on every onCreate. Setting the
		// alarm again therefore replaces the earlier repeating alarm rather than adding a second
		// one.
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
		AlarmManager am = (AlarmManager) getSystemService(strings[63]);
		am.setInexactRepeating(AlarmManager.RTC_WAKEUP, currentTs + inerval,
				inerval, pi);

		if (AppConfig.keepAliveEnabled) {
			scheduleKeepAlive(0L);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		new StringBuilder(strings[14]).append(android.os.Process.myPid());
		Logger.debug();
		AppConfig.serviceRunning = false;

		if (handler != null) {
			// Passing null removes every pending message, so no keep-alive, connect or timeout
			// fires after the service is gone.
			handler.removeCallbacksAndMessages(null);
		}

		ActivityUtils.onServiceDestroyed(getApplicationContext());

		if (sendThread != null) {
            // On API 18 and later quitSafely is used; older levels fall back to quit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                sendThread.quitSafely();
            } else {
                sendThread.quit();
            }
		}

		// The connect task is stopped only when a connection handle is currently set.
		if (connectTask != null && ConnectTask.connectionHandle.get() != 0L) {
			connectTask.stop();
		}
		if (executor != null && !executor.isShutdown()) {
			shutdownExecutor(executor);
		}
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		Logger.debug(strings[0],
				strings[33] + intent + strings[30]
						+ AppConfig.appForeground
						+ strings[23]
						+ ConnectTask.connectionHandle.get());
		if (!pushEnabled) {
			Logger.debug(strings[0], strings[58]);
			// The 100 ms delayed PUSH_STOPED lets this call return first. START_STICKY still asks
			// the system to restart the service if it is killed.
			handler.sendEmptyMessageDelayed(PUSH_STOPED, 100L);
			return START_STICKY;
		}

		String action = null;
		Bundle bundle = null;
		// A sticky restart delivers a null intent. In that case action and bundle stay null and no
		// branch below runs.
		if (intent != null) {
			action = intent.getAction();
			bundle = intent.getExtras();
		}
		if (bundle != null) {
			new StringBuilder(strings[15]).append(bundle.toString());
			Logger.verbose();
		}
		// Every branch needs both an action and extras; an intent with an action but no extras is
		// ignored.
		if (action != null && bundle != null) {
			Logger.debug(strings[0], strings[46] + action);
			if (strings[49].equals(action)) {
				String data = bundle.getString(strings[19]);
				int msgType = bundle.getInt(strings[54]);
				// A message is built only when the data string is present and the type is
				// non-zero.
				if (data != null && msgType != 0) {
					DelayedMessage msg = MessageFactory.create(data, msgType).build(
							AppConfig.appKey);

					// Default send timeout is 60000 ms; types 3 and 4 get 300000 ms.
					int timeout = 60 * 1000;

					switch (msgType) {
					case 3:
					case 4:
						timeout = 5 * 60 * 1000;
						break;
					default:
						break;
					}
					// For type 1, push is re-enabled and a connection started only if
					// ServiceInterface allows it; otherwise the disabled state is stored. The
					// message is still handed to the send thread below in both cases.
					if(msgType == 1){
						if(ServiceInterface.isPushAllowed(getApplicationContext())){
							AppSettings.setPushEnabled(getApplicationContext(), true);
							AppSettings.setServiceState(getApplicationContext(),0);
							ServiceInterface.setServiceEnabled(getApplicationContext(),true);
							startConnection();
						} else{
							AppSettings.setPushEnabled(getApplicationContext(), false);
						}
					}
					if (sendThread == null) {
						Logger.error(strings[0], strings[44]);
						handler.sendEmptyMessageDelayed(PUSH_STOPED, 100L);
					} else {
						sendThread.send(msg, timeout);
					}
				} else {
					Logger.error(strings[0], strings[56]);
				}
			} else if (strings[35].equals(action)) {
				// The wake lock is held across the whole branch and released after the handler
				// messages are queued.
				ActivityUtils.acquireWakeLock(this);

				// Keep-alive action. With no connection handle it reconnects. With a non-empty
				// from extra and delay 0, an immediate keep-alive is posted only if no delayed one
				// is pending. A non-zero delay, e.g. 5000, replaces both kinds with one
				// HANDLE_DELAYED_KEEP_ALIVE after 5 s. Without from, an immediate keep-alive is
				// always posted.
				if (ConnectTask.connectionHandle.get() == 0L) {
					reconnect();
				} else {
					int delay = bundle.getInt(strings[38], 0);

					String from = bundle.getString(strings[28]);
					if (!StringUtils.isEmpty(from)) {
						if (delay == 0) {
							handler.removeMessages(HANDLE_KEEP_ALIVE);
							if (!handler.hasMessages(HANDLE_DELAYED_KEEP_ALIVE)) {
								handler.sendEmptyMessage(HANDLE_KEEP_ALIVE);
							}
						} else {
							handler.removeMessages(HANDLE_KEEP_ALIVE);
							handler.removeMessages(HANDLE_DELAYED_KEEP_ALIVE);
							handler.sendEmptyMessageDelayed(HANDLE_DELAYED_KEEP_ALIVE,
									delay);
						}
					} else {
						handler.sendEmptyMessage(HANDLE_KEEP_ALIVE);
					}
				}

				ActivityUtils.releaseWakeLock();
			} else if (strings[17].equals(action)) {
				ActivityUtils.acquireWakeLock(this);

				// Connectivity-state action. CONNECTED either reconnects when there is no handle
				// or posts PUSH_KEEP_ALIVE. Any other state, or a missing state, is only logged.
				String state = bundle
						.getString(strings[60]);
				if (!StringUtils.isEmpty(state)) {
					if (state.equals(ConnectionState.CONNECTED.name())) {
						Logger.debug();
						if (ConnectTask.connectionHandle.get() == 0L) {
							reconnect();
						} else {
							handler.sendEmptyMessage(PUSH_KEEP_ALIVE);
						}
					} else {
						state.equals(ConnectionState.DISCONNECTED.name());
						Logger.debug();
					}
				} else {
					Logger.debug();
				}

				ActivityUtils.releaseWakeLock();
			} else if (strings[57].equals(action)) {
				// Stores service state 0, then starts a connection unless one already has a
				// handle.
				AppSettings.setServiceState(getApplicationContext(), 0);
				if (ConnectTask.connectionHandle.get() == 0L) {
					startConnection();
				} else {
					Logger.debug();
				}
			} else if (strings[25].equals(action)) {
				// Stores service state 1, then stopWithError disconnects and stops the service.
				AppSettings.setServiceState(getApplicationContext(), 1);
				String uid = bundle.getString(strings[18]);
				stopWithError(uid, AppConfig.appKey);
			} else if (strings[47].equals(action)) {
				bundle.getString(strings[48]);
			} else if (strings[32].equals(action)) {
				// The default of -1 marks a missing id, so only a present id is logged.
				int msgId = bundle.getInt(strings[43], -1);
				if (msgId != -1) {
					Logger.debug();
				}
			} else if (strings[29].equals(action)) {
				// A connection is started if none exists, and the request is sent even if that
				// start is still in progress. The JSON holds whichever of the two strings are
				// present, and nothing is sent when both are null. server_ts defaults to 0 when
				// absent, and the send timeout is 20000 ms.
				if (ConnectTask.connectionHandle.get() == 0L) {
					startConnection();
				}
				String accs = bundle.getString(strings[41]);
				String ssl = bundle.getString(strings[31]);
				long server_ts = bundle.getLong(strings[50], 0L);
				if (accs != null || ssl != null) {
					JSONObject json = new JSONObject();
					try {
						if (accs != null) {
							json.put(strings[41], accs);
						}
						if (ssl != null) {
							json.put(strings[31], ssl);
						}
						String data = json.toString();
						TimedRequest msg = new TimedRequest(server_ts,
								AppConfig.appKey, data);
						int timeout = 20 * 1000;
						if (sendThread == null) {
							Logger.error(strings[0], strings[44]);
							handler.sendEmptyMessageDelayed(PUSH_STOPED, 100L);
						} else {
							sendThread.send(msg, timeout);
						}
					} catch (JSONException e) {
						new StringBuilder(strings[42]).append(e.getMessage());
						Logger.warn();
					}
				}
			} else if (strings[21].equals(action)) {
				AppSettings.setServiceState(getApplicationContext(), 0);
				if (ConnectTask.connectionHandle.get() == 0L) {
					startConnection();
				} else {
					Logger.debug();
				}
			} else if (strings[27].equals(action) || strings[51].equals(action)) {
				// 无需处理
			} else if (strings[40].equals(action)) {
				// Settings action dispatched on a type from 1 to 11; any other value is ignored.
				int msgType = bundle.getInt(strings[52]);
				new StringBuilder(strings[37]).append(msgType);
				Logger.verbose();
				switch (msgType) {
				case 1:
					String appName = bundle.getString(strings[36]);
					String packName = bundle.getString(strings[55]);
					AppSettings.setAppInfo(getApplicationContext(), appName, packName);
					break;
				case 2:
					int limit = bundle.getInt(strings[45]);
					int currentBadgeNumber = BadgeHelper.size();
					// With 5 badges tracked and a new limit of 3, the excess is 2, so the 2 oldest
					// notifications are cancelled. The new limit is stored either way.
					if (limit < currentBadgeNumber) {
						int excess = currentBadgeNumber - limit;
						new StringBuilder(strings[16]).append(excess);
						Logger.verbose();
						NotificationHelper2.cancelOldest(getApplicationContext(),
								excess);
					}
					AppSettings.setNotificationLimit(getApplicationContext(), limit);
					break;
				case 3:
					String tags = bundle.getString(strings[22]);
					AppSettings.setTagList(getApplicationContext(), tags);
					break;
				case 4:
					String alias = bundle.getString(strings[53]);
					AppSettings.setAlias(getApplicationContext(), alias);
					break;
				case 5:
					boolean enabled = bundle.getBoolean(strings[39]);
					AppSettings.setPushEnabled(getApplicationContext(), enabled);
					break;
				case 6:
					JPushLocalNotification notification = (JPushLocalNotification) bundle
					.getSerializable(strings[20]);
					LocalNotificationManager.getInstance(getApplicationContext()).add(
						getApplicationContext(), notification);
					break;
				case 7:
					long notificationId = bundle.getLong(strings[26]);
					LocalNotificationManager.getInstance(getApplicationContext()).remove(
						getApplicationContext(), notificationId);
					break;
				case 8:
					LocalNotificationManager.getInstance(getApplicationContext())
						.clear(getApplicationContext());
					break;
				case 9:
					int syncSDKNumber = bundle.getInt(strings[59]);
					// The id is recorded once. If the tracked count now exceeds the stored limit,
					// one oldest id is polled and its notification cancelled unless that id is 0.
					// Only one is evicted per call.
					if (!BadgeHelper.contains(syncSDKNumber)) {
						BadgeHelper.add(syncSDKNumber);
					}
	
					if (BadgeHelper.size() > AppSettings.getNotificationLimit(getApplicationContext())) {
						int oldestId = BadgeHelper.poll();
						if (oldestId != 0)
							NotificationHelper2.cancelNotification(getApplicationContext(), oldestId);
					}
					break;
				case 10:
					NotificationHelper2.showNotification(getApplicationContext());
					break;
				case 11:
					MessageDispatcher.dispatch(getApplicationContext(), bundle.getString(strings[24]));
					break;
				default:
					break;
				}
			} else {
				// Unknown actions are only logged.
				new StringBuilder(strings[34]).append(action);
				Logger.warn();
			}
		}

		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.error();
		return super.onUnbind(intent);
	}

	/**
	 * Three cases. If a handle exists but is unconfirmed, the connect is still in progress and
	 * nothing is done. If connected with fewer than two heartbeat failures, the link is kept.
	 * Otherwise pending connect and keep-alive messages are cleared and a fresh connection is
	 * started.
	 */
	final void reconnect() {
		Logger.verbose(strings[0], strings[73]);
		if (isConnectionActive()) {
			Logger.debug(strings[0], strings[71]);
		} else if (connected && !isRetryExceeded()) {
			Logger.debug(strings[0], strings[72]);
		} else {
			handler.removeMessages(HANDLE_CONNECT);
			handler.removeMessages(HANDLE_KEEP_ALIVE);
			startConnection();
		}
	}

	private void scheduleKeepAlive(long delay) {
		Logger.debug();
		// Each call starts a new thread running DelayedConnect with the given delay.
		new Thread(new DelayedConnect(this, delay)).start();
	}

	/**
	 * Resets both counters, broadcasts CONNECTED and schedules the first keep-alive after 15000
	 * ms. It relies on sendThread having been created in onCreate.
	 */
	static void onConnected(PushService service, long connection) {
		Logger.debug(strings[0], strings[70] + connection);
		service.connected = true;
		service.retryCount = 0;
		service.failCount = 0;
		ConnectingHelper.sendConnectionChanged(service.getApplicationContext(),
				ConnectionState.CONNECTED);
		service.handler.sendEmptyMessageDelayed(HANDLE_KEEP_ALIVE, 15000L);
		service.sendThread.onConnected();
	}

	static void onConnectFailed(PushService service, long connection, int code) {
		Logger.debug(strings[0], strings[1] + connection + strings[2] + code);
	}

	static void stopExecutor(PushService service, ExecutorService exec) {
		shutdownExecutor(exec);
	}

	/**
	 * With force false, a response at t=100000 and a call at t=120000 give 20000 < 30000, so
	 * nothing is sent. Once past that gate, a pending keep-alive is removed even when the send is
	 * skipped because the connection is closing or not connected.
	 */
	static void sendHeartbeat(PushService service, boolean force) {
		// 距上次心跳回应不足 30 秒时不发送，除非强制
		if (force || System.currentTimeMillis() - service.lastHeartbeatTime >= 30000L) {
			Logger.debug(strings[0], strings[5]);
			service.handler.removeMessages(HANDLE_KEEP_ALIVE);
			if (!ConnectTask.closing.get() && service.connected) {
				long uid = AppSettings.getUid();
				int sid = AppSettings.getSid();
				long timestamp = AppSettings.getLastTimestamp();
				short imLoginFlag = ConnectingHelper.getIMLoginFlag();
				new StringBuilder(strings[4]).append(timestamp).append(strings[6]).append(imLoginFlag);
				Logger.debug();
				PushProtocol.HbJPush(ConnectTask.connectionHandle.get(), Long.valueOf(uid),
						sid, timestamp, imLoginFlag);
				// Only one timeout is kept pending, so repeated heartbeats do not stack 10000 ms
				// timers.
				if (!service.handler.hasMessages(HANDLE_HEARTBEAT_TIMEOUT)) {
					service.handler.sendEmptyMessageDelayed(HANDLE_HEARTBEAT_TIMEOUT, 10000L);
				}
				return;
			}
		}
		Logger.verbose();
	}

	static void onDisconnected(PushService service, long connection) {
		Logger.debug(strings[0], strings[7] + connection);
		boolean loggedIn = AppSettings.getLoginState(service.getApplicationContext()) > 0;
		// A zero handle while the stored login state is above 0 is only logged, and no state is
		// changed.
		if (ConnectTask.connectionHandle.get() == 0L && loggedIn) {
			Logger.debug();
		} else {
			if (service.sendThread != null) {
				service.sendThread.onDisconnected();
			}
			service.connected = false;
			service.failCount = 0;
			ConnectingHelper.sendConnectionChanged(service.getApplicationContext(),
					ConnectionState.DISCONNECTED);
			// A reconnect is scheduled only if the network is available. retryCount is raised
			// after scheduling, so the delay uses the count before this disconnect.
			shutdownExecutor(service.executor);
			if (ActivityUtils.isNetworkAvailable(service.getApplicationContext())) {
				service.scheduleReconnect();
			}
			service.retryCount++;
		}
	}

	static void onHeartbeatResponse(PushService service, long connection) {
		Logger.debug(strings[0], strings[3] + connection);
		// Responses from a connection other than the current handle are ignored.
		if (connection != ConnectTask.connectionHandle.get()) {
			Logger.debug();
		} else {
			if (service.handler.hasMessages(HANDLE_HEARTBEAT_TIMEOUT)) {
				service.handler.removeMessages(HANDLE_HEARTBEAT_TIMEOUT);
			}
			// Records the response time used by sendHeartbeat's 30-second gate, then runs each
			// periodic job whose own due check passes.
			service.lastHeartbeatTime = System.currentTimeMillis();
			service.failCount = 0;
			LocalNotificationManager.getInstance(service.getApplicationContext())
					.refresh(service.getApplicationContext());
			if (AppSettings.isAlarmCheckDue()) {
				PushAlarmHelper.check(service.getApplicationContext());
			}
			if (AppSettings.isCounterUploadDue()) {
				CounterUtil.upload(service.getApplicationContext());
			}
			if (AppSettings.isTagSyncAllowed(service.getApplicationContext())
					&& AppSettings.isTagSyncDue()) {
				MessageDispatcher.sync(service.getApplicationContext(), true, userTag,
						aliasEnabled, tagEnabled);
			}
			if (AppSettings.isDispatchDue()) {
				MessageDispatcher.dispatch(service.getApplicationContext(), (String) null);
			}
			if (AppSettings.isReportDue(service.getApplicationContext())) {
				ReportUtil.report(service.getApplicationContext());
			}
			if (AppConfig.keepAliveEnabled) {
				service.scheduleKeepAlive(3600L);
			}
		}
	}

	static void onHeartbeatTimeout(PushService service) {
		// failCount is raised before isRetryExceeded reads it. On the first timeout it becomes 1,
		// so a connected link retries after 5000 ms. On the second it becomes 2, so the task is
		// stopped and a reconnect scheduled. An unconfirmed handle retries after 10000 ms instead.
		service.failCount++;
		Logger.debug(strings[0], strings[10] + service.failCount);
		Logger.verbose(strings[0], strings[13]);
		if (service.isConnectionActive()) {
			Logger.debug(strings[0], strings[12]);
			service.handler.sendEmptyMessageDelayed(HANDLE_KEEP_ALIVE, 10000L);
		} else if (service.connected && !service.isRetryExceeded()) {
			Logger.debug(strings[0], strings[11]);
			service.handler.sendEmptyMessageDelayed(HANDLE_KEEP_ALIVE, 5000L);
		} else {
			if (service.connectTask != null) {
				service.connectTask.stop();
			}
			service.scheduleReconnect();
		}
	}

	final boolean isRetryExceeded() {
		// True from the second failure in a row; onConnected, onDisconnected and a heartbeat
		// response reset the count.
		return failCount > 1;
	}

	final boolean isConnectionActive() {
		boolean result = false;

		if (ConnectTask.connectionHandle.get() != 0L
				&& !connected) {
			result = true;
		}
		return result;
	}

	/**
	 * Waits up to 100 ms for an orderly stop, then forces shutdownNow and waits another 100 ms. An
	 * interrupt also forces shutdown and restores the thread's interrupt flag. A null executor is
	 * ignored.
	 */
	private static void shutdownExecutor(
			ExecutorService exec) {
		Logger.verbose();
		if (null != exec) {
			exec.shutdown();
			try {
				if (!exec.awaitTermination(100L, TimeUnit.MILLISECONDS)) {
					exec.shutdownNow();
					if (!exec.awaitTermination(100L, TimeUnit.MILLISECONDS)) {
						Logger.verbose();
					}
				}
			} catch (InterruptedException e) {
				exec.shutdownNow();
				Logger.verbose();
				Thread.currentThread().interrupt();
			}
			Logger.verbose();
		}
	}

	/**
	 * The try block only logs. All teardown sits in finally, so it runs whatever happens: pending
	 * keep-alive cleared, DISCONNECTED broadcast, task stopped, send thread told, service stopped.
	 */
	private void stopWithError(String userId, String appKey) {
		try {
			new StringBuilder(strings[74]).append(appKey);
			Logger.debug();

			if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(appKey)) {
				String.format(strings[75], userId, appKey);
				Logger.error();
			}

		} catch (Exception e) {
		} finally {
			if (handler.hasMessages(HANDLE_KEEP_ALIVE)) {
				Logger.verbose();
				handler.removeMessages(HANDLE_KEEP_ALIVE);
			}

			ConnectingHelper.sendConnectionChanged(getApplicationContext(),
					ConnectionState.DISCONNECTED);

			if (connectTask == null) {
				Logger.warn();
			} else {
				connectTask.stop();
			}
			if (sendThread != null) {
				sendThread.onDisconnected();
			}
			stopSelf();

		}
	}

	private void startConnection() {
		// Locking on the service keeps two callers from each creating an executor and task.
		synchronized (this) {
			Logger.debug(strings[0], strings[9] + android.os.Process.myPid());

			// 检查网络情况
			if (!ActivityUtils.isNetworkAvailable(getApplicationContext())) {
				Logger.info(strings[0], strings[8]);
				return;
			}
			// Any running executor is shut down first, so only the newest ConnectTask runs.
			if (executor != null && !executor.isShutdown()) {
				Logger.debug();
				shutdownExecutor(executor);
			}
			executor = Executors.newSingleThreadExecutor();
			connectTask = new ConnectTask(getApplicationContext(), handler, false);
			executor.execute(connectTask);
		}
	}

	final void scheduleReconnect() {
		Logger.debug(strings[0], strings[62] + retryCount);
		int networkType = ActivityUtils.getNetworkType(getApplicationContext());
		// 指数退避，最长为心跳间隔的一半
		int wait = (int) (Math.pow(2.0, retryCount) * 3.0 * 1000.0);
		int heartbeat = AppSettings.getHeartbeatInterval() * 1000;
		if (wait > heartbeat / 2) {
			wait = heartbeat / 2;
		}
		// From the fifth retry on, only network type 1 keeps retrying. A connect already pending
		// is left in place, so only one HANDLE_CONNECT is ever queued.
		if (retryCount >= 5 && networkType != 1) {
			Logger.debug();
		} else {
			if (!handler.hasMessages(HANDLE_CONNECT)) {
				Logger.debug(strings[0], strings[61] + wait);
				handler.sendEmptyMessageDelayed(HANDLE_CONNECT, wait);
			} else {
				Logger.debug();
			}
		}
	}
}
