/*
 * Streams text lines into a list from one of three sources chosen by the socketMode and logcat
 * flags: a `tail -f` of a log file (socket mode), a logcat process, or a local log file read once.
 * A single background HandlerThread runs the reader loop and sends each line as a Message to a
 * main-thread handler that appends it to data and notifies the adapter. initMode starts the source
 * for the current flags; search reruns it with the editor text, except that in socket mode the
 * text is sent through DebugSockets instead. A running process is destroyed before a new source
 * starts and when the screen finishes, and lastCommand is static so it outlives the fragment
 * instance.
 */
package com.syvemex.truspertips.debug;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.EditTextDel;
import com.syvemex.truspertips.widget.basic.BasicTextView;
import com.syvemex.truspertips.widget.popupWindows.BasicPopup;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugLogsFragment extends DebugToolBaseFragment {
    private static final String TAG = "DebugLogsFragment";
    protected PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    protected RecyclerView recyclerView;
    /**
     * Shared by the adapter and the main-thread handler; lines are only added in handleMessage,
     * never directly from the reader thread.
     */
    protected List data = new ArrayList();
    protected BasicCommonAdapter adapter;
    protected EditTextDel editTV;
    /**
     * Started once in initView, which must run before any command is posted to threadHandler.
     */
    protected HandlerThread thread = new HandlerThread("Listen");
    protected Handler threadHandler;
    protected Handler handler;
    protected TextView label;
    /**
     * Assigned on the reader thread inside executeCommand and destroyed from the main thread by
     * closeProcess.
     */
    protected Process process = null;
    protected boolean socketMode;
    /**
     * Stays false for the first 2000 ms after each updateMode, so the first batch of lines does
     * not drag the list to the end line by line.
     */
    protected boolean autoScrollToBottom = false;
    protected String logName = "log.log";
    protected boolean logcat = false;

    /**
     * Destroying the process ends its output stream, so the reader loop's readLine stops with end
     * of stream or an IOException and the worker thread is free for the next task; on API 26+ a
     * dead process is skipped via isAlive.
     */
    protected void closeProcess() {
        if (process != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (process.isAlive()) {
                    process.destroy();
                }
            } else {
                process.destroy();
            }
        }
    }

    @Override
    public boolean finish() {
        // Without this, a `tail -f` process would keep running and feeding the handler after the
        // screen closes.
        closeProcess();
        return super.finish();
    }

    @Override
    protected void initView() {
        super.initView();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        label = new BasicTextView(getContext());
        label.setTextSize(16);
        label.setTextIsSelectable(true);
        buttonLayout.addView(label, lp);
        editTV = new EditTextDel(getContext());
        editTV.setSingleLine();
        editTV.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        buttonLayout.addView(editTV, lp);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        pullLoadMoreRecyclerView = new PullLoadMoreRecyclerView(getContext());
        recyclerView = pullLoadMoreRecyclerView.getRecyclerView();
        buttonLayout.addView(pullLoadMoreRecyclerView, lp2);
        // Replace the scroll view with the button layout so the list can fill the screen
        ViewGroup.LayoutParams svLp = scrollView.getLayoutParams();
        // If the scroll view has no parent, the new widgets stay inside the scroll view and
        // rootView is not replaced.
        ViewGroup svParentView = (ViewGroup) scrollView.getParent();
        if (svParentView != null) {
            scrollView.removeAllViews();
            // All children of the parent are removed, not just the scroll view, before
            // buttonLayout takes its place.
            svParentView.removeAllViews();
            if (svLp == null) {
                svLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }
            svParentView.addView(buttonLayout, svLp);
            rootView = buttonLayout;
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(
                new RecyclerViewItemDecoration(new Rect(
                        0, 0, 0, TrusperUtils.dip2px(getContext(), 10))));
        adapter = new BasicCommonAdapter(getContext(), data);
        // Each String item becomes a gray, selectable, auto-linked text row; -1 and -2 below are
        // MATCH_PARENT and WRAP_CONTENT.
        adapter.register(String.class, new SimpleVHDelegate() {
            @Override
            public BasicViewHolder createItemViewHolder(ViewGroup parent) {
                return new BasicViewHolder<String>(new AppCompatTextView(parent.getContext())) {
                    public TextView textView;

                    @Override
                    public void initView(View itemView) {
                        textView = (TextView) itemView;
                        textView.setAutoLinkMask(
                                Linkify.PHONE_NUMBERS |
                                        Linkify.WEB_URLS |
                                        Linkify.EMAIL_ADDRESSES |
                                        Linkify.MAP_ADDRESSES);
                        itemView.setLayoutParams(
                                new LinearLayout.LayoutParams(-1,
                                        -2));
                        textView.setTextIsSelectable(true);
                        textView.setTextSize(14);
                        textView.setGravity(Gravity.CENTER_VERTICAL);
                        textView.setTextColor(Color.GRAY);
                    }

                    @Override
                    public void setData(String item) {
                        super.setData(item);
                        textView.setText(item);
                    }
                };
            }
        });
        recyclerView.setAdapter(adapter);
        // Appends lines posted from the reader thread
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj instanceof String) {
                    data.add((String) msg.obj);
                    adapter.notifyItemInserted(data.size() - 1);
                    if (autoScrollToBottom) {
                        recyclerView.scrollToPosition(data.size() - 1);
                    }
                }
            }
        };
        // start must come before getLooper, which waits for the thread's looper to be ready;
        // starting the same thread twice would throw IllegalThreadStateException.
        thread.start();
        threadHandler = new Handler(thread.getLooper());
    }

    @Override
    protected void setEvent() {
        super.setEvent();
        // A long press on the title bar opens the mode switcher popup.
        setDebugTitleBarLongClick(v -> {
            showFilerPopup(v);
            return true;
        });
        pullLoadMoreRecyclerView.setPullRefreshEnable(false);
        pullLoadMoreRecyclerView.setHasMore(false);
        adapter.setOnItemClickLitener((v, position) -> {
            if (position >= 0 && position < data.size()) {
                data.get(position);
            }
        });
        // The keyboard search action reruns the current source with the editor text and closes the
        // keyboard.
        editTV.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    refresh();
                    hideSoftKeyboard();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle arguments = getArguments();
        if (arguments != null) {
            logName = arguments.getString("logName", "log.log");
            // Socket mode is the default when the argument is missing. If there are no arguments
            // at all, the field keeps its default of false and logName stays "log.log".
            socketMode = arguments.getBoolean("socket", true);
            logcat = arguments.getBoolean("logcat");
        }
        // Socket mode overrides any logcat argument and prefills the editor with the last sent
        // message, or with the sample {"message": "message"} after the single quotes are swapped
        // for double quotes.
        if (socketMode) {
            logcat = false;
            if (TextUtils.isEmpty(lastCommand)) {
                lastCommand = "{'message': 'message'}".replace("'", "\"");
            }
            editTV.setText(lastCommand);
        }
        initMode();
    }

    /**
     * In socket mode this tails the file named by logName rather than the editor text; logcat mode
     * starts plain `logcat`, and log mode reads the file named in the editor.
     */
    protected void initMode() {
        updateMode();
        if (socketMode) {
            executeMonitorLogCommand(logName);
        } else if (logcat) {
            executeLogcatCommand("");
        } else {
            readLocalLog();
        }
    }

    /**
     * In socket mode the list is kept because sending a message does not restart the tail; other
     * modes clear it before reloading so lines are not duplicated.
     */
    public void refresh() {
        if (!socketMode) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        search();
    }

    protected void updateMode() {
        if (socketMode) {
            // The label shows message formats with single quotes turned into double quotes, giving
            // valid JSON keys.
            setTitle("Sockets");
            label.setText("Send Example:\n" +
                    "message\n" +
                    "{'message': xxx, 'channel': 'toast, notification', 'action': 'url or deeplink'}"
                            .replace("'", "\""));
        } else if (logcat) {
            setTitle("Logcat");
            label.setText("Logcat");
            editTV.setHint("logcat -d");
        } else {
            setTitle("Logs");
            label.setText("Debug logs");
            editTV.setHint("log.log");
        }
        // Auto scrolling starts only after the initial batch of lines has arrived
        autoScrollToBottom = false;
        // Each call posts its own delayed task; once it runs, the list jumps to the last line and
        // each later line scrolls into view.
        handler.postDelayed(() -> {
            autoScrollToBottom = true;
            if (!data.isEmpty()) {
                recyclerView.scrollToPosition(data.size() - 1);
            }
        }, 2000);
    }

    protected void search() {
        // Resets auto scroll, so lines from the rerun source also settle for 2000 ms before
        // following the end.
        updateMode();
        String command = editTV.getText().toString().trim();
        if (socketMode) {
            sendSocketMessage(command);
        } else if (logcat) {
            executeLogcatCommand(command);
        } else {
            readLocalLog();
        }
    }

    protected void executeLogcatCommand(String command) {
        // Editor text "-d" becomes "logcat -d"; empty text gives "logcat " whose trailing space is
        // dropped when exec splits the string on whitespace, with no shell parsing of quotes or
        // pipes.
        command = "logcat " + command;
        executeCommand(command);
    }

    protected void executeMonitorLogCommand(String logName) {
        // Falls back to the logName field when no name is given.
        if (TextUtils.isEmpty(logName)) {
            logName = this.logName;
        }
        File file = new File(Constants.LOG_FILE_PATH, logName);
        // Names starting with "/" are used as absolute paths; others resolve under
        // Constants.LOG_FILE_PATH, so "app.log" becomes LOG_FILE_PATH/app.log.
        if (logName.startsWith("/")) {
            file = new File(logName);
        }
        if (!file.exists()) {
            TrusperUtils.showDebugToast(String.format("File not exist: %S", file.getAbsolutePath()));
            return;
        }
        // Prints the last 500 lines and then keeps following appended lines, so the read loop runs
        // until the process is destroyed.
        String command = "tail -f -n 500 " + file.getAbsolutePath();
        executeCommand(command);
    }

    protected void executeCommand(String command) {
        DebugTools.log(TAG, "Execute command: " + command);
        threadHandler.removeCallbacks(null);
        // The worker thread runs one task at a time, so the previous reader loop must be ended
        // before the new task posted below can start.
        closeProcess();
        threadHandler.post(() -> {
            try {
                process = Runtime.getRuntime().exec(command);
                // Only standard output is read; lines written to standard error do not reach the
                // list.
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    Message msg = Message.obtain();
                    msg.obj = line;
                    handler.sendMessage(msg);
                }
            } catch (IOException e) {
                // A failed exec or read stops the process; no message is shown.
                closeProcess();
            }
        });
    }

    protected void readLocalLog() {
        String fileName = editTV.getText().toString().trim();
        // Unlike executeMonitorLogCommand, only names relative to Constants.LOG_FILE_PATH are
        // accepted, with "log.log" as the default.
        if (TextUtils.isEmpty(fileName)) {
            fileName = "log.log";
        }
        File file = new File(Constants.LOG_FILE_PATH, fileName);
        if (!file.exists()) {
            TrusperUtils.showDebugToast(String.format("File not exist: %S", file.getAbsolutePath()));
            return;
        }
        threadHandler.removeCallbacks(null);
        // Stops any running tail or logcat so its loop frees the worker for this one-time read.
        closeProcess();
        threadHandler.post(() -> {
            try {
                FileInputStream fileInputStream = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    Message msg = Message.obtain();
                    msg.obj = line;
                    handler.sendMessage(msg);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    protected void showFilerPopup(View v) {
        BasicPopup popup = new BasicPopup(getActivity()) {
            Button webSocketButton;

            @Override
            protected void initWidget() {
                super.initWidget();
                // Switching mode only changes the flags and restarts the source; the list is not
                // cleared, so new lines append after the old ones.
                DebugLogsFragment.this.createButton("Sockets Mode", v -> {
                    socketMode = true;
                    logcat = false;
                    initMode();
                    dismiss();
                }, contentLayout);
                DebugLogsFragment.this.createButton("Logcat Mode", v -> {
                    socketMode = false;
                    logcat = true;
                    initMode();
                    dismiss();
                }, contentLayout);
                DebugLogsFragment.this.createButton("Log mode", v -> {
                    socketMode = false;
                    logcat = false;
                    initMode();
                    dismiss();
                }, contentLayout);
                // Opens the page for the current DebugSockets.webSocketServer value read at click
                // time.
                webSocketButton = DebugLogsFragment.this.createButton("WebSocket", v -> {
                    DebugTools.viewWebSocketPage(DebugLogsFragment.this.getContext(), DebugSockets.webSocketServer);
                    dismiss();
                }, contentLayout);
            }

            @Override
            protected void setBeforeShow(View v) {
                super.setBeforeShow(v);
                // The button is relabelled with the current server value each time the popup is
                // about to show.
                if (webSocketButton != null) {
                    webSocketButton.setText(DebugSockets.webSocketServer);
                }
            }
        };
        popup.show(v);
    }

    protected void sendSocketMessage(String command) {
        if (TextUtils.isEmpty(command)) {
            return;
        }
        // Text wrapped in braces must parse as JSON or nothing is sent; any other non-empty text
        // is sent as plain text.
        if (command.startsWith("{") && command.endsWith("}")) {
            try {
                new JSONObject(command);
            } catch (JSONException jsonException) {
                TrusperUtils.showDebugToast("Not valid json str");
                return;
            }
        }
        // Only sent messages are remembered, so they prefill the editor next time socket mode
        // starts.
        lastCommand = command;
        DebugSockets.getInstance().send(lastCommand);
        TrusperUtils.showDebugToast(lastCommand);
    }

    /**
     * Static, so the last sent message survives across fragment instances in the same process.
     */
    private static String lastCommand = "";
}
