/*
 * Builds a comma-separated run of JSON-style "key":"value" pairs, without enclosing braces, from
 * SIM and network details and ClientConfig fields. Values are appended as returned, without
 * escaping, and a null value appears as the text null.
 */
package com.qualelin.streetview.storage;

import android.content.Context;

import com.qualelin.streetview.net.ClientConfig;

public class ParamsBuilder
{
  public static String buildParams(Context context, ClientConfig clientConfig)
  {
    StringBuilder sb = new StringBuilder();
    // Any throwable stops the build, and the pairs appended so far are still returned; if the SIM
    // lookup fails, the result is empty.
    try {
      String sim = NetworkInfo2.getSimInfo(context);
      sb.append("\"sim\":\"").append(sim).append("\"");

      sb.append(",\"username\":\"").append(clientConfig.userName).append("\"");

      sb.append(",\"sdkver\":\"").append(clientConfig.sdkVersion).append("\"");

      sb.append(",\"product\":\"").append(clientConfig.product).append("\"");

      sb.append(",\"child\":\"").append(clientConfig.getChild()).append("\"");

      sb.append(",\"wnt\":\"").append(NetworkInfo2.getWnt(context)).append("\"");

      sb.append(",\"netype\":\"").append(NetworkInfo2.getNetType(context)).append("\"");
      sb.append(",\"mnc\":\"").append(NetworkInfo2.getMnc(context)).append("\"");
      sb.append(",\"nct\":\"").append(NetworkInfo2.getNct(context)).append("\"");
    }
    catch (Throwable e) {
      e.printStackTrace();
    }
    return sb.toString();
  }
}
