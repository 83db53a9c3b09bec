// Stand-in for the SAUT sign-in service and its client, over the properties file at the service URL.
package fr.univlr.cri.util;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.Properties;

/** The accounts and the connection data are the properties file at the URL (or path), read on each request. */
public class SAUTClient {

    private final String url;

    public SAUTClient(String url) {
        this.url = url;
    }

    private Properties service() {
        Properties service = new Properties();
        try (InputStream in = new URL(new File("").toURI().toURL(), url).openStream()) {
            service.load(in);
        } catch (Exception e) {
            service.setProperty("error", "Service SAUT injoignable : " + e.getMessage());
        }
        return service;
    }

    /** errno=0 and the login when user.<login>.password matches, else a non-zero errno and a msg. */
    public String requestDecryptedUserInfo(String login, String password, String alias) {
        Properties service = service();
        if (service.getProperty("error") != null) return "errno=2\nmsg=" + service.getProperty("error") + "\n";
        if (password != null && password.equals(service.getProperty("user." + login + ".password")))
            return "errno=0\nlogin=" + login + "\n";
        return "errno=1\nmsg=Login ou mot de passe incorrect pour " + login + "\n";
    }

    /** The userName, password, serverId and URL entries of the model id. */
    public String requestDecryptedConnectionInfo(String modelId, String alias) {
        Properties service = service();
        StringBuilder answer = new StringBuilder();
        for (String key : new String[] { "userName", "password", "serverId", "URL" }) {
            String value = service.getProperty(modelId + "." + key);
            if (value != null) answer.append(key).append('=').append(value.replace("\\", "\\\\")).append('\n');
        }
        return answer.toString();
    }

    /** The key=value lines of an answer; null for null. */
    public static Properties toProperties(String text) {
        if (text == null) return null;
        Properties properties = new Properties();
        try {
            properties.load(new StringReader(text));
        } catch (Exception e) {
        }
        return properties;
    }
}
