/* Host-side stand-in: replaces React Native's native library set-up under Robolectric. */
package com.garvivo.host;

import android.content.Context;
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests;
import com.facebook.soloader.SoFileLoader;
import com.facebook.soloader.SoLoader;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for React Native's native-library setup under Robolectric.
 *
 * <p>SoLoader.init(Context, ExternalSoMapping) and SoLoader.init(Context, int) both end in
 * init(Context, int, SoFileLoader); the real one throws a NullPointerException under Robolectric
 * (ApplicationInfo.nativeLibraryDir is null). Being shadowed also makes Robolectric instrument
 * SoLoader, and Robolectric turns System.loadLibrary into a no-op inside instrumented classes, so
 * SoLoader.loadLibrary("hermes_executor") etc. then succeed without loading anything.
 *
 * <p>It also switches React Native's feature flags to the pure-Java accessor (the default one
 * calls native code): the app calls SoLoader.init in Application.onCreate, before any activity.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {
  public static int initCalls;

  @Implementation
  protected static void init(Context context, int flags, SoFileLoader soFileLoader) {
    initCalls++;
    ReactNativeFeatureFlagsForTests.INSTANCE.setUp();
  }
}
