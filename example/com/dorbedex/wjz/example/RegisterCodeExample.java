// Example: plays React Native's part for RNWjzApp, with Robolectric standing in for the device.
// mvn -q test -Dtest=RegisterCodeExample -Dstr="user@example.com"
package com.dorbedex.wjz.example;

import com.dorbedex.wjz.RNWjzAppModule;
import com.dorbedex.wjz.RNWjzAppPackage;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import java.lang.reflect.Proxy;
import java.security.Provider;
import java.security.Security;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies the Application that ReactApplicationContext wraps, so the module runs on
 * the JVM without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterCodeExample {
  /**
   * Takes args[0] of every Promise call, whether resolve or reject, so validateRegisterCode gets
   * whatever getRegisterCode passed on, including a reject code.
   */
  private String resolved;

  @Test
  public void run() {
    RNWjzAppModule module = createModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
    String str = System.getProperty("str", "user@example.com");

    // NativeModules.RNWjzApp.getRegisterCode(str), then validateRegisterCode(str, code)
    module.getRegisterCode(str, promise("getRegisterCode"));
    // Must come after getRegisterCode, because resolved is only filled once that promise is
    // called.
    module.validateRegisterCode(str, resolved, promise("validateRegisterCode"));
  }

  /** What React Native does: the module from the package that the app lists in getPackages(). */
  public static RNWjzAppModule createModule(ReactApplicationContext context) {
    // Android's order of security providers: BouncyCastle's raw "RSA" first
    Provider bc = Security.getProvider("BC");
    // insertProviderAt leaves an installed provider in place and returns -1, so BC is removed
    // first and then moved to position 1.
    Security.removeProvider("BC");
    Security.insertProviderAt(bc, 1);
    // The package returns a one-element list, so get(0) is the module.
    return (RNWjzAppModule) new RNWjzAppPackage().createNativeModules(context).get(0);
  }

  /** A Promise that prints what it resolves or rejects. */
  private Promise promise(String method) {
    return (Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(), new Class<?>[] {Promise.class}, (proxy, m, args) -> {
      System.out.println(method + ": " + m.getName() + " " + args[0]);
      // String.valueOf turns a null argument into the text "null".
      resolved = String.valueOf(args[0]);
      return null;
    });
  }
}
