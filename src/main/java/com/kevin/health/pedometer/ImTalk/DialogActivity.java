/*
 * A two-button prompt for a message that failed to send. Nothing is sent here. Confirming only
 * copies the starting intent's extras into IMDetailActivity's static fields and reports the
 * outcome as the activity result, so whoever started it for a result decides what to do next.
 */
package com.kevin.health.pedometer.ImTalk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.kevin.health.pedometer.R;
import com.tencent.android.talk.IMMessage;

/**
 * Asks whether to resend a failed message (started with its position, type and msg). Confirming
 * hands them to IMDetailActivity's resend and answers RESULT_OK.
 */
public class DialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialogview_two_button);
		((TextView) findViewById(R.id.Alert_Dialog_Title_SlideMenu)).setText("发送失败");
		((TextView) findViewById(R.id.Alert_Dialog_Message_SlideMenu)).setText("是否重新发送这条消息？");
		TextView resend = (TextView) findViewById(R.id.textview_positive_button);
		resend.setText("重发");
		resend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read only when the user confirms, and is -1 if the starter gave
				// none.
				IMDetailActivity.resendPos = getIntent().getIntExtra("position", -1);
				IMDetailActivity.m = (IMMessage) getIntent().getSerializableExtra("msg");
				setResult(RESULT_OK);
				finish();
			}
		});
		findViewById(R.id.textview_negative_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel leaves the static fields as they were.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
