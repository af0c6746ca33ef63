/*
 * One shared, synchronized name-to-object map; get casts unchecked, so a wrong expected type fails
 * with ClassCastException where the caller uses the result.
 */
package toolbox.ps.utils;

import java.util.HashMap;
import java.util.Map;

public class ObjectMemCache {
    protected static ObjectMemCache instance = new ObjectMemCache();
    protected Map<String,Object> memcache=new HashMap<String,Object>();
    
    public static ObjectMemCache getInstance(){
        return instance;
    }
    
    public synchronized <T> T put(String name,T value){
        return (T)memcache.put(name,value);
    }
    
    public synchronized <T> T get(String name){
        return (T)(memcache.get(name));
    }
    
}
