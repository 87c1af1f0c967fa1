// Stand-in for the CereProc CereVoice SDK (proprietary, not available): an opaque engine handle.
package com.cereproc.cerevoice_eng;

public class SWIGTYPE_p_CPRCEN_engine {
}
