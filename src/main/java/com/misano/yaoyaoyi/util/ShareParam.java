/*
 * Persists app settings and Java-serialized objects in private SharedPreferences. The typed
 * put/get pairs use one fixed preferences file, and putObject/getObject store one object per key
 * as Base64 text in that same file. saveObject/getObjects keep a growing list under a single key
 * in a caller-named file. Every write uses commit, which blocks until the data is written.
 */
package com.misano.yaoyaoyi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class ShareParam {

	private static final String SHAREDPREFERENCES_NAME = "ble-yaoyao-yi";

	public static void putStringParam(Context context, String param, String value) {
		SharedPreferences sp = context.getSharedPreferences(SHAREDPREFERENCES_NAME,
   		    Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(param, value);
		editor.commit();
	}

	public static void putIntParam(Context context, String param, int value) {
		SharedPreferences sp = context.getSharedPreferences(SHAREDPREFERENCES_NAME,
              Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(param, value);
		editor.commit();
	}
	
	public static void putBooleanParam(Context context, String param, boolean value) {
		SharedPreferences sp = context.getSharedPreferences(SHAREDPREFERENCES_NAME,
              Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(param, value);
		editor.commit();
	}

	public static String getStringParam(Context context, String param) {
		SharedPreferences sp = context.getSharedPreferences(SHAREDPREFERENCES_NAME,
              Context.MODE_PRIVATE);
		// Missing keys read as an empty string here, -1 for ints and true for booleans, so callers
		// cannot tell an absent setting from a stored one with those values.
		return sp.getString(param, "");
	}

	public static int getIntParam(Context context, String param) {
		SharedPreferences sp = context.getSharedPreferences(SHAREDPREFERENCES_NAME,
              Context.MODE_PRIVATE);
		return sp.getInt(param, -1);
	}
	
	public static boolean getBooleanParam(Context context, String param) {
		SharedPreferences sp = context.getSharedPreferences(SHAREDPREFERENCES_NAME,
              Context.MODE_PRIVATE);
		return sp.getBoolean(param, true);
	}

	public static void deleteParamValue(Context context, String param) {
		SharedPreferences sp = context.getSharedPreferences(SHAREDPREFERENCES_NAME,
              Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(param);
		editor.commit();
	}
	
    /**
     * Key under which the whole serialized list lives inside each caller-named preferences file.
     */
    private static final String SAVETAG = "list";

    // Appends the object to the serialized list stored under SAVETAG in the preferences file "name"
    public static void saveObject(Object o, Context context,String name) {  
        // Mode 0 is the value of MODE_PRIVATE.
        SharedPreferences mysp = context.getSharedPreferences(name, 0);  
        SharedPreferences.Editor sp = mysp.edit();  
        // Each call reads the full stored list, appends one element and rewrites it all, so cost
        // grows with the list. A failed read yields null, which restarts the list with just this
        // element and replaces what was stored.
        List<Object> list = getObjects(context,name);  
        if(list == null){  
           list = new ArrayList<Object>();  
        }  
        list.add(o);  
        ByteArrayOutputStream bos = new ByteArrayOutputStream();  
        ObjectOutputStream oos;  
        try {  
           oos = new ObjectOutputStream(bos);  
           // The list and every element must be Serializable; otherwise writeObject throws an
           // IOException, which is only printed, and nothing is saved.
           oos.writeObject(list);  
           String str = new String(android.util.Base64.encode(bos.toByteArray(),  
                 Base64.DEFAULT));  
           sp.putString(SAVETAG, str);  
           sp.commit();  
           oos.close();  
        } catch (IOException e) {  
           e.printStackTrace();  
        } finally{  
           try {  
              bos.close();  
           } catch (IOException e) {  
              e.printStackTrace();  
           }  
        }  
     }  
  
    @SuppressWarnings("unchecked")  
		public static List<Object> getObjects(Context context,String name) {  
        SharedPreferences mysp = context.getSharedPreferences(name, 0);  
        List<Object> list = null;  
        // Any stream or class failure below is printed and leaves list null, which saveObject
        // treats as an empty list.
        String base64 = mysp.getString(SAVETAG, "");  
  
        ByteArrayInputStream bais = new ByteArrayInputStream(  
                 Base64.decode(base64.getBytes(), Base64.DEFAULT));  
        ObjectInputStream ois;  
        try {  
           ois = new ObjectInputStream(bais);  
           // The cast is unchecked, so a stored value that is not a List fails here with a
           // ClassCastException that none of the catches handle.
           list = (List<Object>) ois.readObject();   
           ois.close();  
        } catch (StreamCorruptedException e){
	      e.printStackTrace();
        } catch (IOException e) {  
           e.printStackTrace();  
        } catch (ClassNotFoundException e) {  
           e.printStackTrace();  
        } finally{  
           try {  
              bais.close();  
           } catch (IOException e) {  
              e.printStackTrace();  
           }  
        }  
        return list;  
     }  
    
    public static void putObject(Context context, String key, Object obj) {
		SharedPreferences sp = context.getSharedPreferences(SHAREDPREFERENCES_NAME,
    		    Context.MODE_PRIVATE);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ObjectOutputStream oo = null;
		try {
			oo = new ObjectOutputStream(bo);
			oo.writeObject(obj);
			// The serialized bytes are stored as Base64 text because preferences only hold
			// strings.
			String value = new String(android.util.Base64.encode(bo.toByteArray(), Base64.DEFAULT));
	        SharedPreferences.Editor editor = sp.edit();
	        editor.putString(key, value);
	        editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				bo.close();
				if (oo != null) {
					oo.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static <T> T getObject(Context context,String key) {
		SharedPreferences sp = context.getSharedPreferences(SHAREDPREFERENCES_NAME,
  		    Context.MODE_PRIVATE);
		// An absent key and any read failure both return null. T is inferred from the call site
		// and the cast is unchecked, so a mismatched type fails with a ClassCastException at the
		// caller.
		if (sp.contains(key)) {
			String value = sp.getString(key, null);
			byte[] bytes = Base64.decode(value, Base64.DEFAULT); 
			ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
			ObjectInputStream oi = null;
			try {
				oi = new ObjectInputStream(bi);
				@SuppressWarnings("unchecked")
				T t = (T) oi.readObject();
				return t;
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					// Both streams are closed whether or not the read succeeded; the return value
					// is already fixed before finally runs.
					bi.close();
					if (oi != null) {
						oi.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
}
