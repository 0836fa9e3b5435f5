/*
 * Fetches the SDK's remote configuration with a GET request and applies it to shared SDK state,
 * preferences and the local database. Construction alone starts the work: the constructor calls
 * run, which builds the request URL from the last update time, current location, customer
 * identifier and beacon tags. On success the body is parsed on the calling thread, and the apply
 * step is posted to the main looper. That step sets flags and timeouts on SignalInternal, writes
 * default content, customer tags and the new update time through one preferences editor, and
 * replaces the stored activation rules and locations. On failure a 401 triggers re-registration,
 * and either way listeners are told the update failed.
 */
package com.aldavio.sdk.core.internal.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;

import com.aldavio.sdk.core.internal.Constants;
import com.aldavio.sdk.core.internal.SignalInternal;
import com.aldavio.sdk.core.internal.db.DatabaseHelper;
import com.aldavio.sdk.core.internal.http.HttpRequest;
import com.aldavio.sdk.core.internal.util.Log;
import com.aldavio.sdk.core.objects.SignalActivationRule;
import com.aldavio.sdk.core.objects.SignalLocation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each FIELD_ constant is a key read from the "sdk" object of the response; the rules, locations,
 * tags and createdDate are read from the top-level object by literal keys.
 */
public class InitializeTask extends HTTPTask implements Constants {
   private static final String TAG = "InitializeTask";
   private static final String PATH = "/config";
   private static final String FIELD_DISABLED = "disabled";
   private static final String FIELD_USE_BACKGROUND = "useBackground";
   private static final String FIELD_USE_LOCATION = "useLocation";
   private static final String FIELD_USE_AUDIO = "useAudio";
   private static final String FIELD_USE_BLUETOOTH = "useBluetooth";
   private static final String FIELD_SDK = "sdk";
   private static final String FIELD_USE_BLUETOOTH_PROMPT = "useBluetoothPrompt";
   private static final String FIELD_AUDIO_BACKGROUND_TIMEOUT_SEC = "audioBackgroundListenTimeoutSec";
   private static final String FIELD_AUDIO_LOCATION_TIMEOUT_SEC = "audioLocationListenTimeoutSec";
   private static final String FIELD_BLUETOOTH_LOCATION_TIMEOUT_SEC = "bluetoothLocationListenTimeoutSec";
   private static final String FIELD_BLUETOOTH_BACKGROUND_TIMEOUT_SEC = "bluetoothBackgroundListenTimeoutSec";
   private static final String FIELD_CAMPAIGN_FREQUENCY_CAP = "campaignFrequencyCap";
   private static final String FIELD_DEVICE_FREQUENCY_CAP = "deviceFrequencyCap";
   private static final String FIELD_DEVELOPER_MODE = "developerMode";
   private static final String FIELD_SECOND_BAND = "secondBand";
   private static final String FIELD_USE_CUSTOM_PAYLOAD = "useCustomPayload";
   private static final String FIELD_NOTICE_AND_CHOICE = "noticeAndChoice";
   private static final String FIELD_DEFAULT_CONTENT_ID = "defaultContentId";
   private static final String FIELD_DEFAULT_CONTENT_FIELDS = "defaultContentFields";
   private static final String FIELD_DEFAULT_CONTENT_TYPE = "defaultContentType";
   private static final String FIELD_QUIET = "quiet";
   /**
    * Set in run and later read by the posted apply step to open its editor, so run must come
    * before any response is handled.
    */
   private SharedPreferences mPrefs;
   private long mDebugInitializeStartTime;
   /**
    * Bound to the context's main looper in run; both response handlers post their work through it
    * instead of touching SDK state on the calling thread.
    */
   private Handler mainHandler;

   /**
    * Sending the request is a side effect of construction, and run assigns mPrefs and mainHandler
    * before it calls execute.
    */
   public InitializeTask(final Context context, final HTTPTaskListener listener) {
      super(context, 6, listener);
      this.run(context);
   }

   @Override
   public TaskResult handleFailedResponse(final HttpRequest.HttpResponse response) throws Exception {
      Log.d(TAG, "Initialize device failed (" + response.getResponseCode() + "): " + response.getResponseText());
      mainHandler.post(new Runnable() {
         @Override
         public void run() {
            // On a 401, reRegister is called before didUpdateConfiguration(false), so
            // re-registration is already started when listeners hear of the failure.
            if (response.getResponseCode() == 401) {
               SignalInternal.getInternal().reRegister();
            }

            SignalInternal.getInternal().didUpdateConfiguration(false);
         }
      });
      return createTaskResultFailed(response.getResponseText(), null);
   }

   @Override
   public TaskResult handleSuccessfulResponse(final HttpRequest.HttpResponse response) throws Exception {
      String responseString = response.getResponseText();
      Log.v(TAG, "Initialize succeeded: " + PATH + " Took: " + (System.currentTimeMillis() - mDebugInitializeStartTime)
            + "ms" + "\n" + responseString);
      // Parsing here, before posting, lets a malformed body throw on this thread, so nothing is
      // applied. The result returned below does not wait for the posted work.
      final JSONObject json = new JSONObject(responseString);

      mainHandler.post(new Runnable() {
         @Override
         public void run() {
            // The early return comes before the try, so DatabaseHelper.release in the finally
            // block runs only when get returned a helper.
            DatabaseHelper helper = DatabaseHelper.get();

            if (helper == null) {
               Log.v(TAG, "Got initialize response after the database has been closed, ignoring it.");

               return;
            }

            try {

               // Preference changes are only gathered here and written by the commit near the end,
               // so any exception before that drops default content, customer tags and the update
               // time. SignalInternal setters already called stay in effect.
               SharedPreferences.Editor editor = mPrefs.edit();
               // getJSONObject throws if "sdk" is missing, which reaches the outer catch before
               // any setting is applied.
               JSONObject sdk = json.getJSONObject(FIELD_SDK);

               SignalInternal internal = SignalInternal.getInternal();

               // useLocation and useBackground are required: getBoolean throws when either is
               // absent and ends the whole apply, unlike the optional fields below that fall back.
               boolean useLocation = sdk.getBoolean(FIELD_USE_LOCATION);

               internal.setUseLocation(useLocation);
               Log.v(TAG, "Use Location: " + useLocation);

               boolean useBackground = sdk.getBoolean(FIELD_USE_BACKGROUND);

               internal.setUseBackground(useBackground);
               Log.v(TAG, "Use Background: " + useBackground);

               // Each timeout block falls back to 0 when the key is missing or the value can't be
               // read as an int.
               try {
                  int audioLocationTimeoutSec = sdk.getInt(FIELD_AUDIO_LOCATION_TIMEOUT_SEC);

                  Log.v(TAG, "Use Audio Geo Location: " + audioLocationTimeoutSec);
                  internal.setAudioLocationTimeoutSec(audioLocationTimeoutSec);
               }
               catch (JSONException e) {
                  internal.setAudioLocationTimeoutSec(0);
               }

               try {
                  int bluetoothLocationTimeoutSec = sdk.getInt(FIELD_BLUETOOTH_LOCATION_TIMEOUT_SEC);

                  Log.v(TAG, "Use Bluetooth Geo Location: " + bluetoothLocationTimeoutSec);
                  internal.setBluetoothLocationTimeoutSec(bluetoothLocationTimeoutSec);
               }
               catch (JSONException e) {
                  internal.setBluetoothLocationTimeoutSec(0);
               }

               try {
                  boolean useAudio = sdk.getBoolean(FIELD_USE_AUDIO);

                  Log.v(TAG, "Use Audio: " + useAudio);
                  internal.setUseAudio(useAudio);
               }
               catch (JSONException e) {
                  internal.setUseAudio(false);
               }

               try {
                  int audioBackgroundTimeoutSec = sdk.getInt(FIELD_AUDIO_BACKGROUND_TIMEOUT_SEC);

                  Log.v(TAG, "Use Audio Background: " + audioBackgroundTimeoutSec);
                  internal.setAudioBackgroundTimeoutSec(audioBackgroundTimeoutSec);
               }
               catch (JSONException e) {
                  internal.setAudioBackgroundTimeoutSec(0);
               }

               try {
                  // A missing key gives false through the has check, and a present non-boolean
                  // value gives false through the catch, so both cases end the same.
                  boolean useBluetooth = sdk.has(FIELD_USE_BLUETOOTH) ? sdk.getBoolean(FIELD_USE_BLUETOOTH) : false;

                  Log.v(TAG, "Use Bluetooth: " + useBluetooth);
                  internal.setUseBluetooth(useBluetooth);
               }
               catch (JSONException e) {
                  internal.setUseBluetooth(false);
               }

               try {
                  int bluetoothBackgroundTimeoutSec = sdk.getInt(FIELD_BLUETOOTH_BACKGROUND_TIMEOUT_SEC);

                  Log.v(TAG, "Use Bluetooth Background: " + bluetoothBackgroundTimeoutSec);
                  internal.setBluetoothBackgroundTimeoutSec(bluetoothBackgroundTimeoutSec);
               }
               catch (JSONException e) {
                  internal.setBluetoothBackgroundTimeoutSec(0);
               }

               // A missing "disabled" key leaves the SDK disabled. This read has no try, so a
               // present non-boolean value ends the whole apply.
               boolean disabled = sdk.has(FIELD_DISABLED) ? sdk.getBoolean(FIELD_DISABLED) : true;

               Log.v(TAG, "Disabled: " + disabled);
               internal.setDisabled(disabled);

               boolean developerMode = sdk.has(FIELD_DEVELOPER_MODE) ? sdk.getBoolean(FIELD_DEVELOPER_MODE) : false;

               Log.v(TAG, "Developer Mode: " + developerMode);
               internal.setDeveloperMode(developerMode);
               // Called after both disabled and developerMode are set, so the state update sees
               // both new values.
               internal.updateSdkState();

               boolean useSecondBand = true;

               try {
                  // An absent key turns the second band on, while a present non-boolean value
                  // turns it off through the catch.
                  useSecondBand = sdk.has(FIELD_SECOND_BAND) ? sdk.getBoolean(FIELD_SECOND_BAND) :true;

                  Log.v(TAG, "Second Band: " + useSecondBand);
                  internal.setSecondBand(useSecondBand);
               }
               catch (JSONException e) {
                  internal.setSecondBand(false);
               }

               try {
                  boolean useCustomPayload = sdk.has(FIELD_USE_CUSTOM_PAYLOAD) ? sdk.getBoolean(FIELD_USE_CUSTOM_PAYLOAD)
                        : false;

                  Log.v(TAG, "Use Custom Payload: " + useCustomPayload);
                  internal.setCustomPayload(useCustomPayload);
               }
               catch (JSONException e) {
                  internal.setCustomPayload(false);
               }

                try {
                    // No has check here: a missing key throws and the catch sets false.
                    boolean noticeAndChoice = sdk.getBoolean(FIELD_NOTICE_AND_CHOICE);
                    Log.v(TAG, "Notice and Choice: " + noticeAndChoice);
                    internal.setNoticeAndChoice(noticeAndChoice);
                } catch (JSONException e) {
                    internal.setNoticeAndChoice(false);
                }

               try {
                  boolean useBluetoothPrompt = sdk.has(FIELD_USE_BLUETOOTH_PROMPT) ? sdk.getBoolean(FIELD_USE_BLUETOOTH_PROMPT)
                          : false;

                  Log.v(TAG, "Use Bluetooth Prompt: " + useBluetoothPrompt);
                  internal.setUseBluetoothPrompt(useBluetoothPrompt);
               } catch (JSONException e) {
                  internal.setUseBluetoothPrompt(false);
               }

               // Default content
               try {
                  // All three keys must be present and non-null. For example, a stored id of 41
                  // and a new id of 42 resets the delivered flag to false, while an unchanged 42
                  // leaves the flag as it was.
                  if (sdk.has(FIELD_DEFAULT_CONTENT_ID) && !sdk.isNull(FIELD_DEFAULT_CONTENT_ID)
                          && sdk.has(FIELD_DEFAULT_CONTENT_FIELDS) && !sdk.isNull(FIELD_DEFAULT_CONTENT_FIELDS)
                          && sdk.has(FIELD_DEFAULT_CONTENT_TYPE) && !sdk.isNull(FIELD_DEFAULT_CONTENT_TYPE)) {
                     // first, load the stored and the new default content ids
                     long lastDefaultContentId = SignalInternal.getInternal().getPreferences()
                             .getLong("sonic.default_content_id", 0);
                     long defaultContentId = sdk.getLong(FIELD_DEFAULT_CONTENT_ID);

                     // if the default_content_id has changed, then reset the
                     // was_default_content_delivered flag
                     if (lastDefaultContentId != defaultContentId)
                        editor.putBoolean("sonic.was_default_content_delivered", false);
                     editor.putLong("sonic.default_content_id", sdk.getLong(FIELD_DEFAULT_CONTENT_ID));
                     editor.putString("sonic.default_content_fields", sdk.getString(FIELD_DEFAULT_CONTENT_FIELDS));
                     editor.putString("sonic.default_content_type", sdk.getString(FIELD_DEFAULT_CONTENT_TYPE));
                  } else {
                     // With any of the three keys absent or null, the stored default content is
                     // cleared and the delivered flag reset.
                     editor.putLong("sonic.default_content_id", 0);
                     editor.putString("sonic.default_content_fields", null);
                     editor.putString("sonic.default_content_type", null);
                     editor.putBoolean("sonic.was_default_content_delivered", false);
                  }
               } catch (JSONException e) {
                  // A value that can't be read, such as an id that isn't a number, clears the
                  // default content the same way as the branch above.
                  editor.putLong("sonic.default_content_id", 0);
                  editor.putString("sonic.default_content_fields", null);
                  editor.putString("sonic.default_content_type", null);
                  editor.putBoolean("sonic.was_default_content_delivered", false);
               }

               String deviceFrequencyCap = sdk.has(FIELD_DEVICE_FREQUENCY_CAP) ?  sdk.getString(FIELD_DEVICE_FREQUENCY_CAP) :
                       null;
               Log.v(TAG, "Device frequency cap: " + deviceFrequencyCap);
               // An empty string counts as no cap: "" is stored as null, just like an absent key.
               if (deviceFrequencyCap != null && deviceFrequencyCap.length() > 0)
                  internal.setDeviceFrequencyCap(deviceFrequencyCap);
               else
                  internal.setDeviceFrequencyCap(null);

               String campaignFrequencyCap = sdk.has(FIELD_CAMPAIGN_FREQUENCY_CAP) ? sdk
                       .getString(FIELD_CAMPAIGN_FREQUENCY_CAP) : null;
               Log.v(TAG, "Campaign frequency cap: " + campaignFrequencyCap);
               if (campaignFrequencyCap != null && campaignFrequencyCap.length() > 0)
                  internal.setCampaignFrequencyCap(campaignFrequencyCap);
               else
                  internal.setCampaignFrequencyCap(null);

               try {
                  // A missing or non-boolean "quiet" value falls back to false in the catch.
                  boolean quiet = sdk.getBoolean(FIELD_QUIET);

                  Log.v(TAG, "Quiet mode: " + quiet);
                  internal.setQuiet(quiet);
               } catch (JSONException e) {
                  internal.setQuiet(false);
               }

               // The array is read before the table is cleared, so a missing "activationRules" key
               // throws while the stored rules are still untouched.
               JSONArray activationRuleArray = json.getJSONArray("activationRules");

               // All rules are removed and rebuilt from the array; an empty array leaves the table
               // empty.
               helper.getActivationRuleDao().delete(helper.getActivationRuleDao().deleteBuilder().prepare());

               for (int i = 0; i < activationRuleArray.length(); i++) {
                  JSONObject activationRule = activationRuleArray.getJSONObject(i);

                  SignalActivationRule rule = new SignalActivationRule();

                  rule.setStartDate(activationRule.getLong("startDate"));
                  rule.setEndDate(activationRule.getLong("endDate"));
                  rule.setBeaconCode(activationRule.getLong("code"));
                  rule.setContentId(activationRule.getLong("contentId"));
                  rule.setContentType(activationRule.getString("contentType"));
                  rule.setProgramId(activationRule.getLong("programId"));
                  rule.setProgramParentId(activationRule.getLong("programParentId"));
                  rule.setSequenceNumber(activationRule.getInt("sequenceNumber"));
                  rule.setFieldsString(activationRule.getString("fields"));
                  // optLong gives 0 when the key is absent, and the next step replaces 0 with the
                  // current time.
                  long createdDate = activationRule.optLong("createdDate");

                  // Any missing or mistyped field in a rule throws and ends the whole apply, so
                  // the rule table, already cleared above, keeps only the rules stored before it.
                  rule.setCreatedDate(createdDate == 0 ? System.currentTimeMillis() : createdDate);

                  helper.getActivationRuleDao().create(rule);
               }

               // Runs only after every rule in the array has been stored.
               internal.updateConfigActivationRules();

               // Here the table is cleared before "locations" is read, so a missing array leaves
               // it empty when the apply stops.
               helper.getLocationDao().delete(helper.getLocationDao().deleteBuilder().prepare());

               JSONArray locations = json.getJSONArray("locations");
               List<SignalLocation> geofences = new ArrayList<SignalLocation>();
               // Holds the largest distance from the current position to any returned location,
               // for example 450 after locations at 120 and 450. It stays 0 when there is no
               // current location or no locations.
               Float maxLocationDistance = 0f;

               for (int i = 0; i < locations.length(); i++) {
                  JSONObject jsonLocation = locations.getJSONObject(i);
                  int locationId = jsonLocation.getInt("id");
                  SignalLocation location = new SignalLocation();

                  location.setId(locationId);

                  // isNull is also true when the key is absent, so a missing or null start or end
                  // time is stored as -1.
                  if (jsonLocation.isNull("startTime"))
                     location.setStartTime(-1);
                  else
                     location.setStartTime(jsonLocation.getLong("startTime"));
                  if (jsonLocation.isNull("endTime"))
                     location.setEndTime(-1);
                  else
                     location.setEndTime(jsonLocation.getLong("endTime"));

                  // Coordinates are read as doubles and narrowed to float.
                  location.setLatitude((float) jsonLocation.getDouble("latitude"));
                  location.setLongitude((float) jsonLocation.getDouble("longitude"));
                  location.setProgramId(jsonLocation.getLong("programId"));
                  // A null or missing radius becomes 1000, and a null or missing name becomes the
                  // literal text "null".
                  location.setRadius(jsonLocation.isNull("radius") ? 1000 : jsonLocation.getInt("radius"));
                  location.setName(jsonLocation.isNull("name") ? "null" : jsonLocation.getString("name"));

                  if (internal.getCurrentLocation() == null) {
                     maxLocationDistance = 0f;
                  } else if (maxLocationDistance == null
                        || maxLocationDistance < location.distanceTo(internal.getCurrentLocation())) {
                     maxLocationDistance = location.distanceTo(internal.getCurrentLocation());
                  }

                  helper.getLocationDao().createOrUpdate(location);
                  geofences.add(location);
               }

               // Called even when no locations came back, in which case the distance passed is 0.
               internal.updateConfigLocation(maxLocationDistance);

               // Listeners are told about geofences only when at least one came back. An empty
               // list still clears the stored locations above.
               if (geofences.size() != 0)
                  internal.geoFencesUpdated(geofences);

               // Get the customer tags
               JSONObject customerTags = json.getJSONObject("customerTags");

               if (customerTags != null)
                  editor.putString("sonic.customer_tags", customerTags.toString());

               // createdDate is required; it becomes the path segment of the next request, and a
               // missing value throws before commit, so the next request reuses the old time.
               editor.putLong("sonic.config.lastUpdate", json.getLong("createdDate"));
               editor.commit();

               // Success is reported only after the editor commit, so listeners see the stored
               // preferences already updated.
               internal.didUpdateConfiguration(true);
            }
            catch (Exception e) {
               // Any exception from the steps above lands here and reports failure; settings and
               // table changes made before it remain.
               Log.d(TAG, "Error during init", e);
               SignalInternal.getInternal().didUpdateConfiguration(false);
            }
            finally {
               // Runs on success and on failure, pairing with the DatabaseHelper.get at the start
               // of the posted work.
               DatabaseHelper.release();
            }
         }
      });

      // Reports success with the parsed JSON whatever the posted apply step later does.
      return new TaskResult(this, TaskResult.STATUS_SUCCESS, "", json);
   }

   /**
    * Builds the request URL from stored and live SDK state, then sends it.
    */
   protected void run(Context context) {
      Log.v(TAG, "Initializing");

      this.mPrefs = SignalInternal.getInternal().getPreferences();
      this.mainHandler = new Handler(context.getMainLooper());

      // On first use nothing is stored, so the path is "/config/0".
      long configLastUpdate = mPrefs.getLong("sonic.config.lastUpdate", 0);
      String customerIdentifier = "";

      try {
         // ':' is left unencoded, so "a b:c" becomes "a%20b:c"; if encoding throws, the identifier
         // stays empty.
         customerIdentifier = Uri.encode(this.mPrefs.getString("sonic.customer_identifier", ""), ":");
      }
      catch (Exception e) {
         // keep the empty identifier
      }

      String url = PATH + "/" + configLastUpdate;
      List<String[]> queryParameters = new ArrayList<String[]>();

      // With a known position, three parameters are added, the last a fixed limit of 200
      // locations.
      if (SignalInternal.getInternal().getCurrentLocation() != null) {
         Location location = SignalInternal.getInternal().getCurrentLocation();
         // Double.toString is used, so values under 0.001 in magnitude print in exponent form,
         // such as 1.0E-4.
         String[] latitudeParam = { "latitude", Double.valueOf(location.getLatitude()).toString() };
         String[] longitudeParam = { "longitude", Double.valueOf(location.getLongitude()).toString() };
         String[] maxLocationsParam = { "maxLocations", "200" };

         queryParameters.add(latitudeParam);
         queryParameters.add(longitudeParam);
         queryParameters.add(maxLocationsParam);
      }

      // An empty identifier adds no id parameter.
      if (customerIdentifier != null && customerIdentifier.length() > 0)
         queryParameters.add(new String[] { "id", customerIdentifier });

      // Each tag becomes its own beaconTag parameter, for example "beaconTag=a&beaconTag=b"; a
      // null list adds none.
      List<String> tags = SignalInternal.getInternal().getBeaconTagsForConfig();

      if (tags != null) {
         for (String tag : tags) {
            queryParameters.add(new String[] { "beaconTag", Uri.encode(tag) });
         }
      }

      // The first parameter takes '?' and the rest take '&'. Apart from the id and the tags,
      // values are appended as they are, for example
      // "/config/0?latitude=1.5&longitude=2.5&maxLocations=200&id=abc".
      for (int i = 0; i < queryParameters.size(); i++) {
         String[] param = queryParameters.get(i);

         if (i == 0) {
            url = url + "?" + param[0] + "=" + param[1];
         }
         else {
            url = url + "&" + param[0] + "=" + param[1];
         }
      }

      // A GET request with an empty JSON object as its body.
      HttpRequest request = createRequest(context, url, HttpRequest.HttpRequestMethod.GET, new JSONObject());

      // Sends the request; the response reaches handleSuccessfulResponse or handleFailedResponse.
      execute(request);

      // The timer starts after execute() returns, and the success log measures from this
      // point.
      mDebugInitializeStartTime = System.currentTimeMillis();
   }

}
