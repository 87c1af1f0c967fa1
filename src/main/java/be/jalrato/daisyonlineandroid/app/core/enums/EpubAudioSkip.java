/*
 * Audio skip options for EPUB playback, each paired with a string resource id that labels it; the
 * first shares its label resource with AudioSkip.
 */
package be.jalrato.daisyonlineandroid.app.core.enums;

import be.jalrato.daisyonlineandroid.R;

public enum EpubAudioSkip {
    PLAY_ALL_GENERATE_TTS(R.string.settings_audio_skip_data_play_all_generate_tts),
    SKIP_SKIPPABLE_PAGE_NUMBERS(R.string.settings_audio_skip_data_skip_skippable_page_numbers);

    private final int labelRes;

    EpubAudioSkip(int labelRes) {
        this.labelRes = labelRes;
    }

    public int getLabel() {
        return labelRes;
    }
}
