package server;

import java.util.Map;

/**
 * Replacement of the app backend's account calls (part of stubs/server):
 * POST /user/profile?deviceId=D with a social account's form fields (twitter_id, twitter_name,
 * twitter_image) links it to the device and answers "true" ("false" without an id);
 * GET /user/logout?deviceId=D&provider=P unlinks that provider's account and answers "true".
 * The linked accounts are kept with each server, in {@link BackendServer#accounts}.
 */
public final class UserApi {
	static void register(BackendServer s) {
		s.http.createContext("/user/profile", ex -> {
			s.log(ex);
			Map<String, String> form = BackendServer.query(ex);
			boolean ok = "POST".equals(ex.getRequestMethod()) && form.get("twitter_id") != null && !form.get("twitter_id").isEmpty();
			if (ok) s.accounts.put(form.get("deviceId") + " twitter", form);
			BackendServer.send(ex, 200, String.valueOf(ok));
		});
		s.http.createContext("/user/logout", ex -> {
			s.log(ex);
			Map<String, String> query = BackendServer.query(ex);
			s.accounts.remove(query.get("deviceId") + " " + query.get("provider"));
			BackendServer.send(ex, 200, "true");
		});
	}
}
