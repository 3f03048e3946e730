/*
 * Turns the discussion page into an exercise share. initData runs the base setup first and then
 * prefills the text from the exercise title. result adds the exercise to the Intent the base
 * returns, so the caller can tell which exercise was posted.
 */
package com.syvemex.truspertips.activity.helpout;

import android.content.Intent;
import android.text.TextUtils;

import com.syvemex.truspertips.api.netbean.challenge.ExerciseData;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.utils.IntentManager;

/**
 * Shares a challenge exercise as a discussion (IntentManager.Post.addShareEexercise, with the
 * exercise under IntentKey.EXERCISE_DATA): the discussion page starting with the exercise's
 * title; once posted, the exercise goes back to the check list, which completes it.
 */
public class AddPostForShareExerciseActivity extends AddPhotoPostActivity {

    private ExerciseData exercise;

    @Override
    protected void initData() {
        super.initData();
        exercise = (ExerciseData) getIntent().getSerializableExtra(IntentManager.IntentKey.EXERCISE_DATA);
        // The title is used only when the base left the text empty and the title is non-empty; an
        // edited post's body is never overwritten.
        if (exercise != null && TextUtils.isEmpty(postText.getText()) && !TextUtils.isEmpty(exercise.getTitle())) {
            postText.setText(exercise.getTitle());
        }
    }

    @Override
    protected Intent result(MessageData post) {
        Intent intent = super.result(post);
        // Without an exercise extra, the result is exactly the base Intent.
        if (exercise != null) {
            intent.putExtra(IntentManager.IntentKey.EXERCISE_DATA, exercise);
        }
        return intent;
    }
}
