/*
 * Converts an object to Java serialization bytes and back, printing and swallowing any exception.
 * The two directions fail differently: serialize returns null, while deserialize returns a plain
 * new Object.
 */
package com.alnoVo.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializeUtils {
	/**   
     * 序列化对象   
     */    
    public static byte[] serialize(Object obj) {    
        // On failure null is returned.
        byte[] mBytes = null;
        try {  
            ByteArrayOutputStream mBAOutputStream = new ByteArrayOutputStream();    
            ObjectOutputStream mOutputStream = new ObjectOutputStream(mBAOutputStream);    
            // An object that is not Serializable makes writeObject throw NotSerializableException,
            // which is caught, so the result is null.
            mOutputStream.writeObject(obj);    
            mBytes = mBAOutputStream.toByteArray();  
            mBAOutputStream.close();  
            mOutputStream.close();  
        } catch (Exception e) {    
            e.printStackTrace();    
        }    
        return mBytes;    
    }    
    
    /**   
     * 反序列化对象   
     */    
    public static Object deserialize(byte[] mByte) {    
        // On failure this plain Object is returned, not null, so callers must test the type rather
        // than compare with null.
        Object mObject = new Object(); 
        try {    
        	// A null array makes ByteArrayInputStream throw NullPointerException, which is caught,
        	// so the plain Object comes back.
        	ByteArrayInputStream mBAInputStream = new ByteArrayInputStream(mByte);    
        	ObjectInputStream mInputStream = new ObjectInputStream(mBAInputStream);    
            mObject = mInputStream.readObject();    
            mBAInputStream.close();
            mInputStream.close();    
        } catch (Exception e) {    
            e.printStackTrace();    
        }    
        return mObject;    
    }    
}
