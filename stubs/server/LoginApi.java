package server;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Replacement of the backend's web login, behind the login page (data/pages/login.html): POST
 * /user/login with a user name and a password held in data/users/accounts.txt (user, password,
 * token a line, tab-separated) redirects to data/pages/login_result.html with that account's token,
 * or back to the login page with "error=1" for an unknown user or a wrong password.
 */
public class LoginApi {
	static void register(BackendServer s) {
		s.http.createContext("/user/login", ex -> {
			s.log(ex);
			Map<String, String> form = BackendServer.query(ex);
			String token = token(s, form.getOrDefault("username", ""), form.getOrDefault("password", ""));
			String to = token == null ? "/pages/login.html?error=1"
					: "/pages/login_result.html?token=" + URLEncoder.encode(token, StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Location", s.baseUrl() + to);
			BackendServer.send(ex, 302, "");
		});
		// the accounts file is the server's own, not served
		s.http.createContext("/users/", ex -> BackendServer.send(ex, 404, "not found"));
	}

	/** The token of the account with this user name and password, or null. */
	static String token(BackendServer s, String user, String password) throws IOException {
		for (String line : Files.readAllLines(s.data.resolve("users/accounts.txt"))) {
			String[] account = line.split("\t");
			if (account.length == 3 && account[0].equals(user) && account[1].equals(password)) return account[2];
		}
		return null;
	}
}
