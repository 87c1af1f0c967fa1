/*
 * Lists the audio skip options a user can pick, each carrying the string resource id used as its
 * label.
 */
package be.jalrato.daisyonlineandroid.app.core.enums;

import be.jalrato.daisyonlineandroid.R;

public enum AudioSkip {

    PLAY_ALL_GENERATE_TTS(R.string.settings_audio_skip_data_play_all_generate_tts),
    SKIP_NODES_WITHOUT_AUDIO(R.string.settings_audio_skip_data_skip_nodes_without_audio),
    SKIP_NOTES(R.string.settings_audio_skip_foot_notes);

    private final int labelRes;

    AudioSkip(int labelRes) {
        this.labelRes = labelRes;
    }

    /**
     * Returns a resource id, not text; callers resolve it through a Context.
     */
    public int getLabel() {
        return labelRes;
    }
}
