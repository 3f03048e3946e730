/*
 * Lets the signed-in user view and edit their profile: name, gender, birthday, profession, an
 * about text and a new avatar. On setup, initData shows a progress indicator and getUserInfo
 * fetches the profile from UserSafetyService; initUserData then copies the result into the form.
 * The birthday picker and saveUser write back into the same userData object, which is shared state
 * that stays null until the fetch succeeds. A new avatar goes camera or gallery, then a square
 * UCrop step, then profileImageUri. saveUser uploads that URI together with userData and closes
 * the screen with RESULT_OK.
 */
package com.syvemex.truspertips.activity.profile;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.filter.EmojiFilter;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.PermissionCheckUtils;
import com.syvemex.truspertips.utils.PermissionManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.popupWindows.BottomMenuBasicPopupWindow;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Screen for editing the current user's profile; the back button returns RESULT_CANCELED and a
 * successful save returns RESULT_OK to the caller.
 */
public class NewEditProfileActivity extends BasicActivity {

    private TitleBarViewHolder titleBar;

    private View avatarLayout;
    private ImageView avatarImageView;
    private View changePhotoButton;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private View editLoginInfoButton;
    private RadioGroup genderRadioGroup;
    private RadioButton femaleRadio;
    private RadioButton maleRadio;
    private TextView birthdayView;
    private LinearLayout professionLayout;
    private EditText professionEdit;
    private EditText aboutMyselfEdit;
    private TextView aboutMyselfNumberView;

    /**
     * Passed to every BasicUIHttpResponseHandler this screen creates, so the fetch and save
     * callbacks share one handler.
     */
    private Handler mHandler = new Handler();

    private BottomMenuBasicPopupWindow changePicturePopup;

    /**
     * Upper bound for the about text, used only to compute the remaining-character counter.
     */
    private final int MYSELF_DESC_MAX_LENGTH = 1000;

    /**
     * Target file for camera captures, created once in initView. It is also the crop source when
     * the camera result carries no data URI.
     */
    private File PROFILE_CAMERA_CAPTURE_FILE;
    /**
     * Stays null until a crop succeeds. It is passed as is to updateUserData, so a save without a
     * new photo sends null.
     */
    private Uri profileImageUri;
    /**
     * Null until getUserInfo succeeds. saveUser refuses to run while it is null, and the birthday
     * picker only writes into it when it is present.
     */
    private UserData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is attached before super.onCreate, so any view lookups made while the base
        // class creates the screen find this screen's views.
        setContentView(R.layout.activity_edit_profile_new);
        GlobalAnalytics.getInstance().log("EDIT_PROFILE");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        titleBar = new TitleBarViewHolder(findViewById(R.id.title_bar));
        avatarLayout = findViewById(R.id.avatar_layout);
        avatarImageView = findViewById(R.id.avatar);
        changePhotoButton = findViewById(R.id.change_photo);

        firstNameEdit = findViewById(R.id.first_name);
        // Emoji are filtered out and the length is capped by the shared username_max_length
        // resource. The last name field gets the same pair of filters.
        firstNameEdit.setFilters(new InputFilter[]{new EmojiFilter(), new InputFilter.LengthFilter(getResources().getInteger(R.integer.username_max_length))});

        lastNameEdit = findViewById(R.id.last_name);
        lastNameEdit.setFilters(new InputFilter[]{new EmojiFilter(), new InputFilter.LengthFilter(getResources().getInteger(R.integer.username_max_length))});
        editLoginInfoButton = findViewById(R.id.edit_login_info);

        genderRadioGroup = findViewById(R.id.gender);
        femaleRadio = findViewById(R.id.gender_female);
        maleRadio = findViewById(R.id.gender_male);
        birthdayView = findViewById(R.id.birthday);

        professionLayout = findViewById(R.id.profession_layout);
        professionEdit = findViewById(R.id.profession);

        aboutMyselfEdit = findViewById(R.id.about_myself);
        aboutMyselfNumberView = findViewById(R.id.about_myself_number);

        changePicturePopup = new BottomMenuBasicPopupWindow(getActivity());
        changePicturePopup.setButtonTextColor(0xFF0082FA);
        changePicturePopup.setTitleText(getString(R.string.set_a_prof_picture));
        // The click listener matches the clicked item's text against these same two strings, so
        // the labels here and the comparisons in setEvent must stay in sync.
        changePicturePopup.setMenuItems(new String[]{getString(R.string.take_picture), getString(R.string.choose_from_library)});
        PROFILE_CAMERA_CAPTURE_FILE = TrusperUtils.getPhotoFileName();
    }

    @Override
    protected void initData() {
        titleBar.title.setText("Edit Profile");
        titleBar.rightText.setText(R.string.save);
        titleBar.rightText.setVisibility(View.VISIBLE);

        // Dismissed in onFinish of the profile request, whether the request succeeds or fails.
        TrusperUtils.showEmptyProgress(getContext());
        getUserInfo();
    }

    @Override
    protected void setEvent() {
        // Touches outside these four fields hide the soft keyboard.
        setupHideKeyboardOnTouchListener(getActivity().findViewById(android.R.id.content),
                new EditText[]{firstNameEdit, lastNameEdit, professionEdit, aboutMyselfEdit});
        genderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {

            }
        });
        editLoginInfoButton.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), EditLoginInfoActivity.class));
        });

        changePhotoButton.setOnClickListener(v -> changePicturePopup.showDialog(v));

        TrusperUtils.delegateClick(avatarLayout, changePhotoButton);

        // The picker opens on the Calendar stored in the view's tag, set either on load or by an
        // earlier pick. Without a tag, it opens on today minus the server age in years when that
        // age is 1 to 150; for an age of 30 it opens on today's month and day 30 years back.
        // Otherwise it opens on today.
        birthdayView.setOnClickListener(v -> {
            Calendar calendar = Calendar.getInstance();
            Integer age = null;
            if (userData != null) {
                age = userData.getAge();
            }
            if (birthdayView.getTag() instanceof Calendar) {
                calendar = (Calendar) birthdayView.getTag();
            } else if (age != null && age > 0 && age >= 0 && age <= 150) {
                calendar.add(Calendar.YEAR, -age);
            }
            showBirthdayPickerDialog(getContext(), calendar);
        });
        titleBar.back.setOnClickListener(v -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
        });
        titleBar.rightText.setOnClickListener(v -> saveUser());
        aboutMyselfEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows how many characters remain. For example, 250 typed characters display 750.
                aboutMyselfNumberView.setText(String.valueOf(MYSELF_DESC_MAX_LENGTH - editable.length()));
            }
        });
        // Ignores clicks that are not on a menu TextView and closes the popup before asking for
        // permissions. The camera permission check runs first. Only after it is granted does
        // PermissionManager request storage, plus CAMERA when "take picture" was chosen.
        changePicturePopup.setMenuClickListener(v -> {
            if (!(v instanceof TextView)) return;
            changePicturePopup.dismiss();
            String menu = ((TextView) v).getText().toString();
            PermissionCheckUtils checkUtils = new PermissionCheckUtils(getActivity());
            checkUtils.setPermissionCallback(new PermissionCheckUtils.PermissionCallback() {
                @Override
                public void onGranted() {
                    ArrayList<String> pr = new ArrayList<>();
                    if (getString(R.string.take_picture).equalsIgnoreCase(menu)) pr.add(Manifest.permission.CAMERA);
                    pr.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    PermissionManager.doWithPermissions(getActivity(), pr.toArray(new String[]{}), new PermissionManager.SimpleCallback() {
                        @Override
                        public void onPermissionGranted() {
                            try {
                                if (getString(R.string.take_picture).equalsIgnoreCase(menu)) {
                                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // If no app can handle the capture intent, the method returns
                                    // quietly and nothing opens.
                                    if (!TrusperUtils.resolveIntent(getContext(), cameraIntent, null)) {
                                        return;
                                    }
                                    Uri output = Uri.fromFile(PROFILE_CAMERA_CAPTURE_FILE);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        output = FileProvider.getUriForFile(getContext(),
                                                getContext().getPackageName(),
                                                PROFILE_CAMERA_CAPTURE_FILE);
                                        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    }
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
                                    // The result arrives in onActivityResult under
                                    // CAMERA_WITH_DATA.
                                    startActivityForResult(cameraIntent, Constants.CAMERA_WITH_DATA);
                                } else if (getString(R.string.choose_from_library).equalsIgnoreCase(menu)) {
                                    // ACTION_PICK limited to images; its result arrives under
                                    // PHOTO_PICKED_WITH_DATA.
                                    Intent galleryIntent = new Intent(Intent.ACTION_PICK);
                                    galleryIntent.setType("image/*");
                                    if (!TrusperUtils.resolveIntent(getContext(), galleryIntent, null)) {
                                        return;
                                    }
                                    startActivityForResult(galleryIntent, Constants.PHOTO_PICKED_WITH_DATA);
                                }
                            } catch (Exception le) {

                            }
                        }
                    });
                }
            });
            checkUtils.checkPermission(PermissionCheckUtils.TAKE_CAMERA_PERMISSION);
        });
    }

    /**
     * Opens a date picker on the given calendar's year, month and day, limited to the range from
     * 150 years ago up to today. A picked date is stored in three places: the view's tag (used by
     * the next opening), the MM/dd/yyyy text and userData.
     */
    public void showBirthdayPickerDialog(Context context, Calendar calendar) {
        DatePickerDialog dialog = new DatePickerDialog(context, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // DatePicker months are 0-based (March arrives as 2). The tag keeps the 0-based
                // value, while userData gets month + 1, so March is stored as 3.
                calendar.set(year, month, dayOfMonth);
                birthdayView.setTag(calendar);
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                birthdayView.setText(dateFormat.format(calendar.getTime()));
                if (userData != null) {
                    userData.setYear(year);
                    userData.setMonth(month + 1);
                    userData.setDay(dayOfMonth);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        final DatePicker datePicker = dialog.getDatePicker();
        Calendar maxCalendar = Calendar.getInstance();
        // Adding zero years leaves the current moment, so future birthdays cannot be picked.
        maxCalendar.add(Calendar.YEAR, 0);
        datePicker.setMaxDate(maxCalendar.getTimeInMillis());
        Calendar minCalendar = Calendar.getInstance();
        minCalendar.add(Calendar.YEAR, -150);
        datePicker.setMinDate(minCalendar.getTimeInMillis());
        dialog.show();
    }

    /**
     * Loads the profile. A successful result that is not UserData is ignored and the form stays
     * empty. On success the cached local UserModel gets the server's muse value before the form is
     * filled.
     */
    private void getUserInfo() {
        UserSafetyService.getInstance().profile(new BasicUIHttpResponseHandler(getActivity(), mHandler) {
            @Override
            public void onSucceed(HttpResponseResult responseResult, Object resultObject) {
                if (resultObject instanceof UserData) {
                    userData = (UserData) resultObject;
                    UserModel userModel = TrusperUtils.getUserInfo(getContext());
                    userModel.setMuse(userData.getMuse());
                    TrusperUtils.setUserInfo(getContext(), userModel);
                    initUserData();
                }
            }

            @Override
            public void onFailed(HttpResponseResult responseResult, Object resultObject) {
                TrusperUtils.showToast("Fetch user info failed.");
            }

            @Override
            public void onFinish(HttpResponseResult responseResult, Object resultObject) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Copies userData into the form. Nothing happens while userData is null.
     */
    private void initUserData() {
        if (userData != null) {
            MediaIdentifier mediaIdentifier = userData.getMediaIdentifier();
            if (mediaIdentifier != null) {
                TaImageLoader.load2(getContext(), mediaIdentifier.getCover(2), avatarImageView);
            }
            firstNameEdit.setText(userData.getFirstName());
            lastNameEdit.setText(userData.getLastName());
            // Only gender 1 checks male; 0 or any other value shows female.
            if (userData.getGender() == 1) {
                maleRadio.setChecked(true);
            } else {
                femaleRadio.setChecked(true);
            }
            // A birthday is shown only when year, month and day are all positive. The stored
            // 1-based month is turned back into Calendar's 0-based month, and the Calendar is put
            // in the tag so the picker opens on it.
            if (userData.getYear() > 0 && userData.getMonth() > 0 && userData.getDay() > 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(userData.getYear(), userData.getMonth() - 1, userData.getDay());
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                birthdayView.setText(dateFormat.format(calendar.getTime()));
                birthdayView.setTag(calendar);
            } else {
                userData.getAge();
            }
            String occupation = userData.getOccupation();
            // The profession row is hidden when the server sends no occupation. Because saveUser
            // only writes the occupation while the row is visible, a hidden row leaves that field
            // unchanged.
            if (!TextUtils.isEmpty(occupation)) {
                professionEdit.setText(occupation);
                professionLayout.setVisibility(View.VISIBLE);
            } else {
                professionLayout.setVisibility(View.GONE);
            }
            String description = userData.getDescription();
            aboutMyselfEdit.setText(description);
            int length = 0;
            if (!TextUtils.isEmpty(description)) {
                length = description.length();
            }
            // Sets the counter directly, which also covers a null description (length 0 gives
            // 1000).
            aboutMyselfNumberView.setText(String.valueOf(MYSELF_DESC_MAX_LENGTH - length));
        }
    }

    /**
     * Validates the form, copies it into userData and uploads it. The screen only closes on
     * success; a missing profile or empty name shows a toast and keeps the user on the form.
     */
    private void saveUser() {
        if (userData == null) {
            TrusperUtils.showToast("Please try again later.");
            return;
        }
        // Names are trimmed before the check, so a name made only of spaces counts as empty.
        String firstName = firstNameEdit.getText().toString().trim();
        String lastName = lastNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName)) {
            TrusperUtils.showToast("Please input your name.");
            return;
        }
        userData.setFirstName(firstName);
        userData.setLastName(lastName);

        if (professionLayout.getVisibility() == View.VISIBLE) {
            userData.setOccupation(professionEdit.getText().toString().trim());
        }
        // Stored as 1 for male and 0 otherwise, matching the check in initUserData.
        userData.setGender(maleRadio.isChecked() ? 1 : 0);
        userData.setAbout(aboutMyselfEdit.getText().toString().trim());
        userData.setAgev(1);
        userData.setGenderIndicate("1");

        // Dismissed in onFinish below, so the progress indicator closes on both success and
        // failure.
        TrusperUtils.showEmptyProgress(getContext());
        UserSafetyService.getInstance().updateUserData(userData, -1L, profileImageUri, new BasicUIHttpResponseHandler(getActivity(), mHandler) {
            @Override
            public void onSucceed(HttpResponseResult responseResult, Object resultObject) {
                // Returns RESULT_OK so the caller can react to the changed profile.
                NewEditProfileActivity.this.setResult(Activity.RESULT_OK);
                NewEditProfileActivity.this.finish();
            }

            @Override
            public void onFailed(HttpResponseResult responseResult, Object resultObject) {
                TrusperUtils.showToast("Update user info failed. Please try again later.");
            }

            @Override
            public void onFinish(HttpResponseResult responseResult, Object resultObject) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Handles only RESULT_OK; a cancelled camera, gallery or crop leaves the current avatar and
     * profileImageUri as they were. Picks and captures are passed to UCrop, whose result comes
     * back here under REQUEST_CROP.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // crop
                case UCrop.REQUEST_CROP: {
                    // The cropped file becomes the pending upload, and the preview updates right
                    // away; nothing is sent until Save.
                    profileImageUri = UCrop.getOutput(data);
                    avatarImageView.setImageURI(profileImageUri);
                    break;
                }
                // album pick or camera capture
                case Constants.PHOTO_PICKED_WITH_DATA:
                case Constants.CAMERA_WITH_DATA:
                    // A camera capture given EXTRA_OUTPUT may return no data URI, so the capture
                    // file is the default source. A gallery pick supplies its own URI, which
                    // replaces it.
                    Uri sourceUri = Uri.fromFile(PROFILE_CAMERA_CAPTURE_FILE);
                    if (data != null && data.getData() != null) {
                        sourceUri = data.getData();
                    }
                    // The crop writes to a separate temp file, leaving the source image untouched.
                    Uri destinationUri = Uri.fromFile(new File(TrusperUtils.getTempImageFileName()));

                    UCrop.of(sourceUri, destinationUri)
                            .withOptions(TrusperUtils.getUCropOptions(getContext()))
                            .withAspectRatio(1, 1)
                            .start(NewEditProfileActivity.this);
                    break;
            }
        }
    }

    /**
     * Gives the base class and the callbacks this activity.
     */
    @Override
    protected Activity getActivity() {
        return NewEditProfileActivity.this;
    }

    /**
     * Used for loaders, dialogs and toasts, which all take this activity as their context.
     */
    @Override
    protected Context getContext() {
        return NewEditProfileActivity.this;
    }
}
