/*
 * Describes a resolved position: coordinates, address parts and identifiers, plus a JSON form and
 * a validity check. It is Serializable so it can travel as an Intent extra.
 */
package oms.mmc.app.almanac.module.lbs;

import java.io.Serializable;

import org.json.JSONObject;

public abstract interface ILocation
  extends Serializable
{
  public abstract double getLongitude();
  
  public abstract double getLatitude();
  
  public abstract String getProvince();
  
  public abstract String getCity();
  
  public abstract String getAutoCity();
  
  public abstract String getStreet();
  
  public abstract String getCode();
  
  public abstract String getCityId();
  
  public abstract JSONObject toJson();
  
  public abstract boolean isValid();
}
