/*
 * Collects a user's first and last name, gender, birthday and an optional cropped avatar in a
 * popup screen, then either registers a new account by mobile number or updates an existing
 * profile. The intent extras read in onCreate pick the mode: when isNew is true the submit button
 * asks for confirmation and then calls signup, and otherwise it calls saveUserInfo. The avatar
 * path runs from the bottom popup to the camera or gallery, into a fixed temp file, through a
 * UCrop crop that writes back into that same file, and ends with avatarUri being set. The chosen
 * birthday is kept as a Calendar in the birthday view's tag and is copied into modifyUserModel.
 * Both network paths report back through Handler messages, and on success the screen returns
 * RESULT_OK and finishes.
 */
package com.syvemex.truspertips.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.cqut.wheel.AbstractWheel;
import cn.cqut.wheel.adapters.NumericWheelAdapter;

import com.flurry.android.FlurryAgent;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.BasicPopupActivity;
import com.syvemex.truspertips.activity.addtip.filter.EmojiFilter;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.business.user.LoginService;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.model.ModifyUserModel;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.popupWindows.BottomPopupWindow;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;

/**
 * Popup activity that is also the click listener for its own views and for the bottom popup's two
 * dialog buttons, because it passes itself to showDialog.
 */
public class CompleteUserInfoActivity extends BasicPopupActivity implements View.OnClickListener {

    /**
     * Age wheel that initData fills with the ages minAge to maxAge; touching it only clears focus
     * from the name fields.
     */
    @Deprecated
    private AbstractWheel ages;

    /**
     * minAge is also the lowest stored age used to seed the birthday picker, but the upper bound
     * there is 100, not maxAge.
     */
    private final static Integer minAge = 12;
    private final static Integer maxAge = 60;

    private ImageView imgHead;
    private EditText editFirstName;
    private EditText editLastName;
    private Button btnLogin;
    private RadioGroup rgSex;
    private RadioButton edit_prof_female;
    private RadioButton edit_prof_male;
    private LinearLayout name_layout;

    /**
     * Temp image at the fixed name camera_image_1.jpg under TEMP_FILE_PATH. The camera writes into
     * it, a gallery pick is copied into it, and the crop overwrites it in place. saveUserInfo
     * uploads it once avatarUri is set.
     */
    private File mCurrentPhotoFile;
    private BottomPopupWindow bottomPopupWindow;
    @Deprecated
    private String email;
    @Deprecated
    private String password;
    /**
     * Mobile number and code come from the intent; signup refuses to register if either one is
     * empty.
     */
    private String mobileNumber;
    private String mobileCode;

    private UserSafetyService updateUserService;
    private LoginService loginService;
    /**
     * Set only when a crop returns RESULT_OK, so a non-null value means a new avatar was chosen on
     * this screen.
     */
    private Uri avatarUri;

    /**
     * Defaults to true, so a missing isNew extra leads to the signup flow.
     */
    private boolean isNew = true;

    /**
     * Created lazily by checkModifyUserModel and shared by the birthday picker, the seeding of the
     * picker and saveUserInfo.
     */
    private ModifyUserModel modifyUserModel;

    private TextView birthdayView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // All extras are read before super.onCreate, so these fields are already set when that
        // call runs.
        popupMode = getIntent().getBooleanExtra("popup", false);

        setContentView(R.layout.activity_complete_userinfo);

        updateUserService = UserSafetyService.getInstance();

        email = getIntent().getStringExtra("email");
        password = getIntent().getStringExtra("password");
        mobileNumber = getIntent().getStringExtra(Constants.INTENT_MOBILE_NUMBER);
        mobileCode = getIntent().getStringExtra(Constants.INTENT_MOBILE_CODE);

        isNew = getIntent().getBooleanExtra("isNew", true);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initContentView(LinearLayout layout) {
        LayoutInflater inflater = LayoutInflater.from(this);
        layout.addView(inflater.inflate(R.layout.activity_complete_userinfo_popup, null));
        // The popup is as wide as the screen minus 60dp; for example, if dip2px gives 180 on a
        // 1080-pixel screen, the popup is 900 pixels wide.
        container.getLayoutParams().width = ( getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(context, 60) );
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.popupwindows_basic_new);
    }

    @Override
    protected void initView() {
        super.initView();
        imgHead = (ImageView) findViewById(R.id.imgHead);
        editFirstName = (EditText) findViewById(R.id.editFirstName);
        editLastName = (EditText) findViewById(R.id.editLastName);

        // Both name fields reject emoji and cap their length at the username_max_length resource.
        editFirstName.setFilters(new InputFilter[]{new EmojiFilter(), new InputFilter.LengthFilter(getResources().getInteger(R.integer.username_max_length))});
        editLastName.setFilters(new InputFilter[]{new EmojiFilter(), new InputFilter.LengthFilter(getResources().getInteger(R.integer.username_max_length))});
        btnLogin = (Button) findViewById(R.id.btnLogin);
        ages = (AbstractWheel) findViewById(R.id.age);
        rgSex = (RadioGroup) findViewById(R.id.rgSex);
        edit_prof_female = (RadioButton) findViewById(R.id.edit_prof_female);
        edit_prof_male = (RadioButton) findViewById(R.id.edit_prof_male);
        name_layout = (LinearLayout) findViewById(R.id.name_layout);
        bottomPopupWindow = new BottomPopupWindow(this);
        birthdayView = (TextView) findViewById(R.id.birthday);

    }

    @Override
    protected void initData() {
        // Runs once at start so the submit button begins disabled while either name is empty.
        checkContentEmpty();

        // Two-digit wheel labels from 12 to 60, which is 49 items; setCurrentItem(0) selects age
        // 12.
        NumericWheelAdapter adapter = new NumericWheelAdapter(this, minAge, maxAge, "%02d");
        adapter.setItemResource(R.layout.wheel_text_centered_dark_back);
        adapter.setItemTextResource(R.id.text);
        ages.setViewAdapter(adapter);
        ages.setVisibleItems(30);
        ages.setCurrentItem(0);

        // Editing an existing user creates the model up front, with the gender and age public
        // flags set.
        if ( !isNew ) {
            checkModifyUserModel();
        }
    }

    @Override
    protected void setEvent() {
        super.setEvent();
        findViewById(R.id.layoutBack).setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        imgHead.setOnClickListener(this);
        // Each name field gets its own watcher, and both watchers re-check whether the button may
        // be enabled.
        editFirstName.addTextChangedListener(new mTextWatcher());
        editLastName.addTextChangedListener(new mTextWatcher());
        // Choosing a gender removes focus from the name inputs and swaps the icons so that only
        // the checked option looks selected.
        rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                editLastName.clearFocus();
                editFirstName.clearFocus();
                name_layout.clearFocus();

                switch (checkedId) {
                    case R.id.edit_prof_female:
                        Drawable drawable = getResources().getDrawable(R.drawable.female_icon_selected_larger);
                        edit_prof_female.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

                        Drawable drawable1 = getResources().getDrawable(R.drawable.male_icon_grey_larger);
                        edit_prof_male.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null, null);

                        break;
                    case R.id.edit_prof_male:
                        Drawable drawable2 = getResources().getDrawable(R.drawable.female_icon_grey);
                        edit_prof_female.setCompoundDrawablesWithIntrinsicBounds(drawable2, null, null, null);

                        Drawable drawable3 = getResources().getDrawable(R.drawable.male_icon_selected_larger);
                        edit_prof_male.setCompoundDrawablesWithIntrinsicBounds(drawable3, null, null, null);
                        break;
                    default:
                        break;
                }
            }
        });

        // Returning false lets the wheel still handle the touch for scrolling after focus is
        // cleared.
        ages.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                editLastName.clearFocus();
                editFirstName.clearFocus();
                name_layout.clearFocus();
                return false;
            }
        });
        birthdayView.setOnClickListener(this);

    }

    /**
     * Only afterTextChanged does anything; it re-evaluates the submit button after every edit.
     */
    class mTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            checkContentEmpty();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

    }

    /**
     * TextUtils.isEmpty checks only for a length of zero, so a name made of spaces still counts as
     * filled and enables the button.
     */
    private void checkContentEmpty() {
        if (TextUtils.isEmpty(editFirstName.getText().toString()) || TextUtils.isEmpty(editLastName.getText().toString())) {
            btnLogin.setBackgroundResource(R.drawable.rounded_rectangle_unusable);
            btnLogin.setTextColor(getResources().getColor(R.color.txt_unusable));
            btnLogin.setEnabled(false);
        } else {
            btnLogin.setBackgroundResource(R.drawable.rounded_rectangle_login);
            btnLogin.setTextColor(getResources().getColor(R.color.txt_white));
            btnLogin.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the shared ids first, and only then does this switch run.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.birthday:
                // The picker starts at the date already chosen in the tag if there is one.
                // Otherwise, if a stored age is between 12 and 100, it starts that many years back
                // from today (an age of 30 seeds a date exactly 30 years ago), and in all other
                // cases it starts at today. checkModifyUserModel runs first so getAge is never
                // called on a null model.
                if ( getContext() != null ) {
                    Calendar c = Calendar.getInstance();
                    checkModifyUserModel();
                    Integer age = modifyUserModel.getAge();
                    if ( birthdayView.getTag() instanceof Calendar ) {
                        c = (Calendar) birthdayView.getTag();
                    } else if ( age != null && age > 0 && age >= minAge && age <= 100 ) {
                        c.add(Calendar.YEAR, -age);
                    }
                    showBirthdayPickerDialog(getContext(), c);
                }
                break;
            case R.id.layoutBack:
                finish();
                break;
            case R.id.btnLogin:
                // A new user must confirm the phone number, shown with a "+" prefix, and only the
                // YES button goes on to signup.
                if ( isNew ) {
                    String prefix = "+";
                    String message = String.format(getString(R.string.please_verify_your_signup_info_phone), prefix + mobileNumber);
                    CommonAlertDialog dialog = new CommonAlertDialog(getContext());
                    dialog.setBtnYesText(getString(R.string.confirm));
                    dialog.setTitle(getString(R.string.confirmation));
                    dialog.setContent(message);
                    dialog.setDialogMode(2);
                    dialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {

                        @Override
                        public void onDialogButtonClickListener(int buttonIndex) {

                            if (buttonIndex == CommonAlertDialog.BUTTON_YES) {
                                signup();
                            }

                        }
                    });
                    dialog.show();
                } else {
                    saveUserInfo();
                }
                break;
            // Hides the keyboard and clears focus before opening the photo-source popup anchored
            // to the submit button.
            case R.id.imgHead:
                name_layout.clearFocus();
                editLastName.clearFocus();
                editFirstName.clearFocus();
                hideSoftKeyboard();
                bottomPopupWindow.showDialog(btnLogin, this, this);
                break;
            // Camera option: without usable external storage it shows a toast and stops. Otherwise
            // it points the camera at the fixed temp file, and onActivityResult later crops that
            // file.
            case R.id.dialogButton1:
                bottomPopupWindow.dismiss();
                if ( !TrusperUtils.isCanUseSdCard() ) {
                    Toast.makeText(getContext(), getString(R.string.no_sdcard),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                mCurrentPhotoFile = new File(Constants.TEMP_FILE_PATH,
                        "camera_image_1.jpg");
                TrusperUtils.doCameraFromImage(getActivity(), mCurrentPhotoFile);
                break;
            // Gallery option: the same storage check applies; the picked image is copied into the
            // temp file in onActivityResult.
            case R.id.dialogButton2:
                bottomPopupWindow.dismiss();
                if ( !TrusperUtils.isCanUseSdCard() ) {
                    Toast.makeText(getContext(), getString(R.string.no_sdcard),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                TrusperUtils.doPickPhotoFromImage(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Opens a date picker starting at cal. On confirm it stores a Calendar holding the picked date
     * and the current time of day in the view's tag, shows the date as MM/dd/yyyy, and writes a
     * 1-based month into the model. For example, picking the picker month 2, day 5, year 1990
     * stores month 3 and shows 03/05/1990.
     */
    public void showBirthdayPickerDialog(Context mContext, Calendar cal) {
        DatePickerDialog dialog = new DatePickerDialog( mContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day);
                birthdayView.setTag(calendar);
                birthdayView.setText( new SimpleDateFormat("MM/dd/yyyy").format(calendar.getTime()) );

                checkModifyUserModel();
                modifyUserModel.setYear(year);
                modifyUserModel.setMonth(month + 1);
                modifyUserModel.setDay(day);

            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));

        // Birthday must lie between 150 years ago and today
        DatePicker datePicker = dialog.getDatePicker();
        // Adding zero years leaves the current moment, so no future date can be chosen.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, 0);
        datePicker.setMaxDate(c.getTimeInMillis());

        // The earliest date allowed is exactly 150 years before now.
        Calendar minC = Calendar.getInstance();
        minC.add(Calendar.YEAR, -150);
        datePicker.setMinDate(minC.getTimeInMillis());

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so a cancelled camera, gallery or crop leaves
        // avatarUri as it was.
        if ( resultCode == Activity.RESULT_OK ) {
            switch (requestCode) {
                // cropped avatar
                case Constants.CROP_IMAGE_WITH_DATA:
                    // The crop wrote its output over the temp file, and the field is rebuilt here
                    // if null because saveUserInfo uploads that file.
                    if (mCurrentPhotoFile == null) {
                        mCurrentPhotoFile = new File(Constants.TEMP_FILE_PATH, "camera_image_1.jpg");
                    }
                    // Storing the crop output URI is what marks the avatar as changed for both
                    // signup and saveUserInfo.
                    final Uri resultUri = UCrop.getOutput(data);
                    avatarUri = resultUri;
                    imgHead.setImageURI(resultUri);
                    break;
                // photo taken with the camera
                case TrusperUtils.REQUEST_CODE_CAMERA:
                    if (mCurrentPhotoFile == null) {
                        mCurrentPhotoFile = new File(Constants.TEMP_FILE_PATH, "camera_image_1.jpg");
                    }
                    // The camera photo is cropped to a 1:1 square, with the same file as both
                    // source and destination; the crop result comes back under
                    // CROP_IMAGE_WITH_DATA.
                    UCrop.of(Uri.fromFile(mCurrentPhotoFile), Uri.fromFile(mCurrentPhotoFile))
                            .withOptions(TrusperUtils.getUCropOptions( getContext() ))
                            .withAspectRatio(1, 1)
                            .start(getActivity(), Constants.CROP_IMAGE_WITH_DATA);
                    break;
                // image picked from the gallery
                case TrusperUtils.REQUEST_CODE_PICK_PHOTO:
                    // A null result intent does nothing. Otherwise the picked content is copied
                    // into the temp file and cropped like a camera photo, and an IOException is
                    // only logged, which leaves the avatar unchanged.
                    if ( data != null ) {
                        if ( mCurrentPhotoFile == null ) {
                            mCurrentPhotoFile = new File(Constants.TEMP_FILE_PATH, "camera_image_1.jpg");
                        }
                        try {
                            InputStream inputStream = getContentResolver().openInputStream(data.getData());
                            FileOutputStream fileOutputStream = new FileOutputStream(
                                    mCurrentPhotoFile);
                            TrusperUtils.copyStream(inputStream, fileOutputStream);
                            fileOutputStream.close();
                            inputStream.close();
                            UCrop.of(Uri.fromFile(mCurrentPhotoFile), Uri.fromFile(mCurrentPhotoFile))
                                    .withOptions(TrusperUtils.getUCropOptions( getContext() ))
                                    .withAspectRatio(1, 1)
                                    .start(getActivity(), Constants.CROP_IMAGE_WITH_DATA);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Creates the model only once, so later calls keep the birthday the picker already set; new
     * models start with the gender and age public flags set to 1.
     */
    private void checkModifyUserModel() {
        if ( modifyUserModel == null ) {
            modifyUserModel = new ModifyUserModel();
            modifyUserModel.setGenderPublic(1);
            modifyUserModel.setAgePublic(1);
        }
    }

    /**
     * Builds the update from the form. Gender is 0 only when female is checked, so an unchecked
     * pair sends 1. A chosen birthday overrides the model's date parts, with Calendar's 0-based
     * month raised by one, so March becomes 3.
     */
    private void saveUserInfo() {
        checkModifyUserModel();
        modifyUserModel.setFristName(editFirstName.getText().toString());
        modifyUserModel.setLastName(editLastName.getText().toString());
        modifyUserModel.setGender(edit_prof_female.isChecked() ? 0 : 1);

        if ( birthdayView.getTag() instanceof Calendar ) {
            Calendar c = (Calendar) birthdayView.getTag();
            modifyUserModel.setYear(c.get(Calendar.YEAR));
            modifyUserModel.setMonth(c.get(Calendar.MONTH) + 1);
            modifyUserModel.setDay(c.get(Calendar.DATE));
        }

        // Each save makes a new service bound to this handler, replacing the instance taken in
        // onCreate. Any reply hides the progress; success returns RESULT_OK with the launching
        // intent, and a failure shows its message if one was sent.
        updateUserService = new UserSafetyService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TrusperUtils.dismissProgress();
                if ( msg.what == Constants.RESPONSE_SUCCESS ) {
                    CompleteUserInfoActivity.this.setResult(RESULT_OK, getIntent());
                    CompleteUserInfoActivity.this.finish();
                } else {
                    if ( msg.obj != null ) {
                        Toast.makeText(CompleteUserInfoActivity.this.getActivity(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }

        });

        // Only a crop finished in this screen sets avatarUri, so the temp file is sent only then.
        MediaIdentifier mediaIdentifier = TrusperUtils.getMediaIdentifierWithFile(avatarUri != null ? mCurrentPhotoFile : null);

        // The progress shown here is hidden by the handler above when the reply arrives.
        TrusperUtils.showEmptyProgress(getContext());

        updateUserService.modifyUser(mediaIdentifier, null, modifyUserModel);

    }

    /**
     * Registers a new account from the form and the mobile extras, showing progress first.
     */
    private void signup() {
        TrusperUtils.showEmptyProgress(getContext());
        loginService = new LoginService(new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                TrusperUtils.dismissProgress();
                // On success the NewSignUp Flurry event is logged before returning RESULT_OK.
                if ( msg.what == Constants.RESPONSE_SUCCESS ) {
                    FlurryAgent.logEvent("NewSignUp");
                    CompleteUserInfoActivity.this.setResult(RESULT_OK, getIntent());
                    CompleteUserInfoActivity.this.finish();
                } else if ( msg.what == Constants.REGISTER_RESPONSE_CODE_204 ) {
                    showDialog(msg.obj.toString(), msg.what);
                } else if ( msg.what == Constants.REGISTER_RESPONSE_CODE_409_1 ) {
                    showDialog(msg.obj.toString(), msg.what);
                } else {
                    if ( msg.obj != null ) {
                        Toast.makeText(CompleteUserInfoActivity.this.getActivity(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        try {
            // Gender is 1 only when male is checked, so with neither option checked signup sends 0
            // while saveUserInfo sends 1.
            int gender = edit_prof_male.isChecked() ? 1 : 0;
            // If no birthday was picked, 0 is sent instead of a time in milliseconds.
            long birthday = 0;
            Calendar calendar = null;
            if ( birthdayView.getTag() instanceof Calendar ) {
                calendar = (Calendar) birthdayView.getTag();
                birthday = calendar.getTimeInMillis();
            }
            if ( TextUtils.isEmpty(mobileNumber) || TextUtils.isEmpty(mobileCode) ) {
                TrusperUtils.showAlertDialog("Invalid mobile number or verify code.", getContext());
                return;
            }
            // avatarUri is null when no crop finished, and in that case it is passed on as null.
            loginService.register(mobileNumber, mobileCode, "m",
                    editFirstName.getText().toString(), editLastName.getText().toString(),
                    "", "", "", null, birthday, gender,
                    this, avatarUri);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One-button notice dialog. For code 204 its button returns RESULT_OK and finishes; for any
     * other code it only closes the dialog.
     */
    private void showDialog(String msg, final int errorCode) {
        CommonAlertDialog dialog = new CommonAlertDialog(getContext());
        dialog.setTitle(getString(R.string.hint));
        dialog.setContent(msg);
        dialog.setDialogMode(1);
        dialog.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {

            @Override
            public void onDialogButtonClickListener(int buttonIndex) {

                if (errorCode == Constants.REGISTER_RESPONSE_CODE_204) {
                    CompleteUserInfoActivity.this.setResult(RESULT_OK, getIntent());
                    CompleteUserInfoActivity.this.finish();
                }
            }
        });
        dialog.show();
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }

}
