/*
 * Hosts one fragment, named by the intent extra "fragment", inside either a full-page layout or a
 * dialog-themed popup layout sized to the whole screen, chosen by the "popup" extra. onCreate
 * fixes the window flags, theme and layout before super.onCreate, and initView then finds the
 * views and creates the fragment by reflection, with the intent extras as its arguments. Views
 * that a layout may lack are null-checked wherever they are used. finish and the back press go to
 * a BasicFragment first, which can refuse them. Public helpers let the fragment toggle the
 * progress bar, bottom buttons and top bar, and move views into the pinned top area.
 */
package com.syvemex.truspertips.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.vh.VisitTopBarViewHolder;
import com.syvemex.truspertips.widget.TitleBarViewHolder;

public class CommonFragmentActivity extends BasicActivity {

  protected Fragment fragment;

  protected boolean popupMode;
  protected boolean oldCancel;
  protected TitleBarViewHolder titleBar;
  protected FrameLayout fragmentContainer;
  protected ProgressBar progressBar;

  protected View cancelOldView;
  protected View cancelView;
  protected View container;

  protected View contentLayout;

  protected View bottomButtonLayout;
  protected TextView bottomContinueButton;
  protected ImageView bottomBackButton;
  protected VisitTopBarViewHolder topBarViewHolder;
  protected String fragmentName;

  protected LinearLayout pinnedTopLayout;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    notHandleFragmentOnActivityResult = true;
    fragmentName = getIntent().getStringExtra("fragment");
    Intent intent = getIntent();
    if (intent != null) {
      // The window flags and requestWindowFeature must be applied before setLayout calls
      // setContentView, because Android rejects a window feature requested after the content has
      // been set.
      boolean fullscreen = intent.getBooleanExtra("fullscreen", false);
      if (fullscreen) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏 全屏幕模式
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
      }
      popupMode = intent.getBooleanExtra("popup", false);
      if (popupMode) {
        // The theme is set before the content view and super.onCreate so the dialog style applies
        // to the inflated layout. The early return keeps setLayout from running a second time
        // below.
        super.setTheme(R.style.ActivityDialogStyle);
        setLayout();
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Sizes the dialog-styled window to the display's full pixel size, so the popup covers the
        // screen instead of wrapping its content.
        p.height = metrics.heightPixels; // 高度设置为屏幕的1.0
        p.width = metrics.widthPixels; // 宽度设置为屏幕的1.0
        getWindow().setAttributes(p);
        super.onCreate(savedInstanceState);
        return;
      }
    }
    setLayout();
    super.onCreate(savedInstanceState);
  }

  /**
   * Reads popupMode, so it must run after onCreate has read the "popup" extra. Both layouts must
   * provide the ids that initView looks up.
   */
  protected void setLayout() {
    if (popupMode) {
      setContentView(R.layout.popupwindows_basic_new_common);
    } else {
      setContentView(R.layout.activity_common_fragment);
    }
  }

  @Override
  protected void initView() {

    // In popup mode the title bar is used below without a null check, unlike the bottom buttons,
    // top bar and pinned layout.
    titleBar = new TitleBarViewHolder(findViewById(R.id.title_bar));
    fragmentContainer = findViewById(R.id.fragment_container);
    progressBar = findViewById(R.id.progress_bar);

    bottomButtonLayout = findViewById(R.id.bottom_button_layout);
    bottomBackButton = findViewById(R.id.bottom_button_back);
    bottomContinueButton = findViewById(R.id.bottom_button_continue);
    if (bottomBackButton != null) {
      // Goes through the overridden finish(), so the hosted fragment can refuse the close.
      bottomBackButton.setOnClickListener(view -> finish());
    }

    pinnedTopLayout = findViewById(R.id.pinned_top_layout);
    View topBar = findViewById(R.id.visit_top_bar);
    if(topBar != null){
      topBarViewHolder = new VisitTopBarViewHolder(topBar);
    }


    if (popupMode) {
      titleBar.titleBar.setVisibility(View.GONE);
      container = findViewById(R.id.container);

      cancelView = findViewById(R.id.cancel);
      cancelOldView = findViewById(R.id.cancel_old);

      contentLayout = findViewById(R.id.content_layout);

      Intent intent = getIntent();
      // The "old" extra picks which of the two cancel views is visible. Either one finishes
      // through finish(), and shoWCancelView later honours the same choice.
      oldCancel = intent.getBooleanExtra("old", false);
      if (oldCancel) {
        cancelOldView.setVisibility(View.VISIBLE);
        cancelView.setVisibility(View.GONE);
      }
      cancelView.setOnClickListener(view -> finish());
      cancelOldView.setOnClickListener(view -> finish());
    }

    // The named class must extend Fragment and have an accessible no-argument constructor. A name
    // that isn't a Fragment is skipped silently. If any exception is caught, only its stack trace
    // is printed, leaving fragment null and the container empty.
    if (!TextUtils.isEmpty(fragmentName)) {
      try {
        Class<?> fragmentClass = Class.forName(fragmentName);
        if(Fragment.class.isAssignableFrom(fragmentClass)){
          LogUtils.d("CommonFragmentActivity","start Fragment: "+fragmentName);
          fragment = (Fragment) fragmentClass.newInstance();
          // Every intent extra, including "fragment", "popup", "fullscreen" and "old", reaches the
          // fragment as its arguments.
          fragment.setArguments(getIntent().getExtras());
          getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment)
                  .commit();
        }

      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      } catch (InstantiationException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  protected void initData() {

  }

  @Override
  protected void setEvent() {

  }

  @Override
  protected Activity getActivity() {
    return this;
  }

  @Override
  protected Context getContext() {
    return this;
  }

  public void hideCancelView() {
    if (cancelView != null) {
      cancelView.setVisibility(View.GONE);
    }
    if(cancelOldView != null){
      cancelOldView.setVisibility(View.GONE);
    }
  }

  public void shoWCancelView() {

    // Shows only the cancel variant chosen from the "old" extra, whereas hideCancelView hides
    // both.
    if(oldCancel){
      if (cancelOldView != null) {
        cancelOldView.setVisibility(View.VISIBLE);
      }
    }else {
      if (cancelView != null) {
        cancelView.setVisibility(View.VISIBLE);
      }
    }
  }

  public TitleBarViewHolder getTitleBar() {
    return titleBar;
  }

  public FrameLayout getFragmentContainer() {
    return fragmentContainer;
  }

  public ProgressBar getProgressBar() {
    return progressBar;
  }

  public View getBottomButtonLayout() {
    return bottomButtonLayout;
  }

  public ImageView getBottomBackButton() {
    return bottomBackButton;
  }

  public TextView getBottomContinueButton() {
    return bottomContinueButton;
  }

  public VisitTopBarViewHolder getTopBarViewHolder() {
    return topBarViewHolder;
  }

  @Override
  public void finish() {
    // BasicFragment.finish() returning false cancels the close. finishInstantly skips this check.
    if (fragment instanceof BasicFragment) {
      if (!((BasicFragment) fragment).finish()) {
        return;
      }
    }
    super.finish();
  }

  public void finishInstantly() {
    super.finish();
  }

  @Override
  public void onBackPressed() {
    if (fragment instanceof BasicFragment) {
      // Same veto for the back key: a false return from the fragment keeps the activity open.
      if (!((BasicFragment) fragment).onBackPressed()) {
        return;
      }
    }
    super.onBackPressed();
  }

  public Fragment getFragment() {
    return fragment;
  }

  public boolean hasFragment() {
    return fragment != null;
  }

  public boolean isFragmentAdded() {
    return fragment != null && fragment.isAdded();
  }


  public void setProgressBarVisible(boolean visible){
    if(progressBar != null){
      progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
      // The configuration flag wins over the caller, so even visible=true leaves the bar hidden
      // when the flag is on.
      if(AppConfigHelper.isTopProgressAndBottomButtonDisabled()){
        progressBar.setVisibility(View.GONE);
      }
    }
  }

  public void setBottomLayoutVisible(boolean visible){
    if(bottomButtonLayout != null){
      bottomButtonLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
      // When the bottom bar appears, the fragment's root view gets bottom padding so its content
      // isn't covered by the bar. Existing non-zero padding is kept, and 0 becomes 50 dp converted
      // by dip2px. This runs only when the container holds exactly one child, and hiding the bar
      // leaves the padding in place.
      if(visible && !AppConfigHelper.isTopProgressAndBottomButtonDisabled()) {
        if (fragmentContainer != null && fragmentContainer.getChildCount() == 1) {
          View fragmentRootView = fragmentContainer.getChildAt(0);
          int bottomPadding = fragmentRootView.getPaddingBottom();
          if (bottomPadding == 0) {
            bottomPadding = TrusperUtils.dip2px(getContext(), 50);
          }
          fragmentRootView.setPadding(fragmentRootView.getPaddingLeft(), fragmentRootView.getPaddingTop()
                  , fragmentRootView.getPaddingRight(), bottomPadding);
        }
      }
    }
  }

  public void setBottomBackButtonVisible(boolean visible){
    if(bottomBackButton!= null){
      bottomBackButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }

  public void setTopBarVisible(boolean visible){
    if(topBarViewHolder!= null){
      topBarViewHolder.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }


  public String getFragmentName() {
    return fragmentName;
  }

  public LinearLayout getPinnedTopLayout() {
    return pinnedTopLayout;
  }

  /**
   *
   * @param view -- move view to the pinned top layout
   */
  public void moveViewToThePinned(View view){
    if(pinnedTopLayout != null && view != null){
      // A view already in the pinned layout is left alone. Any other parent is detached first,
      // because Android's addView throws when the child still has a parent. The cast assumes the
      // parent is a ViewGroup.
      ViewGroup viewGroup = (ViewGroup) view.getParent();
      if(viewGroup != pinnedTopLayout){
        if(viewGroup != null) {
          viewGroup.removeView(view);
        }
        pinnedTopLayout.addView(view);
      }

    }
  }

}
