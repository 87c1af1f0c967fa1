/*
 * Two settings callbacks: a click on any Setting, and a toggle that is reported with a
 * ToggleSetting.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import be.jalrato.daisyonlineandroid.app.core.model.settings.ToggleSetting;
import be.jalrato.daisyonlineandroid.app.core.model.settings.base.Setting;

public interface ISettingsController {
    void onItemClicked(Setting setting);
    void onItemToggle(ToggleSetting setting);
}
