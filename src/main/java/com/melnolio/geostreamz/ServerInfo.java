/*
 * Holds the server's url and port, read as strings from a JSON object once at construction.
 */
package com.melnolio.geostreamz;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerInfo {

    private JSONObject data;
    private String url, port;

    public ServerInfo(JSONObject data) {
        this.data = data;
        url = getString("url");
        port = getString("port");
    }

    public String getUrl() {
        return url;
    }

    public String getPort() {
        return port;
    }

    /**
     * A missing key makes getString throw. The exception is printed and the empty string is
     * returned, so both fields are never null.
     */
    private String getString(String name) {
        String str = "";
        if (name != null) {
            try {
                str = data.getString(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (str == null) {
                str = "";
            }
        }
        return str;
    }
}
