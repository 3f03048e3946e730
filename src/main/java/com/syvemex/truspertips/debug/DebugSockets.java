/*
 * Runs a LAN debug channel that exchanges text messages over a UDP multicast group and an OkHttp
 * WebSocket, and hands every received message to registered listeners. getInstance builds the
 * singleton, and init opens the multicast socket, starts one thread for blocking receives and one
 * for sends and retries, and installs the built-in listener. startServer sends a heartbeat,
 * schedules a periodic WorkManager job, starts the receive loop and connects the WebSocket; stop
 * undoes each of these. send prefers the WebSocket and falls back to multicast on the send thread.
 * The built-in listener parses JSON messages to show toasts or notifications, or to switch the
 * WebSocket server and reconnect.
 */
package com.syvemex.truspertips.debug;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.fragment.DeepLinkHandleFragment;
import com.syvemex.truspertips.utils.AlarmUtil;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.io.IOException;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.internal.ws.RealWebSocket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调试 UDP 广播消息通讯器
 */
public class DebugSockets {
    public static final String TAG = "DebugSockets";
    /**
     * Read only by SocketWorker.doWork to decide whether each periodic run sends a heartbeat.
     */
    public static boolean keepHeartBeat = true;

    /** UDP 广播 */
    public static final int BROADCAST_PORT = 2244;
    public static final String BROADCAST_IP = "224.224.224.224"; //广播IP地址
    /**
     * Size of the reused receive buffer; by DatagramPacket rules, bytes of a longer datagram
     * beyond this length are discarded.
     */
    public static final int DATA_LEN = 4096; // 数据最大长度 4k

    /** WebSocket 地址，形如 ws://127.0.0.1:2244 or wss://xxxx.com/echo */
    private static final String defaultWebSocketServer = "192.168.31.5" + ":" + BROADCAST_PORT;
    public static String webSocketServer = defaultWebSocketServer;

    private static DebugSockets instance;
    /**
     * init runs inside the class lock, so the socket and both threads are set up exactly once even
     * with concurrent first calls.
     */
    public static DebugSockets getInstance() {
        synchronized (DebugSockets.class) {
            if (instance == null) {
                instance = new DebugSockets();
                instance.init();
            }

            return instance;
        }
    }

    /**
     * The listen thread is blocked for as long as the receive loop runs, so sends and WebSocket
     * reconnects need the separate send thread.
     */
    protected HandlerThread listenThread = new HandlerThread("Listen");
    protected HandlerThread sendThread = new HandlerThread("Send");
    protected Handler listenHandler, sendHandler;

    /**
     * Guards startServer against repeat starts and keeps the receive loop spinning; stop clears it
     * and the listen task clears it when the loop ends.
     */
    protected boolean running; // 是否运行中
    protected MulticastSocket socketServer = null;
    protected InetAddress broadcastAddress = null;
    private WebSocket webSocket;

    /**
     * Socket 数据接收回调
     */
    public interface SocketsReceiveListener {
        void onReceive(String message, Object tag);
    }
    /**
     * Iterated by dispatchMessage from the listen thread and from OkHttp's WebSocket callbacks.
     */
    protected List<SocketsReceiveListener> listeners = new ArrayList<>();
    /**
     * Null and already-registered listeners are ignored, so each listener is called at most once
     * per message.
     */
    public void addListener(SocketsReceiveListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
    public void removeListener(SocketsReceiveListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Drops the runnable without running it if init has not yet created sendHandler.
     */
    protected void post(Runnable runnable, long delayMs) {
        if (sendHandler != null) {
            sendHandler.postDelayed(runnable, delayMs);
        }
    }
    /**
     * The tag is the MulticastSocket for datagrams and the WebSocket for WebSocket frames, so a
     * listener can tell which channel a message came from.
     */
    protected void dispatchMessage(String message, Object tag) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }

        for (SocketsReceiveListener listener : listeners) {
            listener.onReceive(message, tag);
        }
    }

    /**
     * The threads must be started before getLooper is called, since HandlerThread returns no
     * looper for a thread that is not running. Clearing the list drops any listener added earlier,
     * leaving innerListener as the first entry.
     */
    public void init() {
        initSocket();

        sendThread.start();
        listenThread.start();

        // Any message with a non-negative what starts the blocking receive loop on this thread;
        // returning false lets the handler continue normal dispatch.
        listenHandler = new Handler(listenThread.getLooper(), msg -> {
            if (msg.what >= 0) {
                startListening();
            }
            return false;
        });
        sendHandler = new Handler(sendThread.getLooper());

        listeners.clear();
        listeners.add(innerListener);
    }

    /**
     * Binds the port and joins the group; setLoopbackMode(false) leaves loopback enabled, so this
     * device can receive its own datagrams. If the constructor throws, socketServer stays null and
     * startServer retries later.
     */
    protected void initSocket() {
        try {
            socketServer = new MulticastSocket(BROADCAST_PORT);
            broadcastAddress = InetAddress.getByName(BROADCAST_IP);
            socketServer.joinGroup(broadcastAddress);
            socketServer.setLoopbackMode(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks on receive until running is false or the socket is gone; stop closes the socket,
     * which makes a blocked receive throw so the loop re-checks its condition. One packet and
     * buffer are reused, and getLength bounds each read to the current datagram.
     */
    public void startListening() {
        byte[] data = new byte[DATA_LEN]; // 接收数据的最大长度
        DatagramPacket packet = new DatagramPacket(data, data.length);
        while (socketServer != null && running) {
            try {
                socketServer.receive(packet);
                // Decoded with the platform default charset, matching getBytes in sendMulticast.
                String recv = new String(data, 0, packet.getLength());
                String rcvIp = packet.getAddress().getHostAddress();
                // Marks datagrams whose sender equals this device's first IPv4 address, such as
                // its own heartbeat echoed back through loopback.
                DebugTools.log(TAG, Thread.currentThread() + " " + String.format("Receive Multicast from %s%s: %s", rcvIp, TextUtils.equals(rcvIp, getIPAddress(true)) ? "(self)" : "", recv));

                // A "who" datagram answers with a heartbeat so peers can discover this device; the
                // message is still dispatched afterwards.
                if ("who".equals(recv)) { // debug
                    sendHeartBeat();
                }

                dispatchMessage(recv, socketServer);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 启动 Socket 服务器
     */
    public void startServer() {
        // A second call before stop or before the receive loop ends does nothing.
        if (running) {
            return;
        }

        DebugTools.log(TAG, "Socket Server started.");
        running = true;

        // stop nulls the socket, so a restart after stop reopens it here.
        if (socketServer == null) {
            initSocket();
        }

        sendHeartBeat();

        SocketWorker.start(ChajiApplication.getInstance());

        if (listenHandler != null) {
            // When the receive loop exits, running is reset so isRunning reports false and
            // startServer can run again.
            listenHandler.post(() -> {
                startListening();
                running = false;
            });
        }

        startWebSocket();
    }

    /**
     * Removing all callbacks also drops any pending WebSocket retry. Leaving the group and closing
     * the socket unblocks the receive loop; the WebSocket field itself is cleared later by
     * onClosed.
     */
    public void stop() {
        running = false;

        if (listenHandler != null) {
            listenHandler.removeCallbacksAndMessages(null);
        }
        if (sendHandler != null) {
            sendHandler.removeCallbacksAndMessages(null);
        }

        WorkManager.getInstance(ChajiApplication.getInstance()).cancelAllWorkByTag(TAG);

        if (socketServer != null) {
            try {
                if (broadcastAddress != null) {
                    socketServer.leaveGroup(broadcastAddress);
                }
                socketServer.close();
                socketServer = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (webSocket != null) {
            webSocket.close(1000, null);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void send(String msg) {
        // WebSocket.send returns false when the socket is closing or its queue is full; in that
        // case, or with no socket, the message goes out by multicast on the send thread.
        boolean sendByWeb = webSocket != null && webSocket.send(msg);
        if (!sendByWeb) { // websocket send fail or not init
            post(() -> sendMulticast(msg), 0);
        }
    }

    /** 发送一个广播数据报 */
    public void sendMulticast(final String msg) {
        // Empty messages and a missing socket are silent no-ops.
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        if (socketServer == null) {
            return;
        }

        try {
            if (broadcastAddress == null) {
                broadcastAddress = InetAddress.getByName(BROADCAST_IP);
            }

            DebugTools.log(TAG, "Send multicast: " + msg); // debug

            byte[] bytes = msg.getBytes();
            DatagramPacket packet = new DatagramPacket(bytes, bytes.length, broadcastAddress, BROADCAST_PORT);
            // A time-to-live of 10 lets each datagram cross up to ten router hops; it is set
            // before every send.
            socketServer.setTimeToLive(10);
            socketServer.send(packet); // 发送数据
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a JSON description of the device, its IPv4 address, the app build and the current
     * time, and routes it through send so it uses whichever channel works.
     */
    public void sendHeartBeat() {
        try {
            JSONObject object = new JSONObject();
            object.put("UA", MuselyHelper.getUserAgent());
            object.put("OS", String.format("%s %s(%s) Android%s", Build.BRAND, Build.DEVICE, Build.MODEL, Build.VERSION.RELEASE));
            object.put("IP", getIPAddress(true));
            object.put("App Version", String.format("Musely v%s_%s(%d)", "7.20.4", DebugTools.getCurrentEnv(), 353));
            object.put("App Build Time", "2022-06-01 17:31");
            object.put("Timestamps", System.currentTimeMillis());

            send(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取 IP 地址
     *
     * @param useIPv4 true=优先获取 ipv4 地址，反之优先获取 ipv6 地址
     */
    public static String getIPAddress(boolean useIPv4) {
        // Returns the first non-loopback address of the requested family in interface enumeration
        // order, treating any address without ':' as IPv4. An IPv6 result has its zone removed and
        // is upper-cased, so "fe80::1%wlan0" becomes "FE80::1". Returns "" when nothing matches or
        // enumeration throws.
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4) {
                                return sAddr;
                            }
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return "";
    }

    /**
     * Held in one field so removeCallbacks can cancel exactly the pending retry posted by
     * autoConnectWebSocket.
     */
    protected Runnable autoStartWebSocketRunnable = this::startWebSocket;
    public void startWebSocket() {
        if (webSocket != null) {
            webSocket.cancel();
        }

        OkHttpClient client = new OkHttpClient.Builder()
                .pingInterval(10, TimeUnit.SECONDS)
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .build();
        String address = webSocketServer.startsWith("ws") ? webSocketServer : "ws://" + webSocketServer;
        DebugTools.log(TAG, "Start WebSocket server: " + address);
        // The field points at the new socket immediately, so the identity check in onFailure
        // ignores failures from sockets replaced by a later call.
        webSocket = (RealWebSocket) client.newWebSocket(new Request.Builder().url(address).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                DebugSockets.this.webSocket = webSocket;
                boolean isReal = webSocket instanceof RealWebSocket;
                DebugTools.log(TAG, "onOpen: ");
                // A successful open cancels any retry still queued.
                autoConnectWebSocket(false, 0);

            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                DebugSockets.this.webSocket = webSocket;
                // Each incoming frame also cancels a queued retry before the text is dispatched.
                autoConnectWebSocket(false, 0);

                DebugTools.log(TAG, "onMessage: " + text);
                dispatchMessage(text, webSocket);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                // Clearing the field makes send fall back to multicast; a normal close schedules
                // no reconnect.
                DebugSockets.this.webSocket = null;
                DebugTools.log(TAG, "onClosed: " + code + reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                // Only the current socket's failure schedules a retry, so cancelled older sockets
                // cannot queue extra reconnects. Retries repeat every 5000 ms until one connection
                // opens.
                if (DebugSockets.this.webSocket != webSocket) {
                    return;
                }
                DebugSockets.this.webSocket = null;
                DebugTools.log(TAG, "onFailure:" + t.getMessage());

                autoConnectWebSocket(true, 5000);
            }
        });
    }

    /**
     * true posts a retry after the delay and false removes a pending one; before init neither
     * happens.
     */
    protected void autoConnectWebSocket(boolean auto, long delay) {
        if (sendHandler == null) {
            return;
        }

        if (auto) {
            sendHandler.postDelayed(autoStartWebSocketRunnable, delay);
        } else {
            sendHandler.removeCallbacks(autoStartWebSocketRunnable);
        }
    }


    /**
     * 后台发送心跳任务
     */
    public static class SocketWorker extends Worker {

        /**
         * Unique work named TAG with KEEP means repeated startServer calls keep the existing
         * 20-minute schedule instead of replacing it. It runs only while a network is connected,
         * and the tag lets stop cancel it.
         */
        public static void start(Context context) {
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
            PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(SocketWorker.class, 20, TimeUnit.MINUTES)
                    .addTag(TAG)
                    .setConstraints(constraints)
                    .build();
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(TAG, ExistingPeriodicWorkPolicy.KEEP, request);
        }

        public SocketWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
        }

        @NonNull
        @Override
        public Result doWork() {
            // Each run optionally sends a heartbeat and always reconnects the WebSocket.
            if (keepHeartBeat) {
                getInstance().sendHeartBeat();
            }
            getInstance().startWebSocket();
            if (!getInstance().isRunning()) {
                getInstance().startListening();
            }

            // Reporting success keeps the periodic schedule without retry backoff.
            return Result.success();
        }
    }


    /**
     * 内置数据
     */
    protected SocketsReceiveListener innerListener = new SocketsReceiveListener() {
        @Override
        public void onReceive(String message, Object tag) {
            // Empty messages are ignored before any parsing.
            if (TextUtils.isEmpty(message)) {
                return;
            }

            try {
                // Text containing both ':' and ',' gets missing braces added, so
                // "\"message\":\"hi\",\"channel\":\"toast\"" parses as an object. Text without
                // both, such as "who", fails to parse and the catch drops it.
                if (message.contains(":") && message.contains(",")) {
                    if (!message.startsWith("{")) {
                        message = "{" + message;
                    }
                    if (!message.endsWith("}")) {
                        message = message + "}";
                    }
                }

                // parse data
                JSONObject ob = new JSONObject(message);
                SocketData data = SocketData.parseJSON(ob);
                // Heartbeats parse but have neither "message" nor "text", so they stop here.
                if (data == null || TextUtils.isEmpty(data.message)) {
                    return;
                }

                // Channels are matched by substring, so "toast,notification" triggers both
                // outputs.
                if (!TextUtils.isEmpty(data.channel)) {
                    if (data.channel.contains("toast")) {
                        post(() -> TrusperUtils.showDebugToast(data.message), 0);
                    }

                    if (data.channel.contains("notification")) {
                        post(() -> {
                            ChajiApplication application = ChajiApplication.getInstance();

                            PendingIntent pendingIntent = null;
                            if (!TextUtils.isEmpty(data.action)) { // deal with action jump
                                Uri uri = Uri.parse(data.action);
                                if (data.action.startsWith("http")) {
                                    pendingIntent = PendingIntent.getActivity(application, 0, new Intent(Intent.ACTION_VIEW).setData(uri), AlarmUtil.immutableFlag());
                                } else if (data.action.startsWith("trusper://")) {
                                    Bundle args = new Bundle();
                                    args.putString("uri", uri.toString());
                                    pendingIntent = PendingIntent.getActivity(application, 0,
                                            IntentManager.CommonFragment.generateFragmentIntent(application, DeepLinkHandleFragment.class, args), AlarmUtil.immutableFlag());
                                } else { // default
                                    pendingIntent = PendingIntent.getActivity(application, 0,
                                            IntentManager.CommonFragment.generateFragmentIntent(application, DebugLogsFragment.class, null), AlarmUtil.immutableFlag());
                                }
                            }
                            DebugTools.sendNotification(ChajiApplication.getInstance(), "From LAN:", data.message, pendingIntent);
                        }, 0);
                    }
                }

                // A "wss" type replaces the server address with the message text and reconnects,
                // whether or not a channel was given.
                if ("wss".equals(data.type)) {
                    webSocketServer = data.message;
                    startWebSocket();
                }
            } catch (JSONException ignored) {
            }
        }
    };

    /**
     * Socket 数据
     */
    public static class SocketData implements Serializable {
        /**
         * Keys missing from the JSON become "" rather than null, because parsing uses optString.
         */
        public String message;
        public String channel; // toast notification
        public String action; // action jump
        public String type;

        /**
         * Returns null only for a null object; otherwise it always returns an instance.
         */
        public static SocketData parseJSON(JSONObject object) {
            if (object == null) {
                return null;
            }

            return new SocketData(object);
        }

        public SocketData() {
        }

        public SocketData(JSONObject object) {
            parseSocketData(object);
        }

        public void parseSocketData(JSONObject object) {
            if (object == null) {
                return;
            }

            // "message" takes precedence over "text", and "" is used when neither key is present.
            message = object.optString("message", object.optString("text")); // 新旧版数据格式兼容
            channel = object.optString("channel");
            action = object.optString("action");
            type = object.optString("type");
        }
    }
}
