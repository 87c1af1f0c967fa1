/*
 * Registers the app's Glide module; the empty body keeps Glide's default configuration.
 */
package be.jalrato.daisyonlineandroid.app.ui.misc;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class Glider extends AppGlideModule { }
