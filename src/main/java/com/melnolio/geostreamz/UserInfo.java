/*
 * Reads an account's fields from a JSON object at construction. String fields go through
 * getString, which yields "" for a missing key. auth and allowed_output_formats are read in one
 * try block, so a missing auth key leaves auth at 0 and also skips the formats. A missing formats
 * array leaves the list empty.
 */
package com.melnolio.geostreamz;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private JSONObject data;
    private String username, password, status, exp_date, is_trial, active_cons, created_at, max_connections;
    private int auth;
    /**
     * Starts empty and is returned as-is by its getter, so callers share this list.
     */
    private ArrayList<String> allowed_output_formats = new ArrayList<>();

    public UserInfo(JSONObject data) {
        this.data = data;
        username = getString("username");
        password = getString("password");
        status = getString("status");
        exp_date = getString("exp_date");
        is_trial = getString("is_trial");
        active_cons = getString("active_cons");
        created_at = getString("created_at");
        max_connections = getString("max_connections");
        try {
            auth = data.getInt("auth");
            JSONArray formats = data.optJSONArray("allowed_output_formats");
            if (formats == null) {
                System.out.println("no format available");
            } else {
                // Each format is read as a string. A failing element stops the loop, and the
                // formats already read are kept.
                for (int i = 0; i < formats.length(); i++) {
                    allowed_output_formats.add(formats.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public int getAuth() {
        return auth;
    }

    public String getStatus() {
        return status;
    }

    public String getExp_date() {
        return exp_date;
    }

    public String getIs_trial() {
        return is_trial;
    }

    public String getActive_cons() {
        return active_cons;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getMax_connections() {
        return max_connections;
    }

    public ArrayList<String> getAllowed_output_formats() {
        return allowed_output_formats;
    }

    public JSONObject getData() {
        return data;
    }

    /**
     * Same fallback as in ServerInfo: the exception is printed and "" is returned.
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
