/*
 * Lets the user pick a topic from a two-level list, either to hand it back to the caller or to
 * start writing a tip with it. getData loads the top-level topics and their children from
 * TopicDBManager into the left list. Tapping a parent that has children selects it and slides the
 * left list aside to show the children; tapping the selected parent again picks the parent itself.
 * The chosen topic is kept in the model field, which the Done/Next title button also uses. In edit
 * mode a list pick ends the screen with RESULT_OK and the topic under Constants.INTENT_TOPIC;
 * otherwise it logs ADD_TIP_CHOOSE_TOPIC and opens AddEditTipActivity, passing on the caller's
 * product extra.
 */
package com.syvemex.truspertips.activity.addtip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.addtip.ChooseTopicAdapter;
import com.syvemex.truspertips.adpater.addtip.ChooseTopicChildAdapter;
import com.syvemex.truspertips.db.manager.TopicDBManager;
import com.syvemex.truspertips.model.TopicModel;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddTipByChooseTopicActivity extends BasicActivity implements View.OnClickListener {
    /**title bar*/
    private ImageButton comment_title_left;
    private ImageButton comment_title_right;
    private TextView comment_title_left_text;
    private TextView comment_title_right_text;
    private TextView comment_title_text;
    /**topic*/
    private ListView lvChooseTopic;
    private ListView lvChooseTopicChild;
    /**
     * Read from Constants.INTENT_IS_EDIT; when true, a list pick returns the topic to the caller
     * instead of opening the tip editor.
     */
    private boolean isEdit;
    /**
     * The "from" extra; "helpout" and "AddTip" change the title texts and, in edit mode, let the
     * right title button return a result.
     */
    private String from;
    /** 选择的Topic*/
    private TopicModel model;
    private TopicDBManager topicDBManager;
    private boolean shouldShowCombinedTitleAndPage = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData branches on isEdit and from, so both extras have to be set before the init
        // hooks run.
        setContentView(R.layout.activity_add_tip_by_choose_topic);
        isEdit = getIntent().getBooleanExtra(Constants.INTENT_IS_EDIT, false);
        from = getIntent().getStringExtra("from");
        super.onCreate(savedInstanceState);
        shouldShowCombinedTitleAndPage = TrusperUtils.shouldShowCombinedTitleAndPage();
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition has to follow finish to affect the closing transition; every
        // close path in this screen goes through here.
        overridePendingTransition(R.anim.no_change,R.anim.to_bottom);
    }

    @Override
    protected void initView() {
        /**title bar*/
        this.comment_title_left  = (ImageButton) this.findViewById(R.id.comment_title_left);
        this.comment_title_right = (ImageButton) this.findViewById(R.id.comment_title_right);
        this.comment_title_left_text = (TextView)this.findViewById(R.id.comment_title_left_text);
        this.comment_title_right_text = (TextView)this.findViewById(R.id.comment_title_right_text);
        this.comment_title_text = (TextView)this.findViewById(R.id.comment_title_text);
        this.lvChooseTopic = (ListView)this.findViewById(R.id.lvChooseTopic);
        this.lvChooseTopicChild = (ListView)this.findViewById(R.id.lvChooseTopicChild);
    }

    @Override
    protected void initData() {
        // The icon buttons are hidden in favour of the text buttons, which get their click
        // listeners in setEvent.
        this.comment_title_left.setVisibility(View.GONE);
        this.comment_title_right.setVisibility(View.GONE);
        this.comment_title_left_text.setVisibility(View.VISIBLE);

        this.comment_title_right_text.setVisibility(View.VISIBLE);
        // Edit mode from "helpout" shows Done with a fixed discussion heading. "AddTip" shows Done
        // with the choose-a-topic heading and hides the extra label. Every other case, including
        // edit mode from another source, shows Next.
        if (isEdit && "helpout".equals(from)){
            comment_title_right_text.setText(getString(R.string.done));
            comment_title_text.setText("ADD A DISCUSSION");
        } else if("AddTip".equals(from)) {
            comment_title_right_text.setText(getString(R.string.done));
            comment_title_text.setText(getString(R.string.choose_a_topic));
            (this.findViewById(R.id.choose_topic_label)).setVisibility(View.GONE);
        }else {
            comment_title_right_text.setText(getString(R.string.next));
            comment_title_text.setText(getString(R.string.add_tip));
        }

        // The topic lists load last, after the title bar is set up.
        getData();
    }

    @Override
    protected void setEvent() {
        // 左上按钮
        this.comment_title_left_text.setOnClickListener(this);
        //右上按钮
        this.comment_title_right_text.setOnClickListener(this);

        this.lvChooseTopic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores a negative position, which matches no adapter row.
                if (position < 0){
                    return;
                }
                model = (TopicModel) parent.getAdapter().getItem(position);

                // A parent with children is selected on the first tap, which reveals its children;
                // a second tap while it is selected picks the parent itself.
                if (model.getChlidTopicList() != null && model.getChlidTopicList().size() > 0){

                    // getSelectIndex tells whether this row is already selected. For example,
                    // tapping row 2 twice: the first tap sets the index to 2, and the second finds
                    // 2 == 2 and picks the topic.
                    if ((((ChooseTopicAdapter)parent.getAdapter()).getSelectIndex() == position) ){
                        if (isEdit){
                            Intent intent = new Intent();
                            intent.putExtra(Constants.INTENT_TOPIC,model);
                            setResult(RESULT_OK,intent);
                            finish();
                        }else{

                            Map properties = new HashMap();
                            properties.put("Topic ID", "" + model.getTopicID());
                            properties.put("From", "Other");
                            GlobalAnalytics.getInstance().log("ADD_TIP_CHOOSE_TOPIC", properties);

                            Intent intent = new Intent(getActivity(), AddEditTipActivity.class);
                            intent.putExtra(Constants.INTENT_PRODUCTS, getIntent().getSerializableExtra(Constants.INTENT_PRODUCTS));
                            intent.putExtra(Constants.INTENT_TOPIC,model);//selected topic
                            startActivity(intent);
                        }
                    }else{

                        ((ChooseTopicAdapter)parent.getAdapter()).setSelectIndex(position);
                        // If the child list is already showing, the left list has already been
                        // shifted, so only the child adapter is swapped; the first reveal goes
                        // through listAnimation instead.
                        if (lvChooseTopicChild.getVisibility() == View.VISIBLE){
                            lvChooseTopicChild.setVisibility(View.VISIBLE);
                            lvChooseTopicChild.setAdapter(new ChooseTopicChildAdapter(getContext(),model.getChlidTopicList()));
                        }else{
                            listAnimation(model);
                        }
                    }

                }else{
                    // A topic with no children is picked on the first tap.
                    if (isEdit){
                        Intent intent = new Intent();
                        intent.putExtra(Constants.INTENT_TOPIC,model);
                        setResult(RESULT_OK,intent);
                        finish();
                    }else {
                        Map properties = new HashMap();
                        properties.put("Topic ID", "" + model.getTopicID());
                        properties.put("From", "Other");
                        GlobalAnalytics.getInstance().log("ADD_TIP_CHOOSE_TOPIC", properties);
                        Intent intent = new Intent(getActivity(), AddEditTipActivity.class);
                        intent.putExtra(Constants.INTENT_PRODUCTS, getIntent().getSerializableExtra(Constants.INTENT_PRODUCTS));
                        intent.putExtra(Constants.INTENT_TOPIC,model);//selected topic
                        startActivity(intent);
                    }
                }

            }
        });

        this.lvChooseTopicChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Child rows belong to the parent stored in model, which is still set from the
                // parent tap.
                TopicModel topicModel = (TopicModel) parent.getAdapter().getItem(position);
                if (isEdit){
                    Intent intent = new Intent();
                    // In edit mode the child itself replaces model and is returned, even an "All"
                    // row.
                    model = topicModel;
                    intent.putExtra(Constants.INTENT_TOPIC,topicModel);
                    setResult(RESULT_OK,intent);
                    finish();
                }else {
                    Map properties = new HashMap();
                    Intent intent = new Intent(getActivity(), AddEditTipActivity.class);

                    LogUtils.log(getLocalClassName(), "shoreName>>" + topicModel.getShoreName());
                    LogUtils.log(getLocalClassName(), "model>>" + model);

                    // A child whose shoreName is "All" stands for the whole parent, so the parent
                    // model is sent and logged instead of the child.
                    if (topicModel.getShoreName().equals("All")) {
                        intent.putExtra(Constants.INTENT_TOPIC, model);//selected topic
                        properties.put("Topic ID", "" + model.getTopicID());
                    } else {
                        intent.putExtra(Constants.INTENT_TOPIC, topicModel);
                        properties.put("Topic ID", "" + topicModel.getTopicID());
                    }
                    properties.put("From", "Other");
                    GlobalAnalytics.getInstance().log("ADD_TIP_CHOOSE_TOPIC", properties);
                    intent.putExtra(Constants.INTENT_PRODUCTS, getIntent().getSerializableExtra(Constants.INTENT_PRODUCTS));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Slides the parent list left by 160dp over 200ms, then makes the shift permanent in the
     * layout and shows the children of the given topic.
     */
    private void listAnimation(final TopicModel model) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0,-TrusperUtils.dip2px(getContext(),160),0,0);
        translateAnimation.setDuration(200);
        // fillAfter holds the slid position until onAnimationEnd replaces the visual offset with a
        // real margin.
        translateAnimation.setFillAfter(true);
        lvChooseTopic.setAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation is cleared before the margin is applied. With fillAfter still
                // active, the -160dp translation would add to the -160dp margin and move the list
                // twice as far.
                lvChooseTopic.clearAnimation();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lvChooseTopic.getLayoutParams();
                layoutParams.width = ChajiApplication.getInstance().windowsWidth;
                layoutParams.leftMargin = -TrusperUtils.dip2px(getContext(), 160);
                lvChooseTopic.setLayoutParams(layoutParams);
                lvChooseTopicChild.setVisibility(View.VISIBLE);
                lvChooseTopicChild.setAdapter(new ChooseTopicChildAdapter(getContext(),model.getChlidTopicList()));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_title_left_text:
                finish();
                break;
            case R.id.comment_title_right_text:
                // No topic has been picked yet, so the button does nothing.
                if(model == null){
                    return;
                }
                // Only edit-mode callers from "helpout" or "AddTip" get the topic back; every
                // other case, edit mode included, opens AddEditTipActivity.
                if(isEdit && ("helpout".equals(from) || "AddTip".equals(from))){
                    Intent intent = new Intent();
                    if (model != null){
                        intent.putExtra(Constants.INTENT_TOPIC,model);
                        setResult(RESULT_OK, intent);
                    }else{
                        setResult(RESULT_CANCELED);
                    }
                    finish();
                }else {

                    Map properties = new HashMap();
                    properties.put("Topic ID", "" + model.getTopicID());
                    properties.put("From", "Other");
                    GlobalAnalytics.getInstance().log("ADD_TIP_CHOOSE_TOPIC", properties);

                    Intent intent = new Intent(getActivity(), AddEditTipActivity.class);
                    intent.putExtra(Constants.INTENT_PRODUCTS, getIntent().getSerializableExtra(Constants.INTENT_PRODUCTS));
                    intent.putExtra(Constants.INTENT_TOPIC,model);//selected topic
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }

    /**
     * 获取数据
     */
    private void getData(){
        topicDBManager = new TopicDBManager(getContext());
        // A second argument of 0 yields the rows shown as parents; each parent's id is then passed
        // as the second argument to load its children.
        List<TopicModel> topicModels = topicDBManager.getParentTopic(0, 0);
        List<TopicModel> chlidTopicModels;
        // Runs one extra query per parent. Children are attached to each model so the click
        // handlers can read them without touching the database again.
        for (int i=0;topicModels.size()>i;i++){
            chlidTopicModels = getChildData(topicModels.get(i).getTopicID());
            topicModels.get(i).setChlidTopicList(chlidTopicModels);
        }
        ChooseTopicAdapter adapter = new ChooseTopicAdapter(getActivity(),topicModels);
        lvChooseTopic.setAdapter(adapter);


    }

    /**
     * Same query as the parent list, with the parent's id as the second argument.
     */
    private List<TopicModel> getChildData(int topicID){
        return topicDBManager.getParentTopic(0, topicID);
    }
}
