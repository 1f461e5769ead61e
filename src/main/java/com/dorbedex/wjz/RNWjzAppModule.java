/*
 * Exposes to React Native promise-based helpers that derive and check registration codes, hash
 * phone identifiers, close the current activity and count rows in a Realm table. To make a
 * registration code, the input is encrypted with RSAModule's public key and the Base64 ciphertext
 * is hashed with md5. validateRegisterCode repeats that derivation and compares the result with a
 * supplied code. Every promise method reports failure by rejecting with E_EXCEPTION and the caught
 * exception. When it has no value to return, it resolves with an empty string.
 */
package com.dorbedex.wjz;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class RNWjzAppModule extends ReactContextBaseJavaModule {
  /**
   * Error code given with every promise rejection in this class.
   */
  private static final String E_EXCEPTION = "E_EXCEPTION";

    public RNWjzAppModule(ReactApplicationContext reactContext){
      super(reactContext);
    }

    @Override
    public String getName(){
      return "RNWjzApp";
    }

    @Override
    public Map<String, Object> getConstants() {
      // No constants are exported, so JavaScript sees an empty object.
      final Map<String, Object> constants = new HashMap<>();

      return constants;
    }

    /**
     * Returns the MD5 digest of str's default-charset bytes as 32 lowercase hex characters. If
     * anything throws, including a null str, the trace is printed and an empty string is returned.
     */
    private String md5(String str){
        String hashText = "";

        try {    
          MessageDigest m = MessageDigest.getInstance("MD5");
          m.update(str.getBytes());
          byte[] bytes = m.digest();
          StringBuilder s = new StringBuilder();                         
          for(int i=0; i< bytes.length ;i++){
              // Pad each byte to two hex digits
              String h = Integer.toHexString(bytes[i] & 0xFF);
              // The & 0xFF keeps negative bytes unsigned, so -1 becomes "ff". A byte of 10 gives
              // "a", which this loop turns into "0a".
              while(h.length() < 2){
                  h = "0" + h;
              }
              s.append(h);
          }
          hashText = s.toString();
        } 
        catch (Exception e) {
          e.printStackTrace();
        }

        return hashText;
    }

    // Example method
   @ReactMethod(isBlockingSynchronousMethod = true)
   public WritableMap methodSync(String name) {
    // Returned to JavaScript synchronously, the map is always empty and name is not read.
    WritableMap map = Arguments.createMap();
        
     return map;
   }

    public void getEncryptionKey(Promise promise){
      try {
        RSAModule rsa = new RSAModule();
        // exportKeyPair returns null on failure. result.get then throws a NullPointerException,
        // which the catch turns into a rejection.
        final HashMap<String, String> result = rsa.exportKeyPair();
        Log.i("Key PUBLIC", result.get("PUBLIC_KEY"));
        Log.i("Key PRIVATE", result.get("PRIVATE_KEY"));
      } catch (Exception e) {
        e.printStackTrace();

        promise.reject(E_EXCEPTION, e);

        return;
      }

      promise.resolve("");
    }

    public void testEncryption(String str, Promise promise){
      try {
        // str is only round-tripped through encrypt and decrypt for logging. The promise resolves
        // with "" and carries neither result.
        RSAModule rsa = new RSAModule();
        final String encryptedStr = rsa.encrypt(str);
        final String strDecr = rsa.decrypt(encryptedStr);

        Log.i("Encryption: ", encryptedStr);
        Log.i("Decryption: ", strDecr);
      } catch (Exception e) {
        e.printStackTrace();

        promise.reject(E_EXCEPTION, e);

        return;
      }

      promise.resolve("");
    }

    /**
     * Resolves with the md5 of the Base64 ciphertext of str. If encrypt returns null, md5 catches
     * the resulting exception and the promise resolves with "" instead of rejecting.
     */
    @ReactMethod
    public void getRegisterCode(String str, Promise promise){
      try {
        RSAModule rsa = new RSAModule();
        final String encryptedStr = rsa.encrypt(str);
        final String registerCode = this.md5(encryptedStr);

        promise.resolve(registerCode);
      } catch (Exception e) {
        e.printStackTrace();

        promise.reject(E_EXCEPTION, e);
      }
    }

    @ReactMethod
    public void validateRegisterCode(String str, String register_code, Promise promise){
      try {
        RSAModule rsa = new RSAModule();
        // str is trimmed here but not in getRegisterCode, so only inputs without surrounding
        // whitespace produce matching codes.
        String registerCode = this.md5(rsa.encrypt(str.trim())).trim();
        String registerCodeB = register_code.trim();


        Log.i("STR", str);
        Log.i("REGISTER_CODE_B", registerCodeB);
        Log.i("RESULT", "" + registerCode.compareTo(registerCodeB));

        // Unequal lengths already mean a mismatch, so "no" is resolved without comparing. An md5
        // failure leaves registerCode empty and lands here for any nonempty supplied code.
        if(registerCode.length() != registerCodeB.length()){
          promise.resolve("no");
        }
        else{
          // compareTo gives 0 only for identical strings, so the match is exact and
          // case-sensitive. Uppercase hex digits will not match the lowercase output of md5.
          if(registerCode.trim().compareTo(registerCodeB) == 0){
            promise.resolve("yes");
          }
          else{
            promise.resolve("no");
          }
        }
      } catch (Exception e) {
        e.printStackTrace();

        promise.reject(E_EXCEPTION, e);
      }
    }

    @ReactMethod
    public void getDeviceId(Promise promise){
      try {
        // The TelephonyManager calls need phone-state permission. A SecurityException they raise
        // is caught below and rejects the promise.
        TelephonyManager TM = (TelephonyManager)getReactApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        String imeiNo = TM.getDeviceId();

        // Null values become "" so concatenation never puts the text "null" into the hashed id.
        if(imeiNo == null){
            imeiNo = "";
        }

        String imsiNo = TM.getSubscriberId();

        if(imsiNo == null){
            imsiNo = "";
        }


        String and_id = Settings.Secure.getString(getReactApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        WifiManager wifiMan = (WifiManager) getReactApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        String macAddr = wifiInf.getMacAddress();

        // For example, IMEI "123" with no IMSI gives id "123", and the md5 of that is resolved.
        String id = (imeiNo + imsiNo).trim();

        // With both values missing the id is empty, and "" is resolved instead of a hash of
        // nothing.
        if(id.isEmpty()){
          promise.resolve("");
        } 
        else{
          String deviceId = this.md5(id);

          promise.resolve(deviceId);
        }
      } catch (Exception e) {
        e.printStackTrace();

        promise.reject(E_EXCEPTION, e);
      }
    }

    @ReactMethod
    public void finish(Promise promise){
      try {
        // getCurrentActivity returns null when no activity is attached. The NullPointerException
        // that follows is caught and rejects the promise.
        getCurrentActivity().finish();
      } catch (Exception e) {
        e.printStackTrace();

        promise.reject(E_EXCEPTION, e);

        return;
      }

      promise.resolve("");
    }

    @ReactMethod
    public void realmTest(String dbName, Promise promise){
      try {
        // Realm.init has to run before RealmConfiguration.Builder is used, so this call comes
        // first.
        Realm.init(getReactApplicationContext());

        RealmConfiguration config = new RealmConfiguration.Builder().build();

        Realm.setDefaultConfiguration(config);

        // A DynamicRealm reads the "Client" table by name without a model class.
        // try-with-resources closes it before the promise settles.
        try (DynamicRealm realm = DynamicRealm.getInstance(config)) {
          final RealmResults<DynamicRealmObject> results = realm.where("Client").findAll();

          // Only the row count is logged, and the promise resolves with "".
          Log.i("TEST_REALM", "" + results.size());
        }
      } catch (Exception e) {
        e.printStackTrace();

        promise.reject(E_EXCEPTION, e);

        return;
      }

      promise.resolve("");
    }
}
