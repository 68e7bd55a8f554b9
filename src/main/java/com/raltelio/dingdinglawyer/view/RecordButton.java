package com.raltelio.dingdinglawyer.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.IOException;

/**
 * 按住录音: records AMR to the save path while pressed and reports the path on release.
 */
public class RecordButton extends Button {
	private String savePath;
	private MediaRecorder recorder;
	private OnFinishedRecordListener onFinishedRecordListener;

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		onFinishedRecordListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			recorder = new MediaRecorder();
			try {
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setOutputFile(savePath);
				recorder.prepare();
				recorder.start();
			} catch (IOException | RuntimeException e) {
				e.printStackTrace();
				recorder.release();
				recorder = null;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			if (recorder != null) {
				boolean recorded = true;
				try {
					recorder.stop();
				} catch (RuntimeException e) {
					// 录音时间太短
					recorded = false;
				}
				recorder.release();
				recorder = null;
				if (recorded && onFinishedRecordListener != null) {
					onFinishedRecordListener.onFinishedRecord(savePath);
				}
			}
			break;
		}
		return true;
	}

	public interface OnFinishedRecordListener {
		void onFinishedRecord(String audioPath);
	}
}
