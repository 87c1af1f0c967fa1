/*
 * Runs a sleep timer whose end is stored as an absolute wall-clock time in the SLEEP_TIME system
 * setting, so a new controller can resume a running countdown. The UI sets a duration and toggles
 * the timer. Starting stores now plus the duration and ticks once a second, recomputing the
 * remaining time from the stored end each time. At zero, a SleepTimerEvent is posted on the RxBus
 * and the timer stops, clearing the setting and restoring the default duration.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import be.jalrato.daisyonlineandroid.app.core.controller.base.DisposableController;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class SleepTimerController extends DisposableController {

	private final static long HANDLER_INTERVAL_MS = 1000;

    public enum State{
        STOPPED,
        STARTED
    }

    public static class SleepTimerEvent {
        public SleepTimerEvent(boolean finished) {
        }
    }

    /**
     * 45 minutes in milliseconds: 45 × 60 × 1000 = 2,700,000.
     */
    private final static int DEFAULT_TIME = 45 * 60 * 1000;

	private final UIHandler uiHandler;

	/**
	 * Duration used by the next start; a running countdown is driven by the stored end time
	 * instead.
	 */
	private long mDuration;
	private State state = State.STOPPED;
	/**
	 * Id passed when adding and disposing the ticker subscription.
	 */
	private int countdownTimer = 0;

	public SleepTimerController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;

		this.init();
	}

    public void initialize(){

        // A stored end still in the future resumes the countdown. A missing or past end shows the
        // idle duration and removes the stale setting.
        long endTime = calculateCountdownTime(SystemSettings.get(SystemSetting.SLEEP_TIME, Long.class, 0L));

        if(endTime == 0){
            uiHandler.renderTime(mDuration, false);
            uiHandler.renderTimerState(state);

            SystemSettings.remove(SystemSetting.SLEEP_TIME);
        } else {
            setStateInternal(State.STARTED);
            startProgressTimer();
        }

    }

    public void setTime(long time){
        // Zero selects the default. Changes are ignored while the countdown is running.
        if(time == 0)
            time = DEFAULT_TIME;

        if(state == State.STOPPED && time != mDuration) {
            mDuration = time;

            uiHandler.renderTime(time, false);
        }
    }

    public void togglePlayState(){
        togglePlay();
    }

	private void init() {
        mDuration = DEFAULT_TIME;
	}

	private void togglePlay() {
        switch (state) {
            case STARTED:
                stopTimer();
                break;
            case STOPPED:
                startTimer();
                break;
        }
    }

	private void startTimer() {
        if(state != State.STARTED){
            setStateInternal(State.STARTED);

            // The state becomes STARTED first; only a positive duration then saves an end time and
            // starts ticking.
            if (mDuration > 0) {
                saveSleepTime();
                startProgressTimer();
            }
        }
    }

    private void saveSleepTime(){
        // Example: a 45-minute duration started at t ms stores t + 2,700,000.
        long endTime = System.currentTimeMillis() + mDuration;
        SystemSettings.set(SystemSetting.SLEEP_TIME, endTime);
    }

    private void startProgressTimer() {
        // startWith(0) gives an immediate first tick, then one tick per second, delivered on the
        // main thread where the UIHandler is called.
        addSingleDisposable(countdownTimer, Observable
                .interval(HANDLER_INTERVAL_MS, TimeUnit.MILLISECONDS)
                .startWith(0L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        tick -> {
                            long countdownTime = calculateCountdownTime(SystemSettings.get(SystemSetting.SLEEP_TIME, Long.class, 0L));
                            uiHandler.renderTime(countdownTime, true);

                            // The stored end has passed, so listeners are notified and the timer
                            // is reset.
                            if(countdownTime == 0) {
                                RxBus.getInstance().post(new SleepTimerEvent(true));
                                stopTimer();
                            }
                        },
                        error -> {
                        }
                )
        );
    }

    private long calculateCountdownTime(long endTime){
        if(endTime > 0) {
            // Example: an end 5,000 ms ahead returns 5000. An end at or before now, or a stored 0,
            // returns 0.
            long countdownTime = endTime - System.currentTimeMillis();
            if (countdownTime > 0){
               return countdownTime;
            }
        }

        return 0;
    }

	private void stopTimer() {
        // Only a running timer is stopped. Removing the stored end means a later initialize will
        // not resume it.
        if(state != State.STOPPED) {
            setStateInternal(State.STOPPED);
            disposeSingleDisposable(countdownTimer);

            SystemSettings.remove(SystemSetting.SLEEP_TIME);
            mDuration = DEFAULT_TIME;
            uiHandler.renderTime(DEFAULT_TIME, false);
        }
    }

	private void setStateInternal(State state) {
        this.state = state;
        uiHandler.renderTimerState(state);
    }

	public interface UIHandler {
        void renderTime(long time, boolean countDown);

        void renderTimerState(State state);
    }

}
