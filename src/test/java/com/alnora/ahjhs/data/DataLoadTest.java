/*
 * Unpacks the bundled data and overwrites the index.dat of (1, 2) with JSON cut off after a key.
 * It then checks that loading (1, 2) fails and caches nothing, while route (1, 13), which refers
 * to it, still loads with a SubObject at its start and a three-spot scene at its end.
 */
package com.alnora.ahjhs.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alnora.ahjhs.Starter;
import com.alnora.ahjhs.happytour.download.FileUtil;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataLoadTest {

    @Test
    public void brokenDataFileLoadsNothingAndItsReferenceStandsIn() throws Exception {
        Starter.freshDevice();
        Starter.unpackData();
        FileUtil.createFile(DefinitionAdv.getDataPath(1, 2) + "index.dat", "{\"complex_id\": 1, \"name\":");
        // The text stops after "name":, so parsing fails and startDataLoad returns false.
        assertFalse(DataLoad.startDataLoad(1, 2, 0));
        assertNull(TourDataTool.getCompleteTourDataForId(1, 2));
        RouteDataObject route = (RouteDataObject) TourDataTool.getCompleteTourDataForId(1, 13);
        assertTrue(route.itCityStart instanceof SubObject);
        assertEquals("Lotus Lake Park", route.itCityStart.getTourName());
        assertEquals(3, ((SceneObject) route.itCityEnd).getAllSpotList().size());
    }
}
