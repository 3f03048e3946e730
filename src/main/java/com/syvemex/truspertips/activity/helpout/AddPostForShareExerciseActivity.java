package com.syvemex.truspertips.activity.helpout;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Add Post For Share Exercise page. Shows what its starter passed (IntentKey.FROM).
 */
public class AddPostForShareExerciseActivity extends SimplePageActivity {
}
