// Stand-in for the CereProc CereVoice SDK (proprietary, not available): only the calls the app makes; loading a voice always fails.
package com.cereproc.cerevoice_eng;

public class cerevoice_eng {

    public static SWIGTYPE_p_CPRCEN_engine CPRCEN_engine_new() {
        return new SWIGTYPE_p_CPRCEN_engine();
    }

    public static void CPRCEN_engine_delete(SWIGTYPE_p_CPRCEN_engine engine) {
    }

    /**
     * Returns 0, the engine's failure value: no voice or licence is ever loaded.
     */
    public static int CPRCEN_engine_load_voice(SWIGTYPE_p_CPRCEN_engine engine, String voiceFile, String voiceConfig,
                                               CPRC_VOICE_LOAD_TYPE loadType, String licenseFile, String rootCertificate,
                                               String certificate, String key) {
        return 0;
    }

    /**
     * Returns 0, no channel.
     */
    public static int CPRCEN_engine_open_default_channel(SWIGTYPE_p_CPRCEN_engine engine) {
        return 0;
    }

    public static String CPRCEN_channel_get_voice_info(SWIGTYPE_p_CPRCEN_engine engine, int channel, String key) {
        return null;
    }

    public static int CPRCEN_engine_speak_to_file(SWIGTYPE_p_CPRCEN_engine engine, String text, String fileName) {
        return 0;
    }
}
