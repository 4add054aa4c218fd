/*
 * A non-null mRecorder marks an active recording. The button's listener starts one when it is
 * null; otherwise it stops it, returns the path only if stopping succeeded, and finishes.
 * onDestroy stops a recording still running, so leaving the screen releases the recorder.
 */
package com.dorlaria.sie.activity;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.file.FilePathConstants;

import java.io.File;

/**
 * Records a voice clip (AAC in .m4a) under the user's audio folder. The first tap on the button
 * starts recording, the second stops it and returns the file's path in the extra "voice".
 */
public class RecordSoundActivity extends BaseActivity {
    private MediaRecorder mRecorder;
    private String mPath;
    private TextView btnRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_sound);
        btnRecord = (TextView) findViewById(R.id.btn_record_sound);
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecorder == null) {
                    startRecord();
                } else {
                    stopRecord();
                    // mPath is null after a failed stop, so the activity then finishes without
                    // calling setResult.
                    if (mPath != null) {
                        Intent intent = new Intent();
                        intent.putExtra("voice", mPath);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }
            }
        });
    }

    @Override
    protected void registerRequestHandler() {
    }

    private void startRecord() {
        File dir = new File(FilePathConstants.APP_AUDIO_ROOT_PATH);
        dir.mkdirs();
        // Named by the current time in milliseconds, so each recording gets a new file.
        mPath = new File(dir, "VOICE_" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
        mRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, format, encoder and output file, then
            // prepare before start; a call out of order throws.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mPath);
            mRecorder.prepare();
            mRecorder.start();
            btnRecord.setText(R.string.record_sound_stop);
        } catch (Exception e) {
            e.printStackTrace();
            // Released and cleared so the next tap tries startRecord again; the button text stays
            // unchanged.
            mRecorder.release();
            mRecorder = null;
        }
    }

    private void stopRecord() {
        try {
            mRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
            new File(mPath).delete();
            mPath = null;
        }
        // Release runs whether or not stop succeeded.
        mRecorder.release();
        mRecorder = null;
    }

    @Override
    protected void onDestroy() {
        if (mRecorder != null) {
            stopRecord();
        }
        super.onDestroy();
    }
}
