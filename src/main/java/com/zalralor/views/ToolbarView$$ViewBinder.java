/*
 * Fills a ToolbarView's view fields from its inflated layout and returns an object that clears
 * them later. bind looks up each required view by id, casts it to the field's type and assigns it,
 * then reads the search hint text from the string resources. The quoted field name passed with
 * each lookup and cast is the text reported if that view is missing or has the wrong type. The
 * returned InnerUnbinder holds the target until unbind is called, and it can be called only once.
 */
package com.zalralor.views;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.app_39169.R;

public class ToolbarView$$ViewBinder<T extends ToolbarView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup, through a protected hook, so an overriding binder
    // can supply its own unbinder type.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = (View) finder.findRequiredView(source, R.id.layout_toolbar, "field 'mLayoutToolbar'");
    target.mLayoutToolbar = (LinearLayout) finder.castView(view, R.id.layout_toolbar, "field 'mLayoutToolbar'");
    view = (View) finder.findRequiredView(source, R.id.layout_title, "field 'mLayoutTitle'");
    target.mLayoutTitle = (LinearLayout) finder.castView(view, R.id.layout_title, "field 'mLayoutTitle'");
    view = (View) finder.findRequiredView(source, R.id.toolbar_title, "field 'mTextTitle'");
    target.mTextTitle = (TextView) finder.castView(view, R.id.toolbar_title, "field 'mTextTitle'");
    view = (View) finder.findRequiredView(source, R.id.toolbar_subtitle, "field 'mTextSubtitle'");
    target.mTextSubtitle = (TextView) finder.castView(view, R.id.toolbar_subtitle, "field 'mTextSubtitle'");
    view = (View) finder.findRequiredView(source, R.id.search_view, "field 'mSearchView'");
    target.mSearchView = (SearchView) finder.castView(view, R.id.search_view, "field 'mSearchView'");
    view = (View) finder.findRequiredView(source, R.id.up_button_layout, "field 'mLayoutUpButton'");
    target.mLayoutUpButton = (LinearLayout) finder.castView(view, R.id.up_button_layout, "field 'mLayoutUpButton'");
    view = (View) finder.findRequiredView(source, R.id.up_button, "field 'mIconUp'");
    target.mIconUp = (FontIcon) finder.castView(view, R.id.up_button, "field 'mIconUp'");
    view = (View) finder.findRequiredView(source, R.id.buttons_layout, "field 'mLayoutButtons'");
    target.mLayoutButtons = (LinearLayout) finder.castView(view, R.id.buttons_layout, "field 'mLayoutButtons'");
    view = (View) finder.findRequiredView(source, R.id.layout_message_error, "field 'mLayoutMessage'");
    target.mLayoutMessage = (FrameLayout) finder.castView(view, R.id.layout_message_error, "field 'mLayoutMessage'");
    view = (View) finder.findRequiredView(source, R.id.text_message_error, "field 'mTextMessage'");
    target.mTextMessage = (TextView) finder.castView(view, R.id.text_message_error, "field 'mTextMessage'");
    // searchValue is a plain string rather than a view, so the unbinder leaves it in place.
    target.searchValue = finder.getContext(source).getResources().getString(R.string.search);
    return unbinder;
  }

  /**
   * Subclasses can override this to return an InnerUnbinder subclass whose unbind(T) clears
   * additional fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ToolbarView> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      T target = this.target;
      // A second unbind call fails here instead of clearing an already released target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Dropping the reference marks the bindings as cleared, so the unbinder no longer holds the
      // view.
      this.target = null;
    }

    /**
     * Sets each of the ten bound view fields back to null. searchValue is not touched.
     */
    protected void unbind(T target) {
      target.mLayoutToolbar = null;
      target.mLayoutTitle = null;
      target.mTextTitle = null;
      target.mTextSubtitle = null;
      target.mSearchView = null;
      target.mLayoutUpButton = null;
      target.mIconUp = null;
      target.mLayoutButtons = null;
      target.mLayoutMessage = null;
      target.mTextMessage = null;
    }
  }
}
