/*
 * Binds the activity's toolbar field to the view with id toolbar_view when bind runs, and clears
 * it again through the returned unbinder; a subclass binder can override createUnbinder and
 * unbind(T) to extend both steps.
 */
package com.zalralor.framework;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.app_39169.R;
import com.zalralor.views.ToolbarView;

public class BaseDetailMvpActivity$$ViewBinder<T extends BaseDetailMvpActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> innerUnbinder = createUnbinder(target);
    // findRequiredView fails rather than returning null when the layout has no toolbar_view, so
    // the toolbar field is set whenever bind returns.
    target.toolbar = (ToolbarView) finder.castView((View) finder.findRequiredView(source, R.id.toolbar_view, "field 'toolbar'"), R.id.toolbar_view, "field 'toolbar'");
    return innerUnbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  public static class InnerUnbinder<T extends BaseDetailMvpActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Nulling target after the first call makes a second unbind() throw instead of clearing the
     * fields twice.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.toolbar = null;
    }
  }
}
