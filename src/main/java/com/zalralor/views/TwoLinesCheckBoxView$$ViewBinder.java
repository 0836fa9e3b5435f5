/*
 * Binds a TwoLinesCheckBoxView's title, description and checkbox fields, and routes the checkbox's
 * check changes to the view's onCheckedChanged. The returned unbinder clears the fields and
 * detaches that listener, and it can be used only once.
 */
package com.zalralor.views;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.app_39169.R;

public class TwoLinesCheckBoxView$$ViewBinder<T extends TwoLinesCheckBoxView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = (View) finder.findRequiredView(source, R.id.text_title, "field 'mTextViewTitle'");
    target.mTextViewTitle = (TextView) finder.castView(view, R.id.text_title, "field 'mTextViewTitle'");
    view = (View) finder.findRequiredView(source, R.id.text_description, "field 'mTextViewDescription'");
    target.mTextViewDescription = (TextView) finder.castView(view, R.id.text_description, "field 'mTextViewDescription'");
    // The checkbox id comes from the AndroidX AppCompat resources, not from the app's own R class.
    view = (View) finder.findRequiredView(source, androidx.appcompat.R.id.checkbox, "field 'mCheckBoxView' and method 'onCheckedChanged'");
    target.mCheckBoxView = (CheckBox) finder.castView(view, androidx.appcompat.R.id.checkbox, "field 'mCheckBoxView'");
    // The unbinder keeps its own reference to the checkbox so that it can remove the listener in
    // unbind.
    unbinder.checkBoxView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Forwards only the new checked state; the button argument is dropped.
        target.onCheckedChanged(isChecked);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends TwoLinesCheckBoxView> implements Unbinder {
    private T target;

    /**
     * Used only to remove the check listener when unbinding.
     */
    View checkBoxView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      T target = this.target;
      // A second unbind call throws here rather than clearing the fields twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      this.target = null;
    }

    protected void unbind(T target) {
      target.mTextViewTitle = null;
      target.mTextViewDescription = null;
      ((CompoundButton) checkBoxView).setOnCheckedChangeListener(null);
      target.mCheckBoxView = null;
    }
  }
}
