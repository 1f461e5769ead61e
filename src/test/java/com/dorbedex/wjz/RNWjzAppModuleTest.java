/*
 * Checks RNWjzAppModule under Robolectric through its React-facing methods, building the module as
 * the example does so that BouncyCastle is the first provider. Each method is driven through call,
 * which passes in a proxy Promise and records the name of the Promise method and its first
 * argument, so assertions compare strings such as "resolve x" or "reject code". Values the module
 * only logs are read back as the first Robolectric log entry under their tag. Expected values are
 * computed here independently: MD5 hex of the RSAModule ciphertext or of IMEI plus IMSI, and a
 * realm file in the stub's JSON format.
 */
package com.dorbedex.wjz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.dorbedex.wjz.example.RegisterCodeExample;

import io.realm.Realm;

import java.io.File;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RNWjzAppModuleTest {
  /**
   * Field order matters: the context wraps app, and the module needs the context.
   */
  private final Application app = RuntimeEnvironment.getApplication();
  private final ReactApplicationContext context = new ReactApplicationContext(app);
  private final RNWjzAppModule module = RegisterCodeExample.createModule(context);

  /** What the Promise got: "resolve value" or "reject code". */
  private static String call(Consumer<Promise> method) {
    // An array so the lambda can write to it; the last Promise call wins, and the result is null
    // if the method never settles the promise before returning.
    String[] result = {null};
    method.accept((Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(), new Class<?>[] {Promise.class},
        (proxy, m, args) -> result[0] = m.getName() + " " + args[0]));
    return result[0];
  }

  private static String md5(String str) throws Exception {
    // BigInteger(1, ...) reads the digest as positive and drops leading zero bytes; %032x pads
    // them back, so a digest starting 0x0a still prints "0a..." with 32 digits.
    return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(str.getBytes())));
  }

  private static String log(String tag) {
    // Throws IndexOutOfBoundsException if nothing was logged under the tag.
    return ShadowLog.getLogsForTag(tag).get(0).msg;
  }

  @Test
  public void registersTheModule() {
    RNWjzAppPackage pkg = new RNWjzAppPackage();
    assertEquals("RNWjzApp", pkg.createNativeModules(context).get(0).getName());
    assertTrue(pkg.createViewManagers(context).isEmpty());
  }

  @Test
  public void registerCodeIsTheMd5OfTheEncryptedString() throws Exception {
    String code = call(p -> module.getRegisterCode("alice@example.com", p));
    assertEquals("resolve " + md5(new RSAModule().encrypt("alice@example.com")), code);
    // A second call must give the same code, so the encryption of a given string has to be
    // deterministic.
    assertEquals(code, call(p -> module.getRegisterCode("alice@example.com", p)));
  }

  @Test
  public void validatesRegisterCodes() {
    // Strips the 8-character "resolve " prefix to get the bare code.
    String code = call(p -> module.getRegisterCode("abc", p)).substring("resolve ".length());
    assertEquals("resolve yes", call(p -> module.validateRegisterCode("abc", code, p)));
    // Spaces around both the string and the code still give "yes", so the module must trim both.
    assertEquals("resolve yes", call(p -> module.validateRegisterCode("  abc ", " " + code + " ", p)));
    assertEquals("resolve no", call(p -> module.validateRegisterCode("abd", code, p)));
    assertEquals("resolve no", call(p -> module.validateRegisterCode("abc", code + "0", p)));
  }

  @Test
  public void deviceIdIsTheMd5OfImeiAndImsi() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    // With the permission granted but no ids set, the module resolves an empty string, not an MD5.
    assertEquals("resolve ", call(module::getDeviceId));
    TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    shadowOf(tm).setDeviceId("356938035643809");
    shadowOf(tm).setSubscriberId("310260000000000");
    // IMEI and IMSI are joined in that order with no separator.
    assertEquals("resolve " + md5("356938035643809310260000000000"), call(module::getDeviceId));
  }

  @Test
  public void finishesTheCurrentActivity() {
    // With no current activity the module rejects with E_EXCEPTION; onHostResume then makes the
    // activity current.
    assertEquals("reject E_EXCEPTION", call(module::finish));
    Activity activity = Robolectric.setupActivity(Activity.class);
    context.onHostResume(activity);
    assertEquals("resolve ", call(module::finish));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void realmTestCountsTheClients() throws Exception {
    // Two Client objects in the stub's JSON format, so the expected log is "2"; the Order entry is
    // ignored.
    Files.write(new File(app.getFilesDir(), "default.realm").toPath(),
        "{\"Client\": [{\"name\": \"A\"}, {\"name\": \"B\"}], \"Order\": [{\"id\": 1}]}".getBytes());
    assertEquals("resolve ", call(p -> module.realmTest("wjz", p)));
    assertEquals("2", log("TEST_REALM"));
    // A count of 0 shows realmTest closed every realm it opened; this needs realmTest to have set
    // a default configuration.
    assertEquals(0, Realm.getGlobalInstanceCount(Realm.getDefaultConfiguration()));
  }

  @Test
  public void encryptionKeyLogsANew1024BitPair() throws Exception {
    assertEquals("resolve ", call(module::getEncryptionKey));
    KeyFactory rsa = KeyFactory.getInstance("RSA");
    // The keys are logged in Base64: X.509 for the public key and PKCS#8 for the private key.
    RSAPublicKey pub = (RSAPublicKey) rsa.generatePublic(new X509EncodedKeySpec(Base64.decode(log("Key PUBLIC"), Base64.DEFAULT)));
    RSAPrivateCrtKey priv = (RSAPrivateCrtKey) rsa.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(log("Key PRIVATE"), Base64.DEFAULT)));
    assertEquals(1024, pub.getModulus().bitLength());
    // A shared modulus shows the two logged keys form one pair.
    assertEquals(pub.getModulus(), priv.getModulus());
  }

  @Test
  public void testEncryptionLogsTheRoundTrip() {
    assertEquals("resolve ", call(p -> module.testEncryption("hello", p)));
    assertEquals(new RSAModule().encrypt("hello"), log("Encryption: "));
    // The message logged under "Decryption: " is null.
    assertNull(log("Decryption: "));
  }
}
