package com.alnora.ahjhs.data;

import com.alnora.ahjhs.happytour.utils.DefinitionAdv;

/**
 * Where the tour data of an object lies on disk, by data type. The data is fetched by
 * runnable.DataDownloadRunnable / total.datadownloader.DataDownloader and read by DataLoad.
 *
 * Data types: 0 = the object's index data (its own fields and the lists of its children),
 * data_type_all_zip = the full data package (index plus the full data of every child).
 */
public class DataDownTool {

    public static final int data_type_index = 0;
    public static final int data_type_all_zip = 1;

    /** File names inside DefinitionAdv.getDataPath(id, type); they follow the data format. */
    public static final String DATA_FILE_INDEX = "index.dat";
    public static final String DATA_FILE_ALL = "all.dat";

    private DataDownTool() {
    }

    /** The local data file of the object for the data type. */
    public static String getDataDownPath(int id, int objectType, int dataType) {
        String file = dataType == data_type_all_zip ? DATA_FILE_ALL : DATA_FILE_INDEX;
        return DefinitionAdv.getDataPath(id, objectType) + file;
    }
}
