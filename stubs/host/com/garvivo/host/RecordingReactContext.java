/* Host-side stand-in: a React context whose JS modules record the calls (events) made on them. */
package com.garvivo.host;

import android.content.Context;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.module.annotations.ReactModule;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * A ReactApplicationContext whose getJSModule(X.class) returns a recording stand-in for any JS
 * module interface X (DeviceEventManagerModule.RCTDeviceEventEmitter, the legacy
 * ReactContext.RCTDeviceEventEmitter, RCTNativeAppEventEmitter, ...).
 */
public class RecordingReactContext extends BridgeReactContext {
  /** One call on a JS module: module interface, method, arguments. */
  public static final class JsCall {
    public final Class<?> module;
    public final String method;
    public final List<Object> args;
    JsCall(Class<?> module, String method, Object[] args) {
      this.module = module;
      this.method = method;
      this.args = args == null ? List.of() : Arrays.asList(args);
    }
    @Override public String toString() { return module.getSimpleName() + "." + method + args; }
  }

  public final List<JsCall> jsCalls = Collections.synchronizedList(new ArrayList<>());

  /** The native modules of this context by JS name, as a React instance would hold them. */
  public final Map<String, NativeModule> modules = new LinkedHashMap<>();

  /** How the packages create each module they register, by JS name, when it is first asked for. */
  public final Map<String, Supplier<NativeModule>> creators = new LinkedHashMap<>();

  public RecordingReactContext(Context base) {
    super(base);
  }

  /** emit(name, payload) calls, whatever emitter interface the module used. */
  public List<JsCall> emitted(String eventName) {
    List<JsCall> out = new ArrayList<>();
    for (JsCall c : jsCalls) if (c.method.equals("emit") && eventName.equals(c.args.get(0))) out.add(c);
    return out;
  }

  @Override
  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    Object proxy = Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface},
        (self, method, args) -> {
          if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
              case "equals": return self == args[0];
              case "hashCode": return System.identityHashCode(self);
              default: return "Recording" + jsInterface.getSimpleName();
            }
          }
          jsCalls.add(new JsCall(jsInterface, method.getName(), args));
          return null;
        });
    return jsInterface.cast(proxy);
  }

  @Override
  public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
    for (NativeModule m : modules.values()) if (moduleClass.isInstance(m)) return moduleClass.cast(m);
    ReactModule annotation = moduleClass.getAnnotation(ReactModule.class);
    return annotation == null ? null : moduleClass.cast(getNativeModule(annotation.name()));
  }

  @Override
  public synchronized NativeModule getNativeModule(String name) {
    NativeModule module = modules.get(name);
    if (module == null && creators.containsKey(name)) {
      module = creators.get(name).get();
      module.initialize();
      modules.put(name, module);
    }
    return module;
  }
  @Override public <T extends NativeModule> boolean hasNativeModule(Class<T> c) { return getNativeModule(c) != null; }
  @Override public Collection<NativeModule> getNativeModules() { return modules.values(); }

  @Override public boolean hasActiveReactInstance() { return true; }
  @Override public boolean hasActiveCatalystInstance() { return true; }
}
