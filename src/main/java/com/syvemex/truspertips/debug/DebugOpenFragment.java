/*
 * Debug screen for opening any screen of the app by class name, by deep link or by id. On the
 * first search it scans the app's dex file once for concrete Fragment and Activity classes. Typed
 * text is matched against those names, or against the supported deep links when it contains "://",
 * and matches appear in a drop-down list. openPage launches typed text and is reached from the
 * Open button, the Enter key, the editor action and a tap on a candidate. The id buttons read a
 * value from an input dialog and open a tip, product, shop, user or group screen.
 */
package com.syvemex.truspertips.debug;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.activity.group.GroupProfileActivity;
import com.syvemex.truspertips.activity.mp.ShopProfileActivity;
import com.syvemex.truspertips.activity.profile.MarketPlaceOtherProfileActivity;
import com.syvemex.truspertips.activity.search.SearchProductStoreTipActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.BasicViewHolderImpl;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.DeepLinkHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.TrusperUtils;

import dalvik.system.DexFile;
import dalvik.system.PathClassLoader;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class DebugOpenFragment extends DebugToolBaseFragment {
    /**
     * Shared by all instances of the fragment: finish stores the last non-empty input here, and
     * initData puts it back into the box.
     */
    private static String text = "";
    private EditText editText;

    @Override
    protected void createButtons() {
        super.createButtons();
        editText = new EditText(getContext());
        editText.setHint("Fragment or Activity(starts with . will omit packageName) or deeplink");
        editText.setImeActionLabel("actionDone",EditorInfo.IME_ACTION_DONE);
        editText.setLines(2);
        buttonLayout.addView(editText);
        createButton("Search", view -> {
            search();
        } );
        createButton("Open", view -> {
            openPage();
        });

        createSeparatorLine();
        createButton("Tip", view -> {
            // The dialog hands the typed text to the runnable through obj. Text that does not
            // parse as a long leaves tipId at 0, so "abc", "0" and "-5" all end at the Invalid
            // input alert.
            DebugTools.showInputDialog(getContext(),"","Input Tip Id","","","Go","Cancel",new LoginRunnable(){
                @Override
                public void run() {
                    super.run();
                    if(this.obj instanceof  String){
                        String s=(String) this.obj;
                        long tipId=0;
                        try{
                            tipId=Long.parseLong(s);
                        }catch(NumberFormatException e){

                        }
                        if(tipId<=0){
                            TrusperUtils.showAlertDialog("Invalid input",getContext());
                            return;
                        }
                        IntentManager.Tip.view(getContext(),tipId,"Debug",getContext(), 0,false,null);
                    }
                }
            },null);
        });
        createButton("Product", view -> {
            DebugTools.showInputDialog(getContext(),"","Input Product Id","","","Go","Cancel",new LoginRunnable(){
                @Override
                public void run() {
                    super.run();
                    if(this.obj instanceof  String){
                        String s=(String) this.obj;

                        // Product and shop ids are passed on as raw strings; only empty text is
                        // rejected.
                        if(TextUtils.isEmpty(s)){
                            TrusperUtils.showAlertDialog("Invalid input",getContext());
                            return;
                        }

                        IntentManager.Product.openProductDetails(getContext(),0,s,null);
                    }
                }
            },null);
        });
        createButton("Shop", view -> {
            DebugTools.showInputDialog(getContext(),"","Input Shop Id","","","Go","Cancel",new LoginRunnable(){
                @Override
                public void run() {
                    super.run();
                    if(this.obj instanceof  String){
                        String s=(String) this.obj;

                        if(TextUtils.isEmpty(s)){
                            TrusperUtils.showAlertDialog("Invalid input",getContext());
                            return;
                        }

                        Intent intent = new Intent(getContext(), ShopProfileActivity.class);

                        intent.putExtra(Constants.INTENT_SHOP_ID, s);

                        startActivity(intent);

                    }
                }
            },null);
        });
        createButton("User", view -> {
            DebugTools.showInputDialog(getContext(), "", "Input user Id", "", "", "Go", "Cancel", new LoginRunnable() {
                @Override
                public void run() {
                    super.run();

                    if(this.obj instanceof String){
                        String s=(String) this.obj;

                        // Same parsing as the tip button: unparsable text stays 0, and anything
                        // not above 0 shows the alert.
                        long userId=0;
                        try{
                            userId=Long.parseLong(s);
                        }catch(NumberFormatException e){

                        }

                        if (userId <= 0) {
                            TrusperUtils.showAlertDialog("Invalid input", getContext());
                            return;
                        }

                        Intent intent = new Intent(getContext(), MarketPlaceOtherProfileActivity.class);

                        intent.putExtra(Constants.INTENT_USER_ID, userId);

                        startActivity(intent);
                    }
                }
            },null);
        });
        createButton("Group", view -> {
            DebugTools.showInputDialog(getContext(),"","Input group Id","","","Go","Cancel",new LoginRunnable(){
                @Override
                public void run() {
                    super.run();
                    if(this.obj instanceof String){
                        String s=(String) this.obj;

                        // Unparsable text leaves groupId at 0, and only negative values are
                        // rejected. So "abc" opens the group screen with id 0, while "-1" shows
                        // the alert.
                        long groupId=0;
                        try{
                            groupId=Long.parseLong(s);
                        }catch (NumberFormatException e){

                        }

                        if(groupId<0){
                            TrusperUtils.showAlertDialog("Invalid input",getContext());
                            return;
                        }

                        Intent intent = new Intent(getContext(), GroupProfileActivity.class);

                        intent.putExtra(Constants.INTENT_GROUP_ID, groupId);

                        startActivity(intent);
                    }
                }
            },null);
        });
        createButton("Search Tip/Product/Store/User/Group", view -> {
            startActivity(new Intent(getActivity(), SearchProductStoreTipActivity.class));
        });
        createCandidatePopup();
        // Replaces the IME option set at creation; the key listener below handles a hardware or
        // soft Enter directly.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key release, so one Enter press launches once. Returning true
                // consumes the key; other keys fall through to normal editing.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    String query = editText.getText().toString();

                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && !TextUtils.isEmpty(query)) {
                        openPage();
                        hideSoftKeyboard();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    protected void search(){
        // The class list is built only on the first search and reused afterwards, because pages
        // keeps its contents for the life of the fragment.
        if (pages.isEmpty()) {
            pages.addAll(getCandidatePages());
        }

        // Every occurrence of the app's package name is removed from the query. For a package P,
        // "P.ui.FooActivity" becomes ".ui.FooActivity", which still matches the stored full name
        // as a substring.
        String query = editText.getText().toString().trim().replace(getContext().getPackageName(), "");

        if (!TextUtils.isEmpty(query)) {
            List result = new ArrayList();

            // Both branches use a case-insensitive substring match: deep link text is matched
            // against the keys of the supported link map, and anything else against the scanned
            // class names.
            if (query.contains("://")) {
                List<String> links = new ArrayList<>(DebugTools.getAllSupportedDeepLinks(getContext()).keySet());

                if (links != null && !links.isEmpty()) {
                    for (String link : links) {
                        if (link.toLowerCase().contains(query.toLowerCase())) {
                            result.add(link);
                        }
                    }
                }
            } else {
                for (String page : pages) {
                    if (page.toLowerCase().contains(query.toLowerCase())) {
                        result.add(page);
                    }
                }
            }

            adapter.setData(result);
            adapter.notifyDataSetChanged();
            // The popup opens only when there is at least one match. An empty query leaves the
            // list and the popup as they were.
            setCandidatesPopupVisible(!result.isEmpty());
        }
    }
    private PopupWindow candidatesPopup;
    private RecyclerView recyclerView;
    private BasicCommonAdapter adapter;
    /**
     * Builds the drop-down once: a full-width RecyclerView, 300 dp high, that shows each String
     * item in a TextView. adapter and candidatesPopup are null until this runs, so search depends
     * on it having been called.
     */
    protected void createCandidatePopup() {
        candidatesPopup = new PopupWindow(getContext());
        recyclerView = new RecyclerView(getContext());
        adapter = new BasicCommonAdapter(getContext(), new ArrayList<>());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        adapter.register(String.class, new SimpleVHDelegate() {
            @Override
            public BasicViewHolder createItemViewHolder(ViewGroup parent) {
                return new BasicViewHolderImpl<String>(new TextView(parent.getContext())) {
                    TextView textView;

                    @Override
                    public void initView(View v) {
                        super.initView(v);

                        textView = (TextView) v;
                        textView.setGravity(Gravity.CENTER_VERTICAL);
                        textView.setTextSize(16);
                        fixFullWidth();

                        // Margins and height are set on the params already attached to the view,
                        // so the cast needs them to be MarginLayoutParams.
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
                        lp.leftMargin = lp.rightMargin = TrusperUtils.dip2px(getContext(), 20);
                        lp.height = TrusperUtils.dip2px(getContext(), 40);
                    }

                    @Override
                    public void setData(String data) {
                        super.setData(data);

                        textView.setText(data);
                    }
                };
            }
        });


        // A tap copies the candidate into the box, moves the cursor to its end and launches it
        // right away, as the Open button does.
        adapter.setOnItemClickLitener((view, position) -> {
            String data = (String) adapter.getItemData(position);

            editText.setText(data);
            editText.setSelection(data.length());
            openPage();
            setCandidatesPopupVisible(false);
        });
        candidatesPopup.setContentView(recyclerView);
        candidatesPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        candidatesPopup.setHeight(TrusperUtils.dip2px(getContext(), 300));
        candidatesPopup.setFocusable(true);

        ColorDrawable background =new ColorDrawable(Color.WHITE);
        candidatesPopup.setBackgroundDrawable(background);
    }
    /**
     * The null check lets openPage and the listeners call this before the popup has been built.
     */
    public void setCandidatesPopupVisible(boolean visible) {
        if (candidatesPopup != null) {
            if (visible) {
                candidatesPopup.showAsDropDown(editText);
            } else {
                candidatesPopup.dismiss();
            }
        }
    }

    @Override
    protected void initData() {
        super.initData();

        setTitle("Open page");

        // Restores the text saved by finish from an earlier opening of this screen.
        if (!TextUtils.isEmpty(text)) {
            editText.setText(text);
        }
    }

    @Override
    protected void setEvent() {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    openPage();

                    return true;
                }
                return false;
            }
        });
    }
    /**
     * Decides how to open the input. Text containing "://" goes to the deep link handler.
     * Otherwise it is taken as a class name, where ".x.Y" becomes
     * "com.syvemex.truspertips.x.Y". Fragments open through the common fragment host,
     * activities open directly, and any other class only shows a toast.
     */
    protected void openPage(){
        // The candidate list is closed before any launch or error toast.
        setCandidatesPopupVisible(false);
        String pageName = editText.getText().toString().trim();

        if (!TextUtils.isEmpty(pageName)) {
            if (pageName.contains("://")) {
                try {

                    DeepLinkHelper.getInstance().startActivitiesWithDeepLink(getContext(), Uri.parse(pageName));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (pageName.startsWith(".")) {
                        pageName = "com.syvemex.truspertips" + pageName;
                    }

                    // The class is looked up by its exact, case-sensitive name; a miss lands in
                    // the ClassNotFoundException branch with the "not existed" toast.
                    Class cls = Class.forName(pageName);

                    // Fragment is checked before Activity; fragments open through the common
                    // fragment host with no arguments.
                    if (Fragment.class.isAssignableFrom(cls)) {
                        IntentManager.CommonFragment.launchFragmentIntent(getContext(), cls, null, 0);
                    } else {
                        if (Activity.class.isAssignableFrom(cls)) {
                            Intent intent = new Intent(getContext(), cls);
                            startActivity(intent);
                        } else {
                            TrusperUtils.showToast(pageName + " is not a fragment or activity.");
                        }
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();

                    TrusperUtils.showToast(pageName + " not existed.");
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();

                    TrusperUtils.showToast(e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();

                    TrusperUtils.showToast(e.getMessage());
                }
            }
        }
    }

    @Override
    public boolean finish() {
        // Keeps the trimmed input for the next opening; an empty box leaves the previously saved
        // text in place.
        String pageName = editText.getText().toString().trim();

        if (!TextUtils.isEmpty(pageName)) {
            text = pageName;
        }

        return super.finish();
    }
    private List<String> pages = new ArrayList<>();

    /**
     * Walks every class name in the app's own dex file. It keeps names that start with the package
     * name and contain no "$", which skips nested and anonymous classes. Each kept name is loaded
     * through the app class loader and added only if the class is concrete and extends Fragment or
     * Activity. An IOException or a failed load stops the walk and returns the names collected so
     * far.
     */
    public List<String> getCandidatePages() {
        List<String> list = new ArrayList<>();
        // The cast requires the app's class loader to be a PathClassLoader.
        PathClassLoader classLoader = (PathClassLoader) getContext().getClassLoader();

        try {
            DexFile dexFile = new DexFile(getContext().getPackageCodePath());
            String packageName = getContext().getPackageName();
            Enumeration<String> enumeration = dexFile.entries();

            while (enumeration.hasMoreElements()) {
                String name = enumeration.nextElement();

                if (name.startsWith(packageName) && !name.contains("$")) {
                    Class cls = classLoader.loadClass(name);

                    if (!Modifier.isAbstract(cls.getModifiers())) {
                        if (Fragment.class.isAssignableFrom(cls) || Activity.class.isAssignableFrom(cls)) {
                            list.add(name);
                        }
                    }
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }

        return list;
    }
}
