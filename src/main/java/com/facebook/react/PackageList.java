/*
 * Builds the list of React Native packages the app registers. A constructor records where the
 * Application comes from: a ReactNativeHost, or the Application itself. getPackages then puts the
 * core package first, configured by the optional MainPackageConfig, and follows it with the two
 * third-party packages.
 */
package com.facebook.react;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainPackageConfig;
import com.facebook.react.shell.MainReactPackage;
import java.util.Arrays;
import java.util.ArrayList;

// react-native-orientation-locker
import org.wonday.orientation.OrientationPackage;
// react-native-share
import cl.json.RNSharePackage;

/**
 * The package list in the form React Native's autolinking generates it (the Maven build has no
 * autolinking): the core package, then the autolinked npm packages.
 */
public class PackageList {
  private Application application;
  private ReactNativeHost reactNativeHost;
  private MainPackageConfig mConfig;

  public PackageList(ReactNativeHost reactNativeHost) {
    this(reactNativeHost, null);
  }

  public PackageList(Application application) {
    this(application, null);
  }

  public PackageList(ReactNativeHost reactNativeHost, MainPackageConfig config) {
    this.reactNativeHost = reactNativeHost;
    mConfig = config;
  }

  public PackageList(Application application, MainPackageConfig config) {
    this.reactNativeHost = null;
    this.application = application;
    mConfig = config;
  }

  private ReactNativeHost getReactNativeHost() {
    return this.reactNativeHost;
  }

  private Resources getResources() {
    return this.getApplication().getResources();
  }

  private Application getApplication() {
    // When a host is present, the application is read through it on each call; otherwise the
    // Application stored by the application constructors is returned.
    if (this.reactNativeHost == null) return this.application;
    return this.reactNativeHost.getApplication();
  }

  private Context getApplicationContext() {
    return this.getApplication().getApplicationContext();
  }

  /**
   * A new ArrayList per call, so a caller may append packages freely; mConfig is null when a
   * one-argument constructor was used.
   */
  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new MainReactPackage(mConfig),
      new OrientationPackage(),
      new RNSharePackage()
    ));
  }
}
