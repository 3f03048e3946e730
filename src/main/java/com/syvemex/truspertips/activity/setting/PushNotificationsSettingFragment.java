/*
 * Builds a push-notification settings screen with one section per notification category, each
 * listing selectable options. setup() creates the sections from a fixed list into a container, and
 * getAllConfigs() then sends every section key in a single request and marks each section's
 * current option from the JSON reply. Tapping an option marks it at once and hands the section key
 * and chosen value back to the fragment's setConfig(), which posts that single value. Each holder
 * reaches the fragment through its obj field, and getAllConfigs() depends on setup() having filled
 * the container first.
 */
package com.syvemex.truspertips.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teapot.UserApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.ViewHolderContainerWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class PushNotificationsSettingFragment extends BasicFragment {
    protected ScrollView scrollView;
    protected LinearLayout contentLayout;

    /**
     * Holds one section holder per category, in the list's order; getAllConfigs() and its response
     * callback both walk it to read keys and apply values.
     */
    protected ViewHolderContainerWrapper<PushNotificationSectionViewHolder> container;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_settings_push_notifications;
    }

    @Override
    protected void initView() {
        this.scrollView = findViewById(R.id.scrollView);
        this.contentLayout = findViewById(R.id.content_layout);
        container= new ViewHolderContainerWrapper<>(this.contentLayout);

        // setup() runs here so the sections already exist when initData() calls getAllConfigs(),
        // which has nothing to request from an empty container.
        setup();
    }

    @Override
    protected void initData() {
        setTitle("Push Notifications");
        getAllConfigs();
    }

    @Override
    protected void setEvent() {
        // Debug-only long-press action on the title bar that opens PushNotifysSettingActivity; the
        // string is the label passed along with it.
        setDebugTitleBarLongClick(view -> {
            startActivity(new Intent(getContext(), PushNotifysSettingActivity.class));
            return true;
        },"Old version");
    }

    protected void setup() {
        // Clearing first means a repeated call rebuilds the sections rather than adding a second
        // copy of each.
        container.clear();

        // Eight sections; in each addOption call the first argument is the value stored on the
        // server and the second is the text shown, and options appear in the order they are added.
        List<NotificationsSettingData> dataList= Arrays.asList(
                new NotificationsSettingData(Constants.USER_CONFIG_KEY_TIP_NOTIFICATION, "Tip Notifications")
                        .addOption(Constants.USER_CONFIG_VLAUE_OFF , "Off")
                        .addOption(Constants.USER_CONFIG_VLAUE_FDO, "From my friends")
                        .addOption(Constants.USER_CONFIG_VLAUE_FGO, "From people I follow")
                        .addOption(Constants.USER_CONFIG_VLAUE_E, "From Everyone")
                , new NotificationsSettingData(Constants.USER_CONFIG_KEY_COMMENT_NOTIFICATION, "Comment Notifications")
                        .addOption(Constants.USER_CONFIG_VLAUE_OFF , "Off")
                        .addOption(Constants.USER_CONFIG_VLAUE_FDO, "From my friends")
                        .addOption(Constants.USER_CONFIG_VLAUE_FGO, "From people I follow")
                        .addOption(Constants.USER_CONFIG_VLAUE_E, "From Everyone")
                , new NotificationsSettingData(Constants.USER_CONFIG_KEY_FRIEND_REQUEST_NOTIFICATION, "Friend Requests")
                        .addOption(Constants.USER_CONFIG_VLAUE_OFF , "Off")
                        .addOption(Constants.USER_CONFIG_VLAUE_E, "From Everyone")
                , new NotificationsSettingData(Constants.USER_CONFIG_KEY_ACCEPTED_FRIEND_NOTIFICATION, "Accepted Friend")
                        .addOption(Constants.USER_CONFIG_VLAUE_OFF , "Off")
                        .addOption(Constants.USER_CONFIG_VLAUE_E, "From Everyone")
                , new NotificationsSettingData(Constants.USER_CONFIG_KEY_HELPOUT_NOTIFICATION, "Chat Notifications")
                        .addOption(Constants.USER_CONFIG_VLAUE_OFF  , "Off")
                        .addOption(Constants.USER_CONFIG_VLAUE_FDO, "From my friends")
                        .addOption(Constants.USER_CONFIG_VLAUE_FGO, "From people I follow")
                        .addOption(Constants.USER_CONFIG_VLAUE_E, "From Everyone")
                , new NotificationsSettingData(Constants.USER_CONFIG_KEY_TIPOFTHEDAY_NOTIFICATION, "Tip of the day notification")
                        .addOption(Constants.USER_CONFIG_VLAUE_OFF  , "Off")
                        .addOption(Constants.USER_CONFIG_VLAUE_E, "From Everyone")
                , new NotificationsSettingData(Constants.USER_CONFIG_KEY_REWARD_NOTIFICATION, "Reward Notification")
                        .addOption(Constants.USER_CONFIG_VLAUE_OFF  , "Off")
                        .addOption(Constants.USER_CONFIG_VLAUE_E, "From Everyone")
                , new NotificationsSettingData(Constants.USER_CONFIG_KEY_GROUP_NOTIFICATION , "Group Notification")
                        .addOption(Constants.USER_CONFIG_VLAUE_OFF  , "Off")
                        .addOption(Constants.USER_CONFIG_VLAUE_E, "From Everyone")
        );

        for (NotificationsSettingData data:dataList){
            final PushNotificationSectionViewHolder holder=new PushNotificationSectionViewHolder(getContext());
            // Gives the holder a back-reference to this fragment so that setOptionViewClicked()
            // can call setConfig().
            holder.obj=this;
            holder.setData(data);
            container.add(holder);
        }
    }

    protected void getAllConfigs(){
        List<String> keys=new ArrayList<>();
        for (PushNotificationSectionViewHolder holder :container){
            String key=holder.getType();
            // Holders with no data return "" from getType(), so they are skipped and never sent as
            // keys.
            if (!TextUtils.isEmpty(key)){
                keys.add(key);
            }
        }

        // With no keys, no request is made and no progress indicator is shown.
        if (keys.isEmpty()){
            return;
        }

        TrusperUtils.showEmptyProgress(getContext());
        // Joins the keys into one query value, for example keys a and b become "a,b", so all
        // sections are fetched in one call.
        String keysValues= TextUtils.join(",",keys );
        ApiFactory.getTeapotApi(UserApiService.class)
                .getMyConfigurationSetting(keysValues)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object obj) {
                        // Only a JSONObject result updates the options; any other result leaves
                        // every section unmarked.
                        if (obj instanceof JSONObject){
                            JSONObject json=(JSONObject) obj;
                            if (DebugTools.shouldShowDebugTool() && getTitleBar()!=null){
                                DebugTools.bindViewDebugData(getTitleBar().back, json);
                            }
                            for (PushNotificationSectionViewHolder holder :container){
                                String key=holder.getType();
                                if (!TextUtils.isEmpty(key)){
                                    // optString returns "" for a key absent from the reply, and
                                    // updateOptionValues() then marks the USER_CONFIG_VLAUE_E
                                    // option.
                                    String value=json.optString(key);
                                    holder.updateOptionValues(value);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object obj) {
                        // Closes the progress indicator opened before the request.
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    /**
     * Sends one key and value; the tapped option is already marked by the holder before this runs,
     * and a failed request only shows a debug toast, so the mark stays as chosen.
     */
    protected void setConfig(String key,String value){
        // An empty key comes from a holder without data; nothing is sent and no progress indicator
        // is shown.
        if (TextUtils.isEmpty(key)){
            return;
        }
        TrusperUtils.showEmptyProgress(getContext());
        ApiFactory.getTeapotApi(UserApiService.class)
                .setMyConfigurationSetting(key, ApiServiceHelper.createTextBody(value))
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object obj) {
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object obj) {
                        TrusperUtils.dismissProgress();
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object obj) {
                        // The base failure handling runs before the extra debug toast.
                        super.onFailed(result, obj);
                        TrusperUtils.showDebugToast("update failed.");
                    }
                });
    }

    /**
     * View holder for one category: a label plus a vertical list of option rows whose tags hold
     * the option values, with a check icon marking the selected one.
     */
    public static class PushNotificationSectionViewHolder extends BasicViewHolder<NotificationsSettingData> {
        public TextView labelView;
        public LinearLayout optionsLayout;
        public ArrayList<TextView> optionsViews;

        public PushNotificationSectionViewHolder(Context context) {
            super(context, R.layout.layout_settings_push_notifications_section);
        }

        @Override
        public void initView(View view) {
            fixFullWidth();
            this.labelView=findViewById(R.id.label);
            this.optionsLayout=findViewById(R.id.options);
            this.optionsViews=new ArrayList<>();
        }

        /**
         * With debug tools on, the key is appended to the label, so "Friend Requests" shows as
         * "Friend Requests(key)" with the real key.
         */
        public void setLabel(String label){
            this.labelView.setText(label);
            if (DebugTools.shouldShowDebugTool()){
                this.labelView.setText(String.format("%s(%s)", label,getType()));
            }
        }

        /**
         * A null map leaves any existing rows untouched; otherwise the rows are rebuilt from
         * scratch so optionsViews always matches what is on screen.
         */
        public void setup(LinkedHashMap<String,String> optionValues){
            if (optionValues==null){
                return;
            }
            this.optionsLayout.removeAllViews();
            this.optionsViews.clear();
            for (String key:optionValues.keySet()){
                String value=optionValues.get(key);
                TextView optionsView=createOptionView(key, value);
                this.optionsLayout.addView(optionsView);
                this.optionsViews.add(optionsView);
            }
            // Only the last row loses its inflated background, so it is drawn differently from the
            // rows above it.
            if (this.optionsViews.size()>0){
                TextView lastView=this.optionsViews.get(this.optionsViews.size()-1);
                lastView.setBackground(null);
            }
        }
        @Override
        public void setData(NotificationsSettingData data) {
            // The data is stored before setLabel() runs because setLabel() reads the key through
            // getType().
            super.setData(data);
            if (data!=null){
                setLabel(data.label);
                setup(data.optionValues);
            }
        }

        public String getType(){
            if (this.mData !=null){
                return this.mData.type;
            }
            return "";
        }

        /**
         * Marks the row whose tag equals the given value and clears every other one; a null or
         * empty value falls back to USER_CONFIG_VLAUE_E, and a value matching no tag leaves all
         * rows unchecked.
         */
        public void updateOptionValues(String selectedValue){
            if (TextUtils.isEmpty(selectedValue)){
                selectedValue=Constants.USER_CONFIG_VLAUE_E;
            }
            for (TextView textView:this.optionsViews){
                Object object=textView.getTag();
                if (selectedValue.equals(object)){
                    setOptionViewChecked(textView,true);
                }else {
                    setOptionViewChecked(textView,false);
                }
            }
        }

        /**
         * Inflated with a null parent, so the layout params are set here to fill the width; the
         * tag holds the option value that updateOptionValues() compares and that a click sends to
         * the server.
         */
        public TextView createOptionView(String key,String value){
            TextView view=(TextView) LayoutInflater
                    .from(getContext())
                    .inflate(R.layout.layout_settings_push_notifications_section_option_view,null);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setTag(key);
            view.setText(value);
            if (DebugTools.shouldShowDebugTool()){
                // With debug tools on, the shown text becomes, for example, "Off(value)" with the
                // option's real value.
                view.setText(String.format("%s(%s)", value,key));
            }
            view.setOnClickListener(clickedView -> setOptionViewClicked(clickedView));
            return view;
        }

        public void setOptionViewChecked(TextView textView,boolean checked){
            if (textView!=null){
                // The check drawable goes in the right-hand compound slot, and passing 0 removes
                // it.
                textView.setCompoundDrawablesWithIntrinsicBounds(0,0,checked ? R.drawable.skin_icon_list_check :0 ,0);
            }
        }
        /**
         * Reads the option value from the clicked row's tag, marks that row locally, then asks the
         * owning fragment to save it under this section's key; when obj is not that fragment, only
         * the local mark changes.
         */
        public void setOptionViewClicked(View view){
            if (view!=null){
                Object tag=view.getTag();
                if (tag instanceof String){
                    String selectedValue=(String)tag;
                    updateOptionValues(selectedValue);
                    if (this.obj instanceof PushNotificationsSettingFragment){
                        ((PushNotificationsSettingFragment)this.obj).setConfig(getType(),selectedValue);
                    }
                }
            }
        }
    }

    /**
     * Describes one section: the config key, the display label, and an ordered map from option
     * value to option text.
     */
    public static class NotificationsSettingData{
        // TYPE
        public String type;
        //display name
        public String label;
        // OPTIONS VALUES
        public LinkedHashMap<String,String> optionValues;

        public NotificationsSettingData(String type, String label, LinkedHashMap<String,String>  optionValues){
            this.type= type;
            this.label=label;
            this.optionValues=optionValues;
        }
        public NotificationsSettingData(String type, String label){
            this.type= type;
            this.label=label;
        }

        /**
         * Creates the map on first use and returns this so calls can be chained; adding a value a
         * second time replaces its text but keeps its first position in the map.
         */
        public NotificationsSettingData addOption(String value,String label){
            if (this.optionValues==null){
                this.optionValues=new LinkedHashMap<>();
            }
            this.optionValues.put(value, label);
            return this;
        }
    }

}
