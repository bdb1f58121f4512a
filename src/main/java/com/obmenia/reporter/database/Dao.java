/*
 * Storage contract for report records: single and batch insert, delete by a raw condition, a query
 * for rows awaiting upload, and an update of each row's immediate-upload flag.
 */
package com.obmenia.reporter.database;

import java.util.ArrayList;
import java.util.List;


public interface Dao<T> {


    /**
     * 插入一条上报数据
     */
    long insert(T report);


    /**
     * 批量插入操作
     */

    void insertAll(List<T> datas);


    /**
     * 删除所以需要删除的数据  根据 config 来组织
     */
    void delete(String config);


    /**
     * 查询所有需要上报的数据
     */

    ArrayList<T> query(String[] args);

    /**
     * 更新本条数据的上报状态
     */
    void updateStatus(Boolean isRightNow, String[] args);
}
