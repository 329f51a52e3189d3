/* Host-side stand-in: the JS side of a promise, recording what a native method resolves or rejects. */
package com.garvivo.host;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import java.util.ArrayList;
import java.util.List;

/** Records what a @ReactMethod hands to its Promise. */
public final class RecordingPromise implements Promise {
  public final List<Object> resolved = new ArrayList<>();
  public final List<Throwable> rejected = new ArrayList<>();
  public void resolve(Object value) { resolved.add(value); }
  public void reject(String code, String message) { rejected.add(new RuntimeException(code + ": " + message)); }
  /**
   * Keeps only the throwable; the code, and below the userInfo maps, are dropped, unlike React
   * Native's PromiseImpl, which hands both to JS.
   */
  public void reject(String code, Throwable t) { rejected.add(t); }
  public void reject(String code, String message, Throwable t) { rejected.add(new RuntimeException(code + ": " + message, t)); }
  public void reject(Throwable t) { rejected.add(t); }
  public void reject(Throwable t, WritableMap userInfo) { rejected.add(t); }
  public void reject(String code, WritableMap userInfo) { rejected.add(new RuntimeException(code)); }
  public void reject(String code, Throwable t, WritableMap userInfo) { rejected.add(t); }
  public void reject(String code, String message, WritableMap userInfo) { rejected.add(new RuntimeException(code + ": " + message)); }
  public void reject(String code, String message, Throwable t, WritableMap userInfo) { rejected.add(new RuntimeException(code + ": " + message, t)); }
  @Deprecated public void reject(String message) { rejected.add(new RuntimeException(message)); }
}
