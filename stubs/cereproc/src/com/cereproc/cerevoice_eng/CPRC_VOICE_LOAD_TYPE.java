// Stand-in for the CereProc CereVoice SDK (proprietary, not available): only the load type the app uses.
package com.cereproc.cerevoice_eng;

public enum CPRC_VOICE_LOAD_TYPE {
    CPRC_VOICE_LOAD_EMB
}
