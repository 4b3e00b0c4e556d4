/*
 * Declares the Room queries on device_info_table, where device_id marks a row's role: ids 1 and 2
 * make the local list, 4 and 8 the granted list, and 1 alone the local device.
 */
package com.fenberia.callforwarder.model;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.fenberia.callforwarder.model.CallModels.DeviceInfo;

import java.util.List;

/**
 * Access to device_info_table; DeviceInfoDaoImpl is its implementation.
 */
@Dao
public interface DeviceInfoDao {

    /**
     * REPLACE removes any row with the same dbId before inserting; the returned row id becomes the
     * record's dbId in AppViewModel.replaceDeviceInfo.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertDeviceInfo(DeviceInfo record);

    @Delete
    void deleteDeviceInfo(DeviceInfo record);

    @Update
    void updateDeviceInfo(DeviceInfo info);

    @Query("DELETE FROM device_info_table")
    void deleteAllDeviceInfo();

    /**
     * LiveData queries re-run whenever device_info_table changes.
     */
    @Query("SELECT * FROM device_info_table WHERE device_id=1 OR device_id=2")
    LiveData<List<DeviceInfo>> getLocalDeviceList();

    @Query("SELECT * FROM device_info_table WHERE device_id=4 OR device_id=8")
    LiveData<List<DeviceInfo>> getGrantedDeviceList();

    @Query("SELECT * FROM device_info_table WHERE device_id=1 LIMIT 1")
    LiveData<DeviceInfo> getLocalDeviceInfo();

    /**
     * LIKE treats % and _ in number as wildcards; a number with neither matches only the same
     * text, ignoring ASCII case.
     */
    @Query("SELECT * FROM device_info_table WHERE call_from_number LIKE :number LIMIT 1")
    DeviceInfo getDeviceInfoLike(String number);

    @Query("SELECT * FROM device_info_table WHERE call_from_number = :number LIMIT 1")
    DeviceInfo getDeviceInfoEquals(String number);

    @Query("select * from device_info_table where dbId = :id limit 1")
    DeviceInfo getDeviceInfoById(long id);
}
