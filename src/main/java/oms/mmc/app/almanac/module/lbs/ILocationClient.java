/*
 * Contract for a location source that is initialized once, accepts listeners, reports whether it
 * has a cache and serves the latest position. RESULT labels each outcome with a numeric status.
 */
package oms.mmc.app.almanac.module.lbs;

import android.content.Context;

public abstract interface ILocationClient
{
  public static enum RESULT
  {
    SUCCESS(200),  TIMEOUT(503),  FAIL(0),  INVALID(-1);
    
    private int status;
    
    private RESULT(int status){this.status = status;}
    
    public int toValue(){
      return status;
    }
    
    @Override
    public String toString()
    {
      if (200 == status) {
        return "SUCCESS";
      }if (503 == status) {
        return "TIMEOUT";
      }if (0 == status) {
        return "FAIL";
      }
      return "INVALID(" + status + ")";
    }
    
    /**
     * Maps a status back to a constant. Any code other than 200, 503 or 0 yields INVALID, so 404
     * gives INVALID.
     */
    public static RESULT valueOf(int status)
    {
      return 200 == status ? SUCCESS : 503 == status ? TIMEOUT : 0 == status ? FAIL : INVALID;
    }
  }
  

  public abstract void init(Context context);
  

  public abstract void addListener(LocationCallback callback);
  

  public abstract void removeListener(LocationCallback callback);
  
  public abstract boolean hasCache();
  
  public abstract void requestLocationUpdate(Context context);
  
  public abstract ILocation getLocation();
}
