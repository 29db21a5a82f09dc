/*
 * Inflates dialog_short_video and wires btn_record to launch the recording screen.
 */
package com.jalnenia.sheding.common.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnenia.sheding.R;
import com.jalnenia.sheding.videorecord.TCVideoRecordActivity;

/**
 * The dialog behind the "+" button; its one action opens the recorder.
 */
public class ShortVideoDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_short_video, container, false);
        view.findViewById(R.id.btn_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recorder is started before dismiss, so the intent is built while the
                // fragment is still attached to its host activity.
                startActivity(new Intent(getActivity(), TCVideoRecordActivity.class));
                dismiss();
            }
        });
        return view;
    }
}
