/*
 * Lets the user pick a collage size and a photo source, then gathers the photos and returns them
 * to the caller. The rows come from LAYOUTS, so a row's position indexes straight into it for the
 * "size" extra. The radio group chooses between the web search page and the camera-roll picker.
 * onActivityResult accepts only a non-empty photo list and passes it on together with its size as
 * "count".
 */
package com.syvemex.truspertips.activity.addtip;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.helpout.PickPhotoActivity;
import com.syvemex.truspertips.model.PhotoModel;
import com.syvemex.truspertips.model.addtip.ImageSource;
import com.syvemex.truspertips.utils.Constants;

import java.util.ArrayList;

/**
 * Choose Collage Layout page (from the photo picker's collage tile): a layout of 2, 3 or 4 photos, then
 * that many photos from the camera roll (PickPhotoActivity) or the web (GoogleSearchActivity), both with
 * "size" and "collage". The page returns RESULT_OK with the photos (Constants.INTENT_GOOGLE_IMAGE) and
 * their "count", which the tip editor makes into one collage page.
 */
public class ChooseCollageLayoutActivity extends BasicActivity {

    /**
     * Photo counts offered, in row order; list positions index this array, so the array and the
     * rows must stay in step.
     */
    private static final int[] LAYOUTS = {2, 3, 4};

    private ListView layoutList;
    private RadioGroup sourceGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choose_collage_layout);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        layoutList = findViewById(R.id.collage_layouts);
        sourceGroup = findViewById(R.id.collage_source);
        if (title != null) {
            title.setText(R.string.tips_collage_title);
        }
    }

    @Override
    protected void initData() {
        ArrayList<String> names = new ArrayList<>();
        for (int size : LAYOUTS) {
            // Each row's text is the tips_collage_layout string formatted with its count; for 3,
            // it is that string filled with 3.
            names.add(getString(R.string.tips_collage_layout, size));
        }
        layoutList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void setEvent() {
        layoutList.setOnItemClickListener((parent, view, position, id) -> {
            // Any choice other than the web-images button, including no selection at all, picks
            // the camera roll.
            boolean web = sourceGroup.getCheckedRadioButtonId() == R.id.collage_google_images;
            Intent intent = new Intent(getContext(), web ? GoogleSearchActivity.class : PickPhotoActivity.class);
            intent.putExtra(Constants.PICK_PHOTO_SOURCE, web ? ImageSource.TipPageType.IMAGE_FROM_GOOGLE
                    : ImageSource.TipPageType.IMAGE_FROM_CAMERA);
            // Tapping the second row, for example, sends size 3.
            intent.putExtra("size", LAYOUTS[position]);
            intent.putExtra("collage", true);
            // Both pickers answer under the same request code, so onActivityResult handles them
            // alike.
            startActivityForResult(intent, Constants.PHOTO_PICKED_WITH_DATA);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.PHOTO_PICKED_WITH_DATA && resultCode == RESULT_OK && data != null) {
            ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) data.getSerializableExtra(Constants.INTENT_GOOGLE_IMAGE);
            // A cancelled or empty pick leaves this page open, so another layout can be chosen.
            if (photos == null || photos.isEmpty()) {
                return;
            }
            Intent result = new Intent();
            result.putExtra(Constants.INTENT_GOOGLE_IMAGE, photos);
            // Taken from the returned list itself rather than from the layout that was chosen.
            result.putExtra("count", photos.size());
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
