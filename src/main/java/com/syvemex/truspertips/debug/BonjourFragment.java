/*
 * Finds services of one DNS-SD type on the local network, lists their names, and lets the user
 * advertise a typed name under the same type. Discovery starts in onCreateView with the fragment
 * itself as the listener. onServiceFound drops other types and this device's own name, then
 * addUniqueService posts each new name to mHandler, which appends it to the list the adapter
 * reads. The int registered tracks sharing: the share button moves it from 0 to 1, and the
 * registration callbacks move it to 2 or back to 0. Tapping a row treats its name as a prefixed
 * command, and a long press copies it.
 */
package com.syvemex.truspertips.debug;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.fragment.MuselyWorks2021Fragment;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.List;

public class BonjourFragment extends BasicFragment implements NsdManager.DiscoveryListener {

    public static final String TAG = "DiscoverService";
    /**
     * Used both to browse and to register; onServiceFound compares a found type with equals
     * against this exact string, so the trailing dot counts.
     */
    private static final String SERVICE_TYPE = "_trusper._tcp.";
    private NsdManager mNsdManager;
    /**
     * Holds the prefilled or shared name; onServiceFound hides any found service whose name equals
     * whatever this holds at that moment.
     */
    private String mServiceName;

    private TextView textView;
    private RecyclerView recyclerView;
    private EditText editText;
    private Button shareBtn;
    private BasicCommonAdapter adapter;

    /**
     * The same list instance the adapter binds from, so it is changed only inside runnables posted
     * to mHandler, each followed by notifyDataSetChanged.
     */
    private List<NsdServiceInfo> mServiceInfoList = new ArrayList<>();
    /**
     * Built with no looper argument, so it posts to the looper of the thread that creates the
     * fragment; NsdManager callbacks go through it to touch views.
     */
    private Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bonjour_share, null);

        mNsdManager = (NsdManager) getActivity().getSystemService(Context.NSD_SERVICE);
        // Browsing starts at once with this fragment as listener; stopServiceDiscovery is called
        // again after a failure callback and in onDestroyView.
        mNsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, this);

        // Created here so it exists before the share button or onDestroyView hands it to
        // NsdManager; its callbacks only set registered and mServiceName, and view changes are
        // posted to mHandler.
        mRegistrationListener = new NsdManager.RegistrationListener() {
            @Override
            public void onServiceRegistered(NsdServiceInfo NsdServiceInfo) {
                registered = 2;
                Log.d(TAG, "Registration Succeed:" + NsdServiceInfo);
                // Keeps the name reported as registered, so onServiceFound skips this device's own
                // advertisement.
                mServiceName = NsdServiceInfo.getServiceName();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "Share succeed.", Toast.LENGTH_SHORT).show();
                        shareBtn.setText("Stop Share");
                    }
                });
            }

            @Override
            public void onRegistrationFailed(NsdServiceInfo arg0, int arg1) {
                Log.e(TAG, "Registration failed: Error code:" + arg1);
                // Failure or unregistration returns the state to 0, so the next button click
                // registers again.
                registered = 0;
            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo arg0) {
                Log.e(TAG, "UnRegistration Succeed:" + arg0);
                registered = 0;
            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo serviceInfo,
                                               int errorCode) {
                Log.e(TAG, "UnRegistration failed: Error code:" + errorCode);
                registered = 0;
            }

        };

        return rootView;
    }

    @Override
    protected void initView() {
        textView = (TextView) findViewById(R.id.text);
        editText = (EditText) findViewById(R.id.edit);
        shareBtn = (Button) findViewById(R.id.share);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Rows are bound straight from mServiceInfoList; NsdServiceInfoVHD supplies one text row
        // per NsdServiceInfo.
        adapter = new BasicCommonAdapter(getContext(), mServiceInfoList);
        adapter.register(NsdServiceInfo.class, new NsdServiceInfoVHD());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // One-dp light-gray dividers between rows.
        RecyclerViewItemDecoration decoration = new RecyclerViewItemDecoration(TrusperUtils.dip2px(getContext(), 1), getResources().getColor(R.color.light_gray));
        decoration.setHideBoundarySpace(true);
        recyclerView.addItemDecoration(decoration);
        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // The view holder tags each row with its service name; only String tags are acted
                // on, and anything else does nothing.
                if (view.getTag() instanceof String) {
                    String tag = (String) view.getTag();
                    // The name is read as key_id or key_id_text. With two parts, tag becomes the
                    // id; with three or more, it becomes the third part. For example, card_7_x
                    // gives key card, id 7 and tag x. With no underscore, key stays empty and tag
                    // stays the whole name.
                    String[] split = tag.split("_");
                    String key = "";
                    String id = "";
                    if (split.length >= 2) {
                        key = split[0];
                        id = split[1];
                        if (split.length >= 3)
                            tag = split[2];
                        else
                            tag = id;
                    }
                    if ("t".equalsIgnoreCase(key)) {
                        try {
                            // For t_42 this opens tip 42; a non-numeric id only prints the
                            // exception.
                            IntentManager.Tip.view(getContext(), Long.parseLong(id), "", null, null, false, null);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else if ("p".equalsIgnoreCase(key)) {
                        // The id string is passed to the product details screen unparsed.
                        IntentManager.Product.openProductDetails(getContext(), null, id, null);
                    } else if ("card".equalsIgnoreCase(key)) {
                        Bundle data = new Bundle();
                        long cardId;
                        try {
                            // For card_7, MuselyWorks2021Fragment gets cardId 7 in its arguments;
                            // with a non-numeric id it is still launched, without cardId.
                            cardId = Long.parseLong(id);
                            data.putLong("cardId", cardId);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        IntentManager.CommonFragment.launchFragmentIntent(getContext(), MuselyWorks2021Fragment.class, data, 0);
                    } else if ("l".equalsIgnoreCase(key) || tag.startsWith("http")) {
                        try {
                            if (!tag.startsWith("http"))
                                tag = "http://" + tag;
                            IntentManager.openExternalWebBrowser(getContext(), tag);
                        } catch (Exception e) {
                            // If the browser cannot be opened, the text is offered through a share
                            // chooser instead; a failure there is ignored.
                            Intent intent = new Intent(Intent.ACTION_SEND)
                                    .putExtra(Intent.EXTRA_TEXT, tag)
                                    .setType("text/plain")
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(Intent.createChooser(intent, "Share to"));
                            } catch (Exception ex) {
                            }
                        }
                    } else {
                        // Every other key, including an empty one, shares the final tag text as
                        // plain text through a chooser.
                        Intent intent = new Intent(Intent.ACTION_SEND)
                                .putExtra(Intent.EXTRA_TEXT, tag)
                                .setType("text/plain")
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(Intent.createChooser(intent, "Share to"));
                        } catch (Exception e) {
                        }
                    }
                }
            }

        });
        adapter.setOnLongItemClickListener(new AdvancedAdapter.OnItemLongClickListener() {

            // Fetched on the first long press and reused afterwards.
            private ClipboardManager clipBoard;

            @Override
            public void onLongItemClick(View view, int pos) {
                if (view.getTag() instanceof String) {
                    String tag = (String) view.getTag();
                    if (clipBoard == null) {
                        clipBoard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    }
                    // The service name serves as both the clip label and the copied text.
                    clipBoard.setPrimaryClip(ClipData.newPlainText(tag, tag));
                    Toast.makeText(getContext(), "Copied.", Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    @Override
    protected void initData() {
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // A name passed in the launching intent prefills the box and also becomes
            // mServiceName, so a found service with exactly that name is hidden from the list.
            mServiceName = intent.getStringExtra("data");
            if (!TextUtils.isEmpty(mServiceName)) {
                editText.setText(mServiceName);
            }
        }
        setTitle("Local Share");
    }

    @Override
    protected void setEvent() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Sharing needs a non-blank name; whitespace-only input leaves the button
                // disabled.
                shareBtn.setEnabled(editable.toString().trim().length() > 0);
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // State 0 registers, 2 unregisters, and a click while the request is pending (1)
                // does nothing.
                if (registered == 0) {
                    mServiceName = editText.getText().toString().trim();
                    if (TextUtils.isEmpty(mServiceName)) return;
                    NsdServiceInfo serviceInfo = new NsdServiceInfo();
                    serviceInfo.setPort(12345);
                    serviceInfo.setServiceName(mServiceName);
                    serviceInfo.setServiceType(SERVICE_TYPE);
                    try {
                        mNsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, mRegistrationListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The name box is locked while a registration is pending or active; the
                    // unregister branch unlocks it.
                    editText.setEnabled(false);
                    // Marks the request as pending; the registration listener later sets 2 or 0.
                    registered = 1;
                    shareBtn.setText("Sharing...");
                } else if (registered == 2) {
                    try {
                        // registered stays 2 until onServiceUnregistered sets 0, even though the
                        // button text changes at once.
                        mNsdManager.unregisterService(mRegistrationListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    editText.setEnabled(true);
                    shareBtn.setText("Share");
                }
            }
        });
    }

    @Override
    public void onStartDiscoveryFailed(String serviceType, int errorCode) {
        Log.e(TAG, "Discovery failed: Error code:" + errorCode);
        // NsdManager can throw when asked to stop a listener it does not hold, so any exception
        // here is only printed.
        try {
            mNsdManager.stopServiceDiscovery(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStopDiscoveryFailed(String serviceType, int errorCode) {
        Log.e(TAG, "Discovery failed: Error code:" + errorCode);
        try {
            mNsdManager.stopServiceDiscovery(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDiscoveryStarted(String serviceType) {
        Log.d(TAG, "Service discovery started");
    }

    @Override
    public void onDiscoveryStopped(String serviceType) {
        Log.i(TAG, "Discovery stopped: " + serviceType);
    }

    @Override
    public void onServiceFound(final NsdServiceInfo NsdServiceInfo) {
        Log.d(TAG, "Service discovery success" + NsdServiceInfo);
        // A found service takes one of three paths: another type is only logged, a name equal to
        // mServiceName counts as this device and is skipped, and anything else goes to
        // addUniqueService.
        if (!NsdServiceInfo.getServiceType().equals(SERVICE_TYPE)) {
            // Service type is the string containing the protocol and
            // transport layer for this service.
            Log.d(TAG, "Unknown Service Type: " + NsdServiceInfo.getServiceType());
        } else if (NsdServiceInfo.getServiceName().equals(mServiceName)) {
            // Our own registered service
            Log.d(TAG, "Same machine: " + mServiceName);
        } else {
            addUniqueService(NsdServiceInfo);
        }
    }

    @Override
    public void onServiceLost(NsdServiceInfo serviceInfo) {
        // Only logs; the entry stays in the list.
        Log.e(TAG, "service lost" + serviceInfo);
    }

    @Override
    public void onDestroyView() {
        // Stopping discovery and unregistering each have their own try, so a throw from the first
        // does not skip the second.
        if (mNsdManager != null) {
            try {
                mNsdManager.stopServiceDiscovery(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mNsdManager.unregisterService(mRegistrationListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroyView();
    }

    /**
     * 唯一地加入service到队列中
     */
    private void addUniqueService(final NsdServiceInfo serviceInfo) {
        // First screens by NsdServiceInfo equality. The name check inside the runnable runs on the
        // handler's thread, where the list is changed, so two entries with the same name never
        // both get added.
        if (serviceInfo != null && !mServiceInfoList.contains(serviceInfo)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String name = serviceInfo.getServiceName();
                    for (NsdServiceInfo info : mServiceInfoList) {
                        if (info.getServiceName().equals(name)) {
                            return;
                        }
                    }
                    mServiceInfoList.add(serviceInfo);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private NsdManager.RegistrationListener mRegistrationListener;
    /**
     * Share state: 0 not shared, 1 registration requested, 2 registered; written by the share
     * button and by the registration listener.
     */
    private int registered;

    /**
     * The row's root is a bare TextView that shows the service name and carries it as the view
     * tag, which both item listeners read.
     */
    private static class NsdServiceInfoViewHolder extends BasicViewHolder<NsdServiceInfo> {

        public NsdServiceInfoViewHolder(Context context, int layoutId) {
            super(context, layoutId);
        }

        public NsdServiceInfoViewHolder(Context context) {
            // NsdServiceInfoVHD uses this constructor; the root is a new TextView, so the cast in
            // initView holds.
            super(new TextView(context));
        }

        public TextView textView;

        @Override
        public void initView(View root) {
            textView = (TextView) root;
            textView.setTextIsSelectable(true);
            // Rows span the full width with centered black text and a 40dp minimum height.
            textView.setMinHeight(TrusperUtils.dip2px(getContext(), 40));
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);

            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        @Override
        public void setData(NsdServiceInfo data) {
            super.setData(data);
            if (data != null) {
                if (textView != null) {
                    String name = data.getServiceName();
                    textView.setText(name);
                    // The click and long-click handlers read this tag, not the displayed text.
                    textView.setTag(name);
                }
            }
        }
    }

    private static class NsdServiceInfoVHD extends SimpleVHDelegate {

        @Override
        public BasicViewHolder createItemViewHolder(ViewGroup parent) {
            return new NsdServiceInfoViewHolder(parent.getContext());
        }
    }

}
