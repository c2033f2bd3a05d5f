/*
 * Holds the user's account and device details. toJson builds the body LoginTask sends, so it
 * carries the password, the organization code and a nested deviceInfo object built from the same
 * fields.
 */
package com.tordenex.main.bookshelf;

import org.json.JSONObject;

public class User {
    public String id;
    private String name;
    public String userName;
    public String organizationCode;
    public Boolean loggedIn;
    private String password;
    private String deviceId;
    private String role;
    private String email;
    private String imageUrl;
    private boolean tablet;
    private String userAgent;
    private String platform;
    private String authenticationMode = null;

    /**
     * In the nested device object, "name" is the user's name field and "userAgent" is whatever
     * setUserAgent stored, with its "Android " prefix.
     */
    private JSONObject buildDeviceInfo() {
      JSONObject info = new JSONObject();
      try {
        info.put("id", deviceId);
        info.put("name", getName());
        info.put("userAgent", userAgent);
        info.put("tablet", getTablet());
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      return info;
    }

    public String getUserName() {
        return userName;
    }
    public void setLoggedIn(Boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public String getName() {
      return name;
    }
    public void setTablet(Boolean tablet) {
      this.tablet = tablet;
    }
    public void setName(String name) {
      this.name = name;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getOrganizationCode() {
        return organizationCode;
    }
    public void setOrganizationCode(String organizationCode) {
        this.organizationCode = organizationCode;
    }
    public Boolean getLoggedIn() {
        return loggedIn;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public Boolean getTablet() { return tablet; }
    public void setAuthenticationMode(String authMode) {
      this.authenticationMode = authMode;
    }
    public String getPassword() {
        return password;
    }
    /**
     * Input "10" is stored as "Android 10".
     */
    public void setUserAgent(String version) {
      this.userAgent = "Android " + version;
    }
    public String toJson() {
        JSONObject userJSON = new JSONObject();
        try {
          // A set platform switches the key: the login name goes under "name" next to "platform",
          // and otherwise under "userName". With platform "web" the output holds "name" and
          // "platform":"web" but no "userName".
          if (this.platform != null) {
            userJSON.put("name", this.userName);
            userJSON.put("platform", this.platform);
          } else {
            userJSON.put("userName", this.userName);
          }

          // JSONObject.put with a null value drops the key, so unset fields such as role or email
          // are absent from the output.
          userJSON.put("password", this.password);
          userJSON.put("organizationCode", this.organizationCode);
          userJSON.put("id", this.id);
          userJSON.put("deviceId", deviceId);
          userJSON.put("loggedIn", loggedIn);
          userJSON.put("role", role);
          userJSON.put("email", email);
          userJSON.put("imageUrl", imageUrl);
          // Only an explicitly set mode is sent; LoginTask may still strip "organizationCode" and
          // "deviceInfo" afterwards.
          if (authenticationMode != null) {
            userJSON.put("authenticationMode", authenticationMode);
          }
          // deviceInfo is rebuilt on every call, so later setter changes show up in the next
          // serialization.
          userJSON.put("deviceInfo", buildDeviceInfo());
        } catch (Exception e) {
          e.printStackTrace();
        }
        return userJSON.toString();
    }
    public void setDeviceId(String deviceId) {
      this.deviceId = deviceId;
    }
    public String getRole() {
      return role;
    }
    public void setRole(String role) {
      this.role = role;
    }
  public String getEmail() {
    return email;
  }
  public void setEmail(String email) {
    this.email = email;
  }
  public String getImageUrl() {
    return imageUrl;
  }
  public void setImageUrl(String url) {
    this.imageUrl = url;
  }
  public void setPlatform(String platform) {
    this.platform = platform;
  }
}
