/*
 * Click listener that ignores clicks coming before its Debouncer is ready and passes the rest on
 * to the no-argument onClick.
 */
package be.jalrato.daisyonlineandroid.framework.ui.listener;

import android.view.View;

import be.jalrato.daisyonlineandroid.framework.core.debounce.Debouncer;

public abstract class OnClickListener implements View.OnClickListener {

	private final Debouncer debouncer;

	public OnClickListener(long debounceTime) {
		this.debouncer = new Debouncer(debounceTime);
	}

	public OnClickListener() {
		// Use the other constructor to choose a different debounce time.
		this(250);
	}

	@Override
	public void onClick(View v) {
		if (!debouncer.isReady()) {
			return;
		}
		onClick();
	}

	public abstract void onClick();
}
