/*
 * Keeps string and int settings in a Properties map backed by an XML file at the given path. The
 * constructor creates the file if it is absent and loads it; every put rewrites the whole file
 * with the current date as its comment, while reads come from memory only.
 */
package com.fenberia.baseapplib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Properties;

import com.fenberia.baseapplib.util.Logger;

public class PropertyStore {
    private Properties properties = new Properties();
    private File file;

    public PropertyStore(String path){
        try {
            file = new File(path);
            if(!file.exists()) file.createNewFile();
            try (FileInputStream in = new FileInputStream(file)) {
                properties.loadFromXML(in);
            }
        } catch (Exception e) {
            Logger.logException("BaseProperties", "Settings", e);
        }
    }

    private String getTimestamp(){
        return new Date().toString();
    }

    public void putInt(String key, int value){
        properties.setProperty(key, Integer.toString(value));
        try {
            try (FileOutputStream out = new FileOutputStream(file)) {
                properties.storeToXML(out, getTimestamp());
            }
        } catch (Exception e) {
            Logger.logException("BaseProperties", "putNumericInt: " + key, e);
        }
    }

    public void putString(String key, String value){
        properties.setProperty(key, value);
        try {
            try (FileOutputStream out = new FileOutputStream(file)) {
                properties.storeToXML(out, getTimestamp());
            }
        } catch (Exception e) {
            Logger.logException("BaseProperties", "putString: " + key, e);
        }
    }

    public int getInt(String key){
        try {
            // A missing key hands parseInt a null, which throws NumberFormatException, so absent
            // and non-numeric values both end as Integer.MIN_VALUE; e.g. "12" gives 12, while "x"
            // or no key gives MIN_VALUE.
            return Integer.parseInt(properties.getProperty(key));
        } catch (NumberFormatException e){
            Logger.logException("BaseProperties", "getNumericInt: " + key, e);
        }
        return Integer.MIN_VALUE;
    }

    public String getString(String key){
        String out = properties.getProperty(key);
        // An absent key reads as an empty string, so callers cannot tell it from a stored empty
        // value.
        if(out == null) return "";
        else return out;
    }
}
