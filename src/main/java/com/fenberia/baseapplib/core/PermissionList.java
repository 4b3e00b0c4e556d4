/*
 * Ordered list of permissions, each with a granted flag and an updated flag, used to drive a
 * one-at-a-time request flow: getNextPending picks the next permission neither granted nor already
 * answered, updatePermission records an answer, and refreshGranted re-reads the real grants from
 * the system. Entries added through addPermission take their initial grant from PermissionUtils.
 */
package com.fenberia.baseapplib.core;

import android.content.Context;

import com.fenberia.baseapplib.util.Logger;

import java.io.Serializable;
import java.util.LinkedList;

public class PermissionList implements Serializable {
    public static class PermissionItem implements Serializable {
        PermissionItem(String name, String description, boolean granted, boolean updated){
            this.name = name;
            this.description = description;
            this.granted = granted;
            this.updated = updated;
        }
        public String name;
        public String description;
        boolean granted;
        /**
         * Set once an answer for this permission was recorded; only clear removes it, by dropping
         * the item.
         */
        boolean updated;
    }

    LinkedList<PermissionItem> items = new LinkedList<>();

    public void clear(){
        items.clear();
    }

    public void addPermission(Context context, String name, String description){
        addEntry(name, description, PermissionUtils.hasPermission(context, name));
    }

    public void addEntry(String name, String description, boolean granted){
        PermissionItem item = new PermissionItem(name, description, granted, false);
        items.add(item);
    }

    /**
     * An empty list counts as all granted.
     */
    public boolean allGranted(){
        for(PermissionItem item : items){
            if(!item.granted) return false;
        }
        return true;
    }

    public void updatePermission(String name, boolean granted){
        Logger.logDebug("//PERMISSIONS//", "update: " + name + " -> " + granted);

        // Every item with that name is updated, so duplicates all change; an unknown name changes
        // nothing.
        for(PermissionItem item : items){
            if(item.name.equals(name)){
                Logger.logWarning("//PERMISSIONS//", "permission updated!");
                item.granted = granted;
                item.updated = true;
            }
        }
    }

    public String joinNames(boolean readAll){
        String out = "";
        for(PermissionItem item : items){
            if(!readAll && item.granted) continue;
            out += item.name + ", ";
        }
        // Cuts the trailing separator; e.g. names A and B build "A, B, " and return "A, B", and no
        // names return an empty string.
        return out.length()> ", ".length() ? out.substring(0, out.length()-", ".length()) : out;
    }

    public PermissionItem getNextPending(){
        Logger.logDebug("//PERMISSIONS//", "getNext");
        for(PermissionItem item : items){
                if(!item.granted && !item.updated) return item;
        }
        return null;
    }

    public void refreshGranted(Context context){
        Logger.logDebug("//PERMISSIONS//", "updateAll");
        // Only the granted flag is refreshed; updated flags stay, so answered items are still
        // skipped by getNextPending.
        for(PermissionItem item : items){
            boolean granted = PermissionUtils.hasPermission(context, item.name);
            Logger.logDebug("//PERMISSIONS//", "permission: " + item.name + " ,granted: " + granted);
            if(item.granted != granted) Logger.logWarning("//PERMISSIONS//", "permission changed: " + item.granted + " -> " + granted);
            item.granted = granted;
        }
    }
}
