/*
 * Checks two custom views built from attribute sets inside a BaseActivity. For the toolbar it
 * covers titles, icon buttons, the sliding error bar and the up button; for the two-line check
 * box, its texts and the change reports.
 */
package com.zalralor.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalralor.app_39169.R;
import com.zalralor.framework.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
	@Test
	public void toolbarShowsTitlesButtonsUpAndTheErrorBar() {
		ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
		BaseActivity activity = controller.get();
		// Robolectric's builder supplies the XML attributes, so the views read these values as if
		// they were inflated from a layout.
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.titleText, "Inbox").addAttribute(R.attr.subtitleText, "3 new").build();
		ToolbarView toolbar = new ToolbarView(activity, attrs);
		activity.setContentView(toolbar);

		assertEquals("Inbox", ((TextView) toolbar.findViewById(R.id.toolbar_title)).getText().toString());
		TextView subtitle = toolbar.findViewById(R.id.toolbar_subtitle);
		// A subtitle given in the attributes makes the subtitle line visible.
		assertEquals(View.VISIBLE, subtitle.getVisibility());
		assertEquals("3 new", subtitle.getText().toString());

		List<View> clicked = new ArrayList<>();
		ToolbarButtonView button = toolbar.addIconButton(R.string.ic_report);
		button.setOnClickListener(clicked::add);
		// The button's text is the icon string itself.
		assertEquals(activity.getString(R.string.ic_report), button.getText().toString());
		// performClick returns true because a listener is set, and that listener receives the
		// button.
		assertTrue(button.performClick());
		assertEquals(1, clicked.size());

		// the bar slides in with the message, then back to its place off screen
		View error = toolbar.findViewById(R.id.layout_message_error);
		// At rest, the bar's translation is negative, and that is the value it returns to.
		float hidden = error.getTranslationY();
		assertTrue(hidden < 0);
		toolbar.showMessageError("Offline");
		// Three seconds of looper time covers sliding in, staying and sliding back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("Offline", ((TextView) toolbar.findViewById(R.id.text_message_error)).getText().toString());
		assertEquals(hidden, error.getTranslationY(), 0.01f);

		toolbar.findViewById(R.id.up_button_layout).performClick();
		// Tapping the up area finishes the host activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void twoLinesCheckBoxShowsItsAttributesAndReportsTaps() {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// Setting checkedState to "true" starts the box checked.
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.titleText, "Alerts")
				.addAttribute(R.attr.descriptionText, "Push a note for new posts").addAttribute(R.attr.checkedState, "true").build();
		TwoLinesCheckBoxView view = new TwoLinesCheckBoxView(activity, attrs);
		List<Boolean> changes = new ArrayList<>();
		view.setCheckChangeListener(changes::add);

		assertEquals("Alerts", ((TextView) view.findViewById(R.id.text_title)).getText().toString());
		assertEquals("Push a note for new posts", ((TextView) view.findViewById(R.id.text_description)).getText().toString());
		// The box is found by the AppCompat checkbox id, not by one of the app's own ids.
		CheckBox box = view.findViewById(androidx.appcompat.R.id.checkbox);
		assertTrue(box.isChecked());
		box.performClick();
		// One tap from the checked state reports a single change, to false.
		assertEquals(List.of(false), changes);
	}
}
