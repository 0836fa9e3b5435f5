/*
 * Settings row with a title, a smaller description line and a checkbox, built from the XML
 * attributes titleText, descriptionText and checkedState and colored from ThemeManager. Check
 * changes flow from the listener the view binder attaches, through onCheckedChanged, to at most
 * one OnCheckChangedListener set by the caller.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

public class TwoLinesCheckBoxView extends LinearLayout{

    TextView mTextViewTitle;

    TextView mTextViewDescription;

    CheckBox mCheckBoxView;

    private OnCheckChangedListener mListener;
    public TwoLinesCheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public TwoLinesCheckBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    /**
     * The TypedArray is released in the finally block even if inflation or binding fails.
     */
    private void initViews(Context context, AttributeSet attrs){
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.TwoLinesCheckBoxView,
                0, 0);

        try {
            View view = LayoutInflater.from(context).inflate(com.zalralor.app_39169.R.layout.view_two_lines_checkbox, this, true);
            ButterKnife.bind(this, view);
            // With attachToRoot set to true, inflate returns the root, so this background is
            // applied to this view itself.
            view.setBackgroundColor(ThemeManager.get().getColor(com.zalralor.app_39169.R.string.K_CONTENT_BG_COLOR));

            //TITLE
            mTextViewTitle.setTextSize(16);
            mTextViewTitle.setTextColor(ThemeManager.get().getColor(com.zalralor.app_39169.R.string.K_CONTENT_TITLE_COLOR));
            // A missing title or description becomes empty text.
            String titleStr = a.getString(R.styleable.TwoLinesCheckBoxView_titleText);
            if (Utils.isEmpty(titleStr)){
                titleStr = "";
            }
            mTextViewTitle.setText(titleStr);


            //DESCRIPTION
            mTextViewDescription.setTextSize(12);
            mTextViewDescription.setTextColor(ThemeManager.get().getColor(com.zalralor.app_39169.R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
            String descStr = a.getString(R.styleable.TwoLinesCheckBoxView_descriptionText);
            if (Utils.isEmpty(descStr)){
                descStr = "";
            }
            mTextViewDescription.setText(descStr);

            //CHECK
            ViewBuilder.checkBox(mCheckBoxView);
            // checkedState defaults to unchecked. Setting it here can fire the binder's listener,
            // but mListener is still null during construction, so the initial state never reaches
            // a caller's listener.
            boolean checked = a.getBoolean(R.styleable.TwoLinesCheckBoxView_checkedState, false);
            mCheckBoxView.setChecked(checked);

        } finally {
            a.recycle();
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops notifications.
     */
    public void setCheckChangeListener(OnCheckChangedListener listener) {
        mListener = listener;

    }

    /**
     * Package-private so that the view binder in the same package can call it. With no listener
     * set, the change is ignored.
     */
    void onCheckedChanged(boolean isChecked) {
        if (mListener != null) {
            mListener.onCheckChanged(isChecked);
        }
    }

    /**
     * Receives each checkbox state change made after the listener is set, whether from a user tap
     * or from setChecked.
     */
    public interface OnCheckChangedListener {
        void onCheckChanged(boolean isChecked);
    }
}
