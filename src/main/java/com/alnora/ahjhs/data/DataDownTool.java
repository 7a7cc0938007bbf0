/*
 * Builds the path of an object's data file from its id and type code inside DefinitionAdv's data
 * folder. Downloads and loading both rely on this one file name.
 */
package com.alnora.ahjhs.data;

import com.alnora.ahjhs.happytour.utils.DefinitionAdv;

/**
 * Where the tour data of an object lies on disk. The data is fetched by
 * runnable.DataDownloadRunnable / total.datadownloader.DataDownloader and read by DataLoad.
 *
 * Each object has one file, DATA_FILE_INDEX (JSON, see DataLoad), holding its own fields, its
 * spots in full and its other children as SubObject references. Data types: 0 = the object's
 * data, data_type_all_zip = its data package (the object and everything below it); both leave
 * the same file per object.
 */
public class DataDownTool {

    public static final int data_type_index = 0;
    public static final int data_type_all_zip = 1;

    public static final String DATA_FILE_INDEX = "index.dat";

    private DataDownTool() {
    }

    /** The local data file of the object (the same for every data type). */
    public static String getDataDownPath(int id, int objectType, int dataType) {
        // The parts are joined directly, so the folder path must already end with a separator.
        return DefinitionAdv.getDataPath(id, objectType) + DATA_FILE_INDEX;
    }
}
