package com.selvetec.forms;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selvetec.traker.R;

/**
 * Single choice: shows the comment field when the checked option takes a comment (subtype 1 or
 * 2, kept in tag2) and hides it otherwise.
 */
final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
	final survey_question activity;
	final EditText commentText;

	RadioCheckListener(survey_question activity, EditText commentText) {
		this.activity = activity;
		this.commentText = commentText;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		RadioButton checkedButton = (RadioButton) group.findViewById(checkedId);
		if (checkedButton == null)
			return;
		Object subtype = checkedButton.getTag(R.integer.tag2);
		if (subtype != null && (subtype.toString().equals("1") || subtype.toString().equals("2")))
			commentText.setVisibility(View.VISIBLE);
		else
			commentText.setVisibility(View.GONE);
	}
}
