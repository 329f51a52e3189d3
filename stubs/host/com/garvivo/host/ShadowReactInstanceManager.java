/* Host-side stand-in: replaces the start of React Native's JS runtime under Robolectric. */
package com.garvivo.host;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ReactRoot;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the JS runtime: the bridge-mode ReactInstanceManager would start a thread
 * "create_react_context" that dies with UnsatisfiedLinkError in HermesExecutor.initHybridDefaultConfig.
 */
@Implements(ReactInstanceManager.class)
public class ShadowReactInstanceManager {
  public static int createContextCalls;

  /** The React context that the host (the start or a test) runs the app's modules in. */
  public static ReactContext currentReactContext;

  @Implementation
  protected void createReactContextInBackground() {
    createContextCalls++;
  }

  @Implementation
  protected ReactContext getCurrentReactContext() {
    return currentReactContext;
  }

  /** With no JS running, there is no UI manager to attach a root view to. */
  @Implementation
  protected void attachRootView(ReactRoot reactRoot) {
  }
}
