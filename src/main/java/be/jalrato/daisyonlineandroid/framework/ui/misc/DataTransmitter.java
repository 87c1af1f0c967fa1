/*
 * Sends an Intent and gives the outcome to a callback as a Result, a fixed pair of an integer code
 * and a returned Intent.
 */
package be.jalrato.daisyonlineandroid.framework.ui.misc;

import android.content.Intent;

import be.jalrato.daisyonlineandroid.framework.core.general.Callback;

public interface DataTransmitter {

    void send(Intent intent, Callback<Result> callback);

    public class Result {

        public final int code;
        public final Intent data;

        public Result(int code, Intent data) {
            this.code = code;
            this.data = data;
        }
    }
}
