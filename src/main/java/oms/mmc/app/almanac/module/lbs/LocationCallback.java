/*
 * Receives each location outcome, and the location may be null.
 */
package oms.mmc.app.almanac.module.lbs;

public abstract interface LocationCallback
{
  public abstract void onLocationResult(ILocation location, ILocationClient.RESULT result);
}
