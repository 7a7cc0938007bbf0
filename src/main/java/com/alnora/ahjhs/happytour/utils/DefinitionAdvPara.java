package com.alnora.ahjhs.happytour.utils;

/**
 * Tuning values of the automatic narration.
 */
public class DefinitionAdvPara {

    /**
     * Default narration and fence radius in km (DefinitionAdv.getRadiusKm). The fence range is
     * twice this value in metres.
     */
    public static int defRadiusKm = 20;

    /**
     * How many of the nearest candidates auto-narration considers (MyApp.updatePlayList,
     * setCityModeRadiusNew).
     */
    public static int maxSpotNum = 5;
}
