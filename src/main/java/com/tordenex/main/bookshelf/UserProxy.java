/*
 * Drives sign-in: it launches the login, device-login, signup, password and warm-up tasks, and
 * those tasks call back into handleLoginResponse and normalizeRole with the server's reply.
 * handleLoginResponse compares the reply's user id with the stored login data and either runs a
 * fresh login, which clears app data, or refreshes the same account. Stored data returns from
 * DataManager as events to update, which fills the shared User and loginData fields.
 */
package com.tordenex.main.bookshelf;

import android.app.Activity;

import com.taldatra.event.EventMessage;
import com.taldatra.util.AppUtils;
import com.taldatra.util.FileDownloader;
import com.tordenex.download2.BookDownloader;
import com.tordenex.main.AppState;
import com.tordenex.main.DataManager;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.main.url.ApiUrls;
import com.tordenex.util.AppConstants;
import com.tordenex.util.AppSettings;
import com.tordenex.util.StoragePaths;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

import vn.icp.ebook365.R;

/**
 * Responsible for log-in requests and all internal login state.
 */
public final class UserProxy
        extends org.a.a.a.c.e.a_2 implements Observer, org.a.a.a.b.h {

  private static String		TAG = "UserProxy";

  private User user;

  private DataManager	app;
  private FileDownloader	imageLoader;

  // Stored login data of the last user, if any.
  private JSONObject loginData = null;

  // Set when a different user logs in than the stored one.
  private Boolean accountChanged = false;

  /**
   * When true, LoginTask attaches the current base URL to the reply, and update applies a stored
   * non-empty altServiceURL as the new base URL.
   */
  boolean						useAltService	= false;

  private JSONObject  userJson = null;

	public UserProxy(String string) {
		super(string);
	}
  /**
   * Creates the User and looks up the DataManager and FileDownloader singletons; app and
   * imageLoader stay null until this runs, so logout and the other app calls need it first.
   */
  @Override
  protected void b(String extra) {
    super.b(extra);

    user = new User();
    app = DataManager.getInstance();
    imageLoader = FileDownloader.getInstance();
  }

  /**
   * Registers for one DataManager event and requests the stored user data; the answer is handled
   * in update.
   */
  public void logout() {
    app.addObserver(this);
    app.fetchUserData();
  }

  public Boolean isAccountChanged() {
    return accountChanged;
  }

  /**
   * Starts an async login request for the given user. Results are sent as notifications.
   *
   * @param newUser               the user to log in
   * @param sendOrganizationCode  whether the organization code is sent
   * @param withDeviceInfo        whether the device info is sent
   */
  public void login(User newUser, Boolean sendOrganizationCode, Boolean withDeviceInfo) {
    new LoginTask(this, newUser, sendOrganizationCode, withDeviceInfo).execute();
  }

  public User getUser() {
    return user;
  }

  // Build the device info sent with a login request
  private JSONObject buildDeviceInfo(String deviceId, boolean isTablet) {
    JSONObject info = new JSONObject();
    try {
      info.put("id", deviceId);
      info.put("name", AppUtils.getInstance().getDeviceModel());
      info.put("userAgent", "Android " + AppUtils.getInstance().getAndroidVersion());
      info.put("tablet", isTablet);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return info;
  }

  /**
   * Reads deviceId, tablet and userId from the given data. If one is missing, get throws, the
   * exception is caught, and the request is returned with only the fields put so far.
   */
  JSONObject buildLoginRequest(JSONObject data, Activity context) {
    JSONObject requestData = new JSONObject();
    try {
      // Form the request
      String deviceId = (String) data.get("deviceId");
      Boolean tablet = (Boolean) data.get("tablet");

      requestData.put("userId", data.get("userId"));
      if (data.has("authenticationToken")) {
        requestData.put("authToken", data.get("authenticationToken"));
      }
      if (data.has("accessToken")) {
        requestData.put("accessToken", data.get("accessToken"));
      }
      requestData.put("deviceId", deviceId);

      // The app resource flag picks the request form: device mode sends authenticationMode "3"
      // with a deviceInfo object, and otherwise the stored "org" goes out as organizationCode.
      if (context.getResources().getBoolean(R.bool.sendDeviceInfoInLogin)) {
        requestData.put("authenticationMode", "3");
        requestData.put("deviceInfo", buildDeviceInfo(deviceId, tablet));
      } else {
        requestData.put("organizationCode", data.get("org"));
      }
    } catch (org.json.JSONException e) {
      e.printStackTrace();
    }

    return requestData;
  }

  /**
   * A reply without "userId" throws and returns before any data changes; the tenant tag is set
   * from the new id before the stored id is read.
   */
  void handleLoginResponse(JSONObject response) {
    String userId = null;
    String origUserId = null;
    try {
      userId = response.getString("userId");

      AppState.tenantTag = userId;
      // Without stored login data the old id is "", which the check below always treats as a new
      // login.
      origUserId = (loginData != null) ? loginData.getString("userId") : "";
    } catch (JSONException e) {
      e.printStackTrace();
      return;
    }

    // Example: stored "u1" and reply "u2" take the new-login branch with accountChanged true; no
    // stored data takes the same branch with accountChanged false; "u1" again takes the refresh
    // branch.
    if ( !userId.equals(origUserId) || origUserId.equals("") || userId.equals("") ) {
      // New login.

      // Pause running downloads.
      BookDownloader downloader = (BookDownloader)AppFacade.getInstance().getProxy("DOWNLOAD_PROXY");
      if (downloader != null) {
        downloader.pauseAll();
      }

      app.clearAllData(true);

      // Flag if the current user account is different from the last used value, if any.
      accountChanged = !origUserId.equals("");
      // loginData is dropped so it no longer describes the previous account; update sets it again
      // from the next fetched login data.
      loginData = null;

      if (response != null) {
        app.addObserver(this);
        try {
          response.put("loggedIn", true);
        } catch (JSONException e) {
          e.printStackTrace();
        }

        // The storage folder is wiped only when a different account was stored before; a first
        // login keeps its files.
        if ( accountChanged ) {
          clearUserFolder();
        }

        app.saveUserLogin(response);
      }
    } else { // Continuing under the same username

      accountChanged = false;

      try {

        String accToken = response.has("accessToken") ? response.getString("accessToken") : "";
        response.put("loggedIn", true);
        // Removing the cached avatar makes loadUserImage download the current one next time.
        deleteUserImage();

        app.addObserver(this);
        app.updateUserLogin(response);

        // Set the access token for user
        AppSettings.getInstance().setValue(accToken);

        // When the reply carries altServiceURL, as LoginTask adds it with useAltService on, that
        // URL is used to fetch library books.
        if (response.has("altServiceURL")) {
          String url = response.getString("altServiceURL");
          app.fetchLibraryBooks(url);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }


  // Maps the server role to its id: "2" for teachers, "1" otherwise.
  void normalizeRole(JSONObject response) {
    try {
      // Matching ignores case, so "Teacher" becomes "2"; a missing role throws, is caught, and
      // leaves the reply unchanged.
      String serverRole = response.getString("role");
      serverRole = serverRole.toLowerCase();

      if (serverRole.equals("teacher") || serverRole.equals("2")) {
        response.put("role", "2");
      } else {
        response.put("role", "1");
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  // Deletes all files below the given one, except the database file.
  public void deleteFileTree(File notLibraryFile) {
    if (notLibraryFile == null) {
      return;
    }

    if (notLibraryFile.isDirectory()) {
      String[] children = notLibraryFile.list();
      for (int i = 0; i < children.length; i++) {
        deleteFileTree(new File(notLibraryFile, children[i]));
      }
      // A directory is deleted only when list returned no entries, so one that had children
      // survives this pass even after they are removed; a folder holding OpenPageDatabase.db
      // always stays.
      if (children.length == 0) {
        notLibraryFile.delete();
      }
    } else if (!notLibraryFile.getName().equals("OpenPageDatabase.db")) {
      notLibraryFile.delete();
    }
  }

  /**
   * A false state also starts WarmUpTask, which posts to the logout URL.
   */
  public void onLoginStateChanged(Boolean newState) {
    setAppLoggedIn(newState);
    if (!newState) {
      warmUp();
    }
  }

  public JSONObject getUserJson() {
    return userJson;
  }

  public void setUserJson(JSONObject userJson) {
    this.userJson = userJson;
  }

  /**
   * request must hold deviceId, tablet and userId for buildLoginRequest to fill the body.
   */
  public void loginWithDevice(JSONObject request, Activity context) {
    new AutoLoginTask(this, request, context).execute();
  }

  public void signUp(JSONObject signupRequest, String orgCode) {
    new SignupTask(this, signupRequest, orgCode).execute();
  }

  /** Asks the server to mail a recovery link to this user; PASSWORD_RECOVERY_SUCCESSFUL follows. */
  public void recoverPassword(String userName) {
    try {
      new PasswordTask(this, ApiUrls.baseUrl + "/user/password/recover/",
              new JSONObject().put("userName", userName), "PASSWORD_RECOVERY_SUCCESSFUL").execute();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /** Sets a new password with the link's recovery code; RESET_PASSWORD_SUCCESSFUL follows. */
  public void resetPassword(String recoveryCode, String password) {
    try {
      new PasswordTask(this, ApiUrls.baseUrl + "/user/password/reset/", new JSONObject()
              .put("recoveryCode", recoveryCode).put("password", password), "RESET_PASSWORD_SUCCESSFUL").execute();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public void setAltServiceEnabled(boolean val) {
    useAltService = val;
  }

  public void setAppLoggedIn(Boolean loggedIn) {
    app.addObserver(this);
    app.setLoggedIn(loggedIn);
  }

  private void deleteUserImage() {
    File userAvatar = new File(StoragePaths.getInstance().getUserAvatarPath());
    if( userAvatar != null ){
      userAvatar.delete();
    }
  }

  private void clearUserFolder() {
    deleteFileTree(new File(StoragePaths.getInstance().getRootPath()));
  }

  /**
   * The download reports back to update as "successLoadingUserImage", which passes the file path
   * on to onImageDownloaded.
   */
  private void downloadUserImage() {
    imageLoader.addObserver(this);
    String folder = StoragePaths.getInstance().getRootPath();
    String filename = "user" + AppConstants.pngExtension;
    String url = user.getImageUrl();
    imageLoader.download(url, folder, filename, "successLoadingUserImage");
  }

  private void onImageDownloaded(String fn) {
    user.setImageUrl(fn);
    b("USER_IMAGE_DOWNLOADED", fn);

  }
  /**
   * A file already at the avatar path is used directly; otherwise a download starts and finishes
   * in update.
   */
  public void loadUserImage() {
    String userImage = StoragePaths.getInstance().getUserAvatarPath();
    File f = new File(userImage);
    if( f.exists() ){
      onImageDownloaded(userImage.toString());
    } else {
      downloadUserImage();
    }
  }
  @Override
  public void a(String data) {
    this.e_3 = data;
  }

  private void warmUp() {
    new WarmUpTask(this).execute();
  }

  /**
   * Unregisters from DataManager first, so only one DataManager event is handled per registration.
   * Image loader events also arrive here and leave that registration alone.
   */
  public void update(Observable o, Object input) {
    if (o != imageLoader) app.removeObserver(this);

    EventMessage event = (EventMessage) input;
    Boolean loggedIn = false;

    // Clearing loginData makes the next handleLoginResponse a new login without an account change,
    // and the state is reported as false.
    if (event.name.equals("LOGIN_NO_DATA")) {
      loginData = null;
      b("LOGIN_STATE_FETCHED", loggedIn);
    }
    else if (event.name.equals("LOGIN_FAILED")) {
      b("LOGIN_FAILED", event.data);
    }  	else if (event.name.equals("LOGIN_STATE_FETCHED")) {
      user.setLoggedIn((Boolean) event.data);
      b("LOGIN_STATE_FETCHED", event.data);
    }
    else if (event.name.equals("successLoadingUserImage")) {
      String filePath = (String)event.data;
      onImageDownloaded(filePath);
    }
    else if(event.name.equals("LOGIN_DATA_FETCHED")) {
      JSONObject jsonObject= (JSONObject)event.data;
      try {

        // getString throws when "userId" is absent, which skips the report and the image load
        // below; an empty id leaves the User untouched but still reports loggedIn false.
        if(!(jsonObject.getString("userId")).equals("")) {
          loginData = jsonObject;

          // Write the user object
          String nameStr = jsonObject.has("name") ? jsonObject.getString("name") : "";
          user.setUserName(nameStr);
          String userIdStr = jsonObject.has("userId") ? jsonObject.getString("userId") : "";
          user.setId(userIdStr);
          ApiUrls.setUserId(userIdStr);
          if (jsonObject.has("loggedIn")) {
            loggedIn = jsonObject.getBoolean("loggedIn");
          }
          user.setLoggedIn(loggedIn);
          String orgCodeStr = (jsonObject.has("organizationCode")) ? jsonObject.getString("organizationCode") : "";
          user.setOrganizationCode(orgCodeStr);
          String roleStr = (jsonObject.has("role")) ? jsonObject.getString("role") : "";
          user.setRole(roleStr);
          AppState.endpoint = roleStr;
          String emailStr = jsonObject.has("email") ? jsonObject.getString("email") : "";
          user.setEmail(emailStr);
          String imageUrl = jsonObject.has("imageUrl") ? jsonObject.getString("imageUrl") : "";
          user.setImageUrl(imageUrl);
          String token = jsonObject.has("accessToken") ? jsonObject.getString("accessToken") : "";
          AppSettings.getInstance().setValue(token);
          if (jsonObject.has("altServiceURL") && useAltService) {
            String url = jsonObject.getString("altServiceURL");
            if (!url.equals("")) {
              ApiUrls.setBaseUrl(url);
            }
          }
        }
        b("LOGIN_STATE_FETCHED", loggedIn);
        // The avatar is loaded after every fetched login-data event, whether or not a user id was
        // present.
        loadUserImage();
      } catch (JSONException ex) {
        ex.printStackTrace();
      }
    }
  }
}
