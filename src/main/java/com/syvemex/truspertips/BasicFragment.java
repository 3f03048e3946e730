/*
 * Base class for fragments that inflate a layout once, run a fixed setup sequence after the
 * activity is created, and pass title bar, progress bar and bottom button calls on to the host
 * activity when it is a CommonFragmentActivity. onCreateView inflates rootView only while it is
 * null and the subclass gives a positive layout id. onActivityCreated then calls initViewEvent,
 * which reads the "popup" argument and runs initView, initData, setEvent and initDataAfterSetEvent
 * in that order, guarded by a flag that onDestroy clears. It also observes an activity-scoped
 * NeedUpdateViewModel and sends each value to update. The helpers that depend on the host return
 * null or do nothing when there is no activity or it is of another type.
 */
package com.syvemex.truspertips;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.flurry.android.FlurryAgent;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.activity.ENurseStartJourneyActivity;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.vh.VisitTopBarViewHolder;
import com.syvemex.truspertips.vm.NeedUpdateViewModel;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.custom.ActivityResultCallback;

/*
 * Base Fragment.
 */
public abstract class BasicFragment extends Fragment {

    /**
     * The inflated layout, kept across view recreation so a later onCreateView returns the same
     * view instead of inflating again; stays null when getLayoutResourceId returns 0 or less, and
     * then findViewById returns null.
     */
    protected View rootView;
    /**
     * Set in onAttach only when the context is an Activity; otherwise it keeps its earlier value,
     * which starts as null.
     */
    protected Activity mActivity;
    /**
     * Taken from the runtime class, so log lines name the concrete subclass rather than
     * BasicFragment.
     */
    protected String TAG = getClass().getSimpleName();
    /**
     * Copied from the "popup" boolean argument in initViewEvent; stays false when there are no
     * arguments or the key is absent.
     */
    protected boolean popupMode;

    //lazy load of fragment
    protected boolean isLazyLoad;


    /**
     * Example: a subclass returning a real layout id gets it inflated on the first call only; one
     * returning 0 leaves the fragment without a view, so onActivityCreated registers its observer
     * against the fragment itself.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null && getLayoutResourceId() > 0) {
            rootView = inflater.inflate(getLayoutResourceId(), container, false);
        }

        return rootView;
    }

    /**
     * Makes the setup sequence run once per fragment instance, even though onActivityCreated runs
     * again each time the view is recreated.
     */
    private boolean initViewEventCalled;

    /**
     * The flag is set only after all four steps return, so if one of them throws, the next call
     * reruns the whole sequence from initView.
     */
    protected void initViewEvent() {
        if (initViewEventCalled) {
            return;
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            popupMode = arguments.getBoolean("popup", false);
        }
        // Views are bound before data is loaded, and listeners are attached before
        // initDataAfterSetEvent, so data arriving there can already trigger the events.
        initView();
        initData();
        setEvent();
        initDataAfterSetEvent();

        initViewEventCalled = true;
    }

    /**
     * Hides the host's progress bar unless the "noProgress" argument is explicitly false; a
     * missing key counts as true, while missing arguments leave the bar unchanged. Overrides
     * should call super to keep this.
     */
    protected void initDataAfterSetEvent() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            boolean noProgress = arguments.getBoolean("noProgress", true);
            if (noProgress) {
                setProgressBarVisible(false);
            }
        }
    }

    /**
     * The default 0 means no layout is inflated; subclasses return a layout resource id.
     */
    protected int getLayoutResourceId() {
        return 0;
    }

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void setEvent();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Logging is wrapped so that an exception from it cannot stop the activity reference from
        // being stored below.
        try {
            LogUtils.d("#Beacon - BasicFragment - onAttach", TAG);
        } catch (Exception e) {
        }

        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The analytics session follows the fragment's start/stop and uses the application context
        // rather than the host activity.
        FlurryAgent.onStartSession(ChajiApplication.getInstance().getBaseContext());
    }

    @Override
    public void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(ChajiApplication.getInstance().getBaseContext());
    }

    @Override
    public void onDestroy() {
        // Cleared here so that if the same instance is created again, initViewEvent runs its full
        // sequence once more.
        initViewEventCalled = false;
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup runs before the observer is registered, so the first update call, which LiveData
        // makes with the current value when the observer becomes active, finds the views already
        // bound.
        initViewEvent();
        // The view model is scoped to the activity, so every fragment in it shares one update
        // flag. The observer is tied to the view's lifecycle when a view exists, else the fragment's.
        ViewModelProviders.of(getActivity()).get(NeedUpdateViewModel.class).getLiveData().observe(getView() != null ? getViewLifecycleOwner() : this, needUpdate -> {
            update(needUpdate);
        });
    }

    /**
     * No-op hook that receives each value of the shared update flag; subclasses override it to
     * refresh.
     */
    public void update(boolean needUpdate) {

    }

    protected void hideSoftKeyboard() {
        if (this.getActivity() == null) {
            return;
        }
        // Needs the activity's focused view for a window token; without focus, or before that view
        // is attached to a window, the keyboard is left alone.
        View view = this.getActivity().getCurrentFocus();
        if (view != null) {
            IBinder binder = view.getWindowToken();
            if (binder != null) {
                InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    protected void showSoftKeyboard() {
        if (this.getActivity() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current state, so calling this while the keyboard is already
        // showing hides it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * the outer event, avoid the influence to the descent view.
     *
     * @param rootView
     * @param editTexts
     */
    protected void setupHideKeyboardOnTouchListener(final View rootView, final EditText... editTexts) {
        //Set up touch listener for non-text box views to hide keyboard.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            // The listener checks the view it was set on, not the touched target: touching an
            // EditText shows its cursor, and touching any other view hides the keyboard and the
            // cursors of every EditText passed in.
            public boolean onTouch(View v, MotionEvent event) {
                if (rootView instanceof EditText) {
                    ((EditText) rootView).setCursorVisible(true);
                } else {
                    hideSoftKeyboard();
                    for (EditText edt_text : editTexts) {
                        edt_text.setCursorVisible(false);
                    }
                }
                // Returning false leaves the touch unconsumed, so clicks, focus and scrolling on
                // the view still work.
                return false;
            }
        });

        //If a layout container, iterate over children and seed recursion.
        if (rootView instanceof ViewGroup) {
            // Every descendant gets its own listener, which replaces any touch listener already
            // set on that view.
            for (int i = 0; i < ((ViewGroup) rootView).getChildCount(); i++) {
                View innerView = ((ViewGroup) rootView).getChildAt(i);
                setupHideKeyboardOnTouchListener(innerView, editTexts);
            }
        }
    }

    /**
     * Unchecked cast to the type the caller expects, so a wrong type fails with ClassCastException
     * at the call site; returns null before inflation or when there is no layout.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        if (rootView != null) {
            return (T) this.rootView.findViewById(id);
        } else {
            return null;
        }
    }

    public void finishInstantly() {
        if (getActivity() != null) {
            if (getActivity() instanceof CommonFragmentActivity) {
                ((CommonFragmentActivity) getActivity()).finishInstantly();
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * fragment implements the lazy load effectively.
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only when the fragment becomes visible, has a view, and has not loaded yet;
        // overrides of lazyLoad must call super, or the flag stays false and loading repeats on
        // every visibility change.
        if (isVisibleToUser && getView() != null && !isLazyLoad) {
            lazyLoad();
        }
    }

    protected void lazyLoad() {
        isLazyLoad = true;
    }

    public <T extends ViewModel> T getViewModel(Class<T> viewModelClass) {
        // Scoped to the activity, so every fragment in the same activity that asks for a class
        // gets the same instance.
        return ViewModelProviders.of(getActivity()).get(viewModelClass);
    }

    //activity related operations
    public void setTitle(CharSequence title) {
        if (getActivity() instanceof CommonFragmentActivity) {
            ((CommonFragmentActivity) getActivity()).getTitleBar().title.setText(title);
            // An empty or null title also sets the bar to the page background color; a later
            // non-empty title does not change the color back.
            if (TextUtils.isEmpty(title)) {
                ((CommonFragmentActivity) getActivity()).getTitleBar().titleBar.setBackgroundColor(getResources().getColor(R.color.page_background_color));
            }
        }
    }

    public String getTitle() {
        if (getActivity() instanceof CommonFragmentActivity) {
            return ((CommonFragmentActivity) getActivity()).getTitleBar().title.getText().toString();
        }
        // Returns an empty string, not null, when the host has no title bar.
        return "";
    }

    public void setTitleBarVisible(boolean visible) {
        if (getActivity() instanceof CommonFragmentActivity) {
            ((CommonFragmentActivity) getActivity()).getTitleBar().titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setTitleBarBottomLineVisible(boolean visible) {
        if (getActivity() instanceof CommonFragmentActivity) {
            ((CommonFragmentActivity) getActivity()).getTitleBar().setBottomLineVisible(visible);
        }
    }

    //get titleBar
    public TitleBarViewHolder getTitleBar() {
        if (getActivity() instanceof CommonFragmentActivity) {
            return (((CommonFragmentActivity) getActivity()).getTitleBar());
        }
        return null;
    }

    public TextView getTitleBarTitleView() {
        // getTitleBar is evaluated twice, so both calls must see the same host.
        if (getTitleBar() != null) {
            return getTitleBar().title;
        } else {
            return null;
        }
    }

    /**
     * set TitleBar debug longClick
     *
     * @param listener
     */
    @Deprecated
    public void setDebugTitleBarLongClick(View.OnLongClickListener listener) {
        setDebugTitleBarLongClick(listener, null);
    }

    /**
     * set TitleBar debug longClick
     *
     * @param listener
     * @param explain
     */
    public void setDebugTitleBarLongClick(View.OnLongClickListener listener, String explain) {
        TitleBarViewHolder titleBar = getTitleBar();
        if (titleBar != null) {
            if (DebugTools.shouldShowDebugTool()) {
                // Applies only when DebugTools allows debug tools; an empty explain falls back to
                // the text DebugTools derives from the title view.
                DebugTools.setViewDebugLongClick(titleBar.title, listener, TextUtils.isEmpty(explain)?DebugTools.getViewDebugExplain(titleBar.title):explain);
            }
        }
    }

    /**
     * set TitleBar debug longClick
     *
     * @param listener
     */
    public void setDebugTitleBarBackLongClick(View.OnLongClickListener listener) {
        TitleBarViewHolder titleBar = getTitleBar();
        if (titleBar != null) {
            if (DebugTools.shouldShowDebugTool()) {
                DebugTools.setViewDebugLongClick(titleBar.back, listener, DebugTools.getViewDebugExplain(titleBar.back));
            }
        }
    }

    public void setProgressBarVisible(boolean visible) {
        if (getActivity() instanceof CommonFragmentActivity) {
            ((CommonFragmentActivity) getActivity()).setProgressBarVisible(visible);
        }
    }

    public void setBottomButtonLayoutVisible(boolean visible) {
        if (getActivity() instanceof CommonFragmentActivity) {
            ((CommonFragmentActivity) getActivity()).setBottomLayoutVisible(visible);
        }
    }

    public void setBottomBackButtonVisible(boolean visible) {
        if (getActivity() instanceof CommonFragmentActivity) {
            ((CommonFragmentActivity) getActivity()).setBottomBackButtonVisible(visible);
        }
    }

    public ProgressBar getTopProgressBar() {
        if (getActivity() instanceof CommonFragmentActivity) {
            return (((CommonFragmentActivity) getActivity()).getProgressBar());
        }
        return null;
    }

    public VisitTopBarViewHolder getTopWelcomeBar() {
        if (getActivity() instanceof CommonFragmentActivity) {
            return (((CommonFragmentActivity) getActivity()).getTopBarViewHolder());
        }
        return null;
    }

    public ImageView getBottomBackButton() {
        if (getActivity() instanceof CommonFragmentActivity) {
            return (((CommonFragmentActivity) getActivity()).getBottomBackButton());
        }
        return null;
    }

    public TextView getBottomContinueButton() {
        if (getActivity() instanceof CommonFragmentActivity) {
            return (((CommonFragmentActivity) getActivity()).getBottomContinueButton());
        } else if (getActivity() instanceof ENurseStartJourneyActivity) {
            return (((ENurseStartJourneyActivity) getActivity()).getBottomNextButton());
        }
        return null;
    }

    public View getBottomButtonLayout() {
        if (getActivity() instanceof CommonFragmentActivity) {
            // no bottom button layout when it is disabled by config
            if (AppConfigHelper.isTopProgressAndBottomButtonDisabled()) {
                return null;
            }
            return (((CommonFragmentActivity) getActivity()).getBottomButtonLayout());
        }
        return null;
    }

    /**
     * Set the top progress.
     */
    @Deprecated
    public void setTopProgress(int progress) {
        // hide top progress when disabled by config and progress > 30
        ProgressBar progressBar = getTopProgressBar();
        // Example: with the config switch on, setTopProgress(50) leaves the bar alone and shows
        // the title bar unless the title is "Musely" or empty, while setTopProgress(20) still
        // updates and shows the bar.
        if (AppConfigHelper.isTopProgressAndBottomButtonDisabled()) {
            if (progress > 30) {
                progressBar = null;
                if (!"Musely".equals(getTitle()) && !"".equals(getTitle())) {
                    setTitleBarVisible(true);
                }
            }
        }

        // The bar is also null when the host is not a CommonFragmentActivity, so nothing changes.
        if (progressBar != null) {
            progressBar.setProgress(progress);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param continueButton the continue button of the current page, may be null.
     * @return the bottom continue button when available, otherwise continueButton
     */
    public TextView replaceToBottomContinueButton(TextView continueButton) {
        // Example: a page button reading "Next" is hidden, the bottom button takes the text
        // "Next", and the bottom layout is shown; callers should attach their listener to the
        // returned view.
        TextView bottomButton = getBottomContinueButton();

        // no bottom button when it is disabled by config
        if (AppConfigHelper.isTopProgressAndBottomButtonDisabled()) {
            bottomButton = null;
        }

        if (bottomButton != null) {
            // With a null continueButton, the bottom button is returned without changing the
            // layout's visibility.
            if (continueButton != null) {
                continueButton.setVisibility(View.GONE);
                bottomButton.setText(continueButton.getText());
                setBottomButtonLayoutVisible(true);
            }
            return bottomButton;
        }
        return continueButton;
    }

    /**
     * Verify if the top progress bar is in the "on" state
     * @return is the top progress showing
     */
    protected boolean isShowingTopProgressBar() {
        ProgressBar progressBar = getTopProgressBar();
        return progressBar != null && progressBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Show or hide the top bar
     * @param visible the state we want to set
     */
    public void setTopBarVisible(boolean visible) {
        if (getActivity() instanceof CommonFragmentActivity) {
            ((CommonFragmentActivity) getActivity()).setTopBarVisible(visible);
        }
    }

    /**
     * Replace existed apply button with E-Nurse journey bottom button
     *
     * @param applyButton
     * @return E-Nurse journey bottom button
     */
    public TextView replaceToENurseBottomNextButton(TextView applyButton) {
        TextView bottomButton = getBottomContinueButton();
        // Uses its own config switch, unlike replaceToBottomContinueButton, and also centers the
        // text, removes compound drawables and hides the bottom back button.
        if (AppConfigHelper.isNewENurseBottomButtonDisabled()) {
            bottomButton = null;
        }

        if (bottomButton != null) {
            if (applyButton != null) {
                applyButton.setVisibility(View.GONE);
                bottomButton.setText(applyButton.getText());
                bottomButton.setVisibility(View.VISIBLE);
                bottomButton.setGravity(Gravity.CENTER);
                bottomButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                setBottomButtonLayoutVisible(true);
                setBottomBackButtonVisible(false);
            }
            return bottomButton;
        }
        return applyButton;
    }

    public boolean onBackPressed() {
        // The default returns true for every fragment; subclasses override it to report something
        // else to whoever calls it.
        return true;
    }

    public boolean finish() {
        return true;
    }

    public String getFromText() {
        // Example: with no "from" argument and an intent extra "home", the result is "home"; if
        // neither source has the key, the result can be null.
        String from = "";
        if (getArguments() != null) {
            from = getArguments().getString("from");
        }

        if (TextUtils.isEmpty(from) && getActivity() != null) {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                from = intent.getStringExtra("from");
            }
        }
        return from;
    }

    protected Fragment getFragment() {
        return this;
    }

    /**
     * Whether the context and the fragment is valid or available.
     *
     * @return
     */
    protected boolean isContextValid() {
        // All four checks must pass; use this before touching the UI from callbacks that may
        // arrive after the fragment is detached or the activity is finishing.
        return getActivity() != null && getContext() != null && !getActivity().isFinishing() && isAdded();
    }

    //set activity result
    public void setResult(int resultCode, Intent data) {
        if (getActivity() != null) {
            getActivity().setResult(resultCode, data);
        }
    }

    public void addOnActivityResultCallback(int requestCode, ActivityResultCallback callback) {
        // Registers only when the host is a BasicActivity; under any other host the callback is
        // silently dropped.
        if (getActivity() instanceof BasicActivity) {
            ((BasicActivity) getActivity()).addOnActivityResultCallback(requestCode, callback);
        }
    }

    public void startBasicActivityForResult(Intent intent, int requestCode) {
        if (getActivity() != null) {
            // Starts the activity from the host, so the result goes to the activity's
            // onActivityResult and reaches this fragment only through callbacks registered above.
            getActivity().startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Starts at the shared constant but is public and kept per instance, so each fragment can
     * change its own page size.
     */
    public int pageSize = Constants.pageSize;

}
