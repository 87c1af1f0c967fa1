/*
 * Holds direct references to the fourteen child views of one list-item card, so callers can read
 * and update them without repeated id lookups. Both inflate overloads lead into bind. bind looks
 * up every required child by id in a fixed order and builds the binding only when all of them are
 * found; otherwise it throws, naming the first id that was not found. All fields are final and are
 * set once by the private constructor, so one binding always points at a single view tree.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

import com.google.android.material.card.MaterialCardView;

public final class ContentDiscoveryListItemBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it typed as the card rather than as a
   * plain View.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageButton imagebuttonMenu;

  @NonNull
  public final ImageView imageviewBooktype;

  @NonNull
  public final ImageView imageviewBooktypeAudio;

  @NonNull
  public final ImageView imageviewCover;

  @NonNull
  public final ImageView imageviewSource;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final FrameLayout menuContainer;

  @NonNull
  public final ProgressBar progressbarMenu;

  @NonNull
  public final TextView textviewAuthor;

  @NonNull
  public final TextView textviewBookType;

  @NonNull
  public final TextView textviewLanguage;

  @NonNull
  public final TextView textviewPublished;

  @NonNull
  public final TextView textviewTitle;

  @NonNull
  public final TextView textviewUnderProduction;

  /**
   * Only bind calls this, and only after every lookup has returned non-null, so each public field
   * is guaranteed non-null.
   */
  private ContentDiscoveryListItemBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageButton imagebuttonMenu, @NonNull ImageView imageviewBooktype,
      @NonNull ImageView imageviewBooktypeAudio, @NonNull ImageView imageviewCover,
      @NonNull ImageView imageviewSource, @NonNull LinearLayout linearLayout,
      @NonNull FrameLayout menuContainer, @NonNull ProgressBar progressbarMenu,
      @NonNull TextView textviewAuthor, @NonNull TextView textviewBookType,
      @NonNull TextView textviewLanguage, @NonNull TextView textviewPublished,
      @NonNull TextView textviewTitle, @NonNull TextView textviewUnderProduction) {
    this.rootView = rootView;
    this.imagebuttonMenu = imagebuttonMenu;
    this.imageviewBooktype = imageviewBooktype;
    this.imageviewBooktypeAudio = imageviewBooktypeAudio;
    this.imageviewCover = imageviewCover;
    this.imageviewSource = imageviewSource;
    this.linearLayout = linearLayout;
    this.menuContainer = menuContainer;
    this.progressbarMenu = progressbarMenu;
    this.textviewAuthor = textviewAuthor;
    this.textviewBookType = textviewBookType;
    this.textviewLanguage = textviewLanguage;
    this.textviewPublished = textviewPublished;
    this.textviewTitle = textviewTitle;
    this.textviewUnderProduction = textviewUnderProduction;
  }

  /**
   * The covariant return narrows ViewBinding's View to MaterialCardView, so callers get card
   * methods without a cast.
   */
  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentDiscoveryListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, so the root's
    // layout_width and layout_height attributes are dropped; inside a list container, use the
    // three-argument form instead.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentDiscoveryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only supplies layout params and inflate
    // returns the item view rather than the parent; attaching happens separately below.
    View root = inflater.inflate(R.layout.content_discovery_list_item, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentDiscoveryListItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id before searching, so a break leaves id holding the view that was not
    // found. Because the checks run in this order, if both imageview_cover and textview_title are
    // absent, the error names imageview_cover.
    missingId: {
      id = R.id.imagebutton_menu;
      ImageButton imagebuttonMenu = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonMenu == null) {
        break missingId;
      }

      id = R.id.imageview_booktype;
      ImageView imageviewBooktype = ViewBindings.findChildViewById(rootView, id);
      if (imageviewBooktype == null) {
        break missingId;
      }

      id = R.id.imageview_booktype_audio;
      ImageView imageviewBooktypeAudio = ViewBindings.findChildViewById(rootView, id);
      if (imageviewBooktypeAudio == null) {
        break missingId;
      }

      id = R.id.imageview_cover;
      ImageView imageviewCover = ViewBindings.findChildViewById(rootView, id);
      if (imageviewCover == null) {
        break missingId;
      }

      id = R.id.imageview_source;
      ImageView imageviewSource = ViewBindings.findChildViewById(rootView, id);
      if (imageviewSource == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.menu_container;
      FrameLayout menuContainer = ViewBindings.findChildViewById(rootView, id);
      if (menuContainer == null) {
        break missingId;
      }

      id = R.id.progressbar_menu;
      ProgressBar progressbarMenu = ViewBindings.findChildViewById(rootView, id);
      if (progressbarMenu == null) {
        break missingId;
      }

      id = R.id.textview_author;
      TextView textviewAuthor = ViewBindings.findChildViewById(rootView, id);
      if (textviewAuthor == null) {
        break missingId;
      }

      id = R.id.textview_book_type;
      TextView textviewBookType = ViewBindings.findChildViewById(rootView, id);
      if (textviewBookType == null) {
        break missingId;
      }

      id = R.id.textview_language;
      TextView textviewLanguage = ViewBindings.findChildViewById(rootView, id);
      if (textviewLanguage == null) {
        break missingId;
      }

      id = R.id.textview_published;
      TextView textviewPublished = ViewBindings.findChildViewById(rootView, id);
      if (textviewPublished == null) {
        break missingId;
      }

      id = R.id.textview_title;
      TextView textviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewTitle == null) {
        break missingId;
      }

      id = R.id.textview_under_production;
      TextView textviewUnderProduction = ViewBindings.findChildViewById(rootView, id);
      if (textviewUnderProduction == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a MaterialCardView; any other root type fails here
      // with ClassCastException, not with the missing-id error.
      return new ContentDiscoveryListItemBinding((MaterialCardView) rootView, imagebuttonMenu,
          imageviewBooktype, imageviewBooktypeAudio, imageviewCover, imageviewSource, linearLayout,
          menuContainer, progressbarMenu, textviewAuthor, textviewBookType, textviewLanguage,
          textviewPublished, textviewTitle, textviewUnderProduction);
    }
    // Reached only through a break. The String and the label can both be called missingId because
    // Java keeps labels in a separate namespace. getResourceName turns the numeric id into its
    // readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
