/*
 * Lock screen that asks for a code tapped on nine numbered buttons. The stored code is read once
 * in onCreate, and each tap appends that button's digit. Once the entry is as long as the code,
 * they are compared: a match finishes with RESULT_OK, and a mismatch clears the entry and shows
 * the wrong-code hint.
 */
package com.nl.launcher.locker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nl.launcher.setting.data.SettingData;
import com.welrovan.nl.R;

/**
 * Asks for the unlock pattern before a locked screen opens: the dots of a 3x3 grid are tapped in
 * order; the pattern saved in the settings (the dots' numbers 1-9) lets the caller go on.
 */
public class UnlockPatternActivity extends Activity implements View.OnClickListener {

    private final StringBuilder mEntered = new StringBuilder();
    private String mPattern;
    private TextView mHint;

    /** Opens the lock for a result (RESULT_OK once the pattern is right). */
    public static void startUnlockActivity(Context context, int requestCode, String title, String extra) {
        Intent intent = new Intent(context, UnlockPatternActivity.class);
        if (title != null) {
            intent.putExtra("title", title);
        }
        if (extra != null) {
            intent.putExtra("extra", extra);
        }
        // Only an Activity caller gets the result back; from any other context the lock starts in
        // a new task and its result goes nowhere.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPattern = SettingData.getCommonChangeUnlockPattern(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        mHint = new TextView(this);
        String title = getIntent().getStringExtra("title");
        mHint.setText(title != null ? title : getString(R.string.unlock_pattern_hint));
        root.addView(mHint);
        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(3);
        for (int i = 1; i <= 9; i++) {
            Button dot = new Button(this);
            dot.setText(String.valueOf(i));
            // The tag is the digit onClick appends, e.g. taps on 1, 5 and 9 build "159".
            dot.setTag(i);
            dot.setOnClickListener(this);
            grid.addView(dot);
        }
        root.addView(grid);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        mEntered.append(v.getTag());
        // Digits are compared only when the entry reaches the code's length, so a wrong four-digit
        // code is rejected on the fourth tap.
        if (mEntered.length() >= mPattern.length()) {
            if (mEntered.toString().equals(mPattern)) {
                // Returning the starting intent hands back the caller's title and extra, so the
                // caller can tell which lock was passed.
                setResult(RESULT_OK, getIntent());
                finish();
            } else {
                mEntered.setLength(0);
                mHint.setText(R.string.unlock_pattern_wrong);
            }
        }
    }
}
