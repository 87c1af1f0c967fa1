/*
 * Base fragment for tab pages, typed by the tab's enum key and its controller; it adds no
 * behavior.
 */
package be.jalrato.daisyonlineandroid.app.ui.tab;

import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public abstract class FragmentTab<T extends Enum<T>, C extends BaseController> extends BaseFragment<C> { }
