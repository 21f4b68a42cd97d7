/*
 * Static process-wide maps: an integer cache that keeps the first value stored per key, and a
 * string cache; clear empties both.
 */
package oms.mmc.app.almanac.dingyue.cache;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ViewPagerCache {
    public static Map<Integer,Integer> intCache = new HashMap<>();
    public static Map<String ,String > stringCache = new HashMap<>();

    /**
     * A key with no entry returns 0, because the failed unboxing is caught and value keeps its
     * default.
     */
    public static  int get(int key){
        int value = 0;
        try {
             //intCache.get(key) 会出现java.lang.NullPointerException异常
            value = intCache.get(key);
        }catch (Exception e){

        }
        Log.d("ViewPaperCache", "cache:get ="+key+" value:"+value);
        return value;
    }

    public static  void clear(){
        intCache.clear();
        stringCache.clear();
    }

    /**
     * Ignores keys already present, so put(3,7) then put(3,9) leaves 7.
     */
    public  static void put(int key, int value){
        if (!intCache.containsKey(key)){
            intCache.put(key,value);
            Log.d("ViewPaperCache", "cache:key="+key+" value:"+value);
        }
    }
}
