/*
 * Declares the four SavedDataTable operations that SavedDataDaoImpl implements: list all, find by
 * id, insert and delete.
 */
package com.cyvelia.signalstrength.roomdatabase.dao;

import java.util.List;

import com.cyvelia.signalstrength.roomdatabase.entity.PingRecord;

public interface SavedDataDao {
    List<PingRecord> getAll();


    PingRecord findById(int id);

    void insert(PingRecord pingRecord);

    void delete(PingRecord pingRecord);



}
