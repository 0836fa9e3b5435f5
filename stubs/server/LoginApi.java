package server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Replacement of the backend's web login, behind the login page (data/pages/login.html): POST
 * /user/login with a user name and a password redirects to data/pages/login_result.html with the
 * account's token, or back to the login page with "error=1" when either is empty.
 */
public class LoginApi {
	static void register(BackendServer s) {
		s.http.createContext("/user/login", ex -> {
			s.log(ex);
			Map<String, String> form = BackendServer.query(ex);
			String user = form.getOrDefault("username", ""), password = form.getOrDefault("password", "");
			String to = user.isEmpty() || password.isEmpty() ? "/pages/login.html?error=1"
					: "/pages/login_result.html?token=" + URLEncoder.encode("token-" + user, StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Location", s.baseUrl() + to);
			BackendServer.send(ex, 302, "");
		});
	}
}
