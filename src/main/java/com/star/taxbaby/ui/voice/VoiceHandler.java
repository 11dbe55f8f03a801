/*
 * Turns the integer messages sent by VoiceRecorder into UI changes. Values 0 to 11 pick one of six
 * volume images in pairs, CMD_STOP stops a recording that is still running, and CMD_LESS triggers
 * the too-short handling. Any other value shows the seventh image. Being a Handler, it runs
 * handleMessage on the looper thread it was bound to when constructed.
 */
package com.star.taxbaby.ui.voice;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.star.taxbaby.R;

public class VoiceHandler extends Handler {
    private VoiceRecorder recorder;

    /**
     * Leaves recorder null, and handleMessage reads recorder for every message, so only the
     * constructor that takes a recorder gives a usable handler.
     */
    public VoiceHandler() {
    }

    public VoiceHandler(VoiceRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Read for every message, though the stop and less-time commands never touch the view.
        ImageView volumeImage = recorder.getVolumeView();
        // Each image covers two consecutive levels, for example what = 5 falls to amp3 and what =
        // 11 to amp6.
        switch (msg.what) {
            case 0:
            case 1:
                volumeImage.setImageResource(R.mipmap.amp1);
                break;
            case 2:
            case 3:
                volumeImage.setImageResource(R.mipmap.amp2);
                break;
            case 4:
            case 5:
                volumeImage.setImageResource(R.mipmap.amp3);
                break;
            case 6:
            case 7:
                volumeImage.setImageResource(R.mipmap.amp4);
                break;
            case 8:
            case 9:
                volumeImage.setImageResource(R.mipmap.amp5);
                break;
            case 10:
            case 11:
                volumeImage.setImageResource(R.mipmap.amp6);
                break;

            default:
                // CMD_STOP (999) and CMD_LESS (1000) sit outside 0 to 11, so they can only be told
                // apart here in the default branch.
                if (msg.what == VoiceRecorder.CMD_STOP) {
                    // A late over-time message that arrives after the user already stopped finds
                    // the recorder no longer recording and does nothing.
                    if (recorder.recording()) {
                        recorder.stop();
                    }
                } else if (msg.what == VoiceRecorder.CMD_LESS) {
                    recorder.lessTime();
                } else {
                    // Any level of 12 or more, and any negative value, shows amp7.
                    volumeImage.setImageResource(R.mipmap.amp7);
                }
                break;
        }
    }
}
