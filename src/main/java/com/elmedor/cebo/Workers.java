/*
 * Builds the map from integration name to controller, with every controller bound to the same
 * application. LinkedHashMap keeps insertion order, so iterating it visits the controllers in the
 * order listed.
 */
package com.elmedor.cebo;

import java.util.LinkedHashMap;

public class Workers {
  public static LinkedHashMap<String, NativeInvoker> getWorkers(CEBOApplication application) {
      // A repeated key would replace the earlier controller while keeping its original position.
      LinkedHashMap<String, NativeInvoker> workers = new LinkedHashMap<String, NativeInvoker>();
      workers.put("facebook",       new FacebookController(application));
      workers.put("amplitudeSdk",   new AmplitudeController(application));
      workers.put("googleBilling",  new InAppPurchases(application));
      workers.put("urbanAirship",   new UAController(application));
      workers.put("marketingTracker",   new MarketingTracker(application));
      workers.put("supersonic",   new SupersonicController(application));
    workers.put("syriraSdk", new SyriraController(application));
    workers.put("oneTrustSdk", new OneTrustController(application));
      return workers;
  }
}
