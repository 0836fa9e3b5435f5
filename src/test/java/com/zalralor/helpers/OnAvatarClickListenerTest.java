/*
 * Checks that clicking an avatar opens the profile screen of the user who was clicked, and that
 * the profile then shows that user's name, loaded from a local backend.
 */
package com.zalralor.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalralor.Backend;
import com.zalralor.app_39169.R;
import com.zalralor.devpackage.user.UserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OnAvatarClickListenerTest {
	@Test
	public void anAvatarOpensItsUsersProfile() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// With an empty user id, the click starts nothing.
		new OnAvatarClickListener(host, "", "Nobody").onClick(new View(host));
		assertNull(shadowOf(host).getNextStartedActivity());

		// The four-argument form, with a null last argument, still starts the profile.
		new OnAvatarClickListener(host, "dev-2", "Mara", null).onClick(new View(host));
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(UserProfileActivity.class.getName(), intent.getComponent().getClassName());

		// The backend is needed only once the profile screen is built from the captured intent.
		// Stopping it in finally frees it even when an assertion fails.
		BackendServer server = Backend.start();
		try {
			UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
			TextView name = profile.findViewById(R.id.name);
			// The name is filled in asynchronously, so the test polls until the view has text.
			Backend.waitFor(() -> name.getText().length() > 0);
			assertEquals("Mara", name.getText().toString());
			assertEquals("Mara", ((TextView) profile.findViewById(R.id.toolbar_title)).getText().toString());
		} finally {
			server.stop();
		}
	}
}
