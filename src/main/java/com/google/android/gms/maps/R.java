package com.google.android.gms.maps;

public final class R
{
  
  private R()
  {
  }

  
  public static final class attr
  {
    public static int ambientEnabled = 2130968629;
    public static int backgroundColor = 2130968651;
    public static int cameraBearing = 2130968719;
    public static int cameraMaxZoomPreference = 2130968720;
    public static int cameraMinZoomPreference = 2130968721;
    public static int cameraTargetLat = 2130968722;
    public static int cameraTargetLng = 2130968723;
    public static int cameraTilt = 2130968724;
    public static int cameraZoom = 2130968725;
    public static int latLngBoundsNorthEastLatitude = 2130969230;
    public static int latLngBoundsNorthEastLongitude = 2130969231;
    public static int latLngBoundsSouthWestLatitude = 2130969232;
    public static int latLngBoundsSouthWestLongitude = 2130969233;
    public static int liteMode = 2130969329;
    public static int mapColorScheme = 2130969335;
    public static int mapId = 2130969336;
    public static int mapType = 2130969337;
    public static int uiCompass = 2130969796;
    public static int uiMapToolbar = 2130969797;
    public static int uiRotateGestures = 2130969798;
    public static int uiScrollGestures = 2130969799;
    public static int uiScrollGesturesDuringRotateOrZoom = 2130969800;
    public static int uiTiltGestures = 2130969801;
    public static int uiZoomControls = 2130969802;
    public static int uiZoomGestures = 2130969803;
    public static int useViewLifecycle = 2130969814;
    public static int zOrderOnTop = 2130969846;

    
    private attr()
    {
    }
  }

  
  public static final class id
  {
    public static int dark = 2131362017;
    public static int follow_system = 2131362127;
    public static int hybrid = 2131362160;
    public static int light = 2131362209;
    public static int none = 2131362310;
    public static int normal = 2131362311;
    public static int satellite = 2131362385;
    public static int terrain = 2131362491;

    
    private id()
    {
    }
  }

  
  public static final class styleable
  {
    public static int MapAttrs_ambientEnabled = 0;
    public static int MapAttrs_backgroundColor = 1;
    public static int MapAttrs_cameraBearing = 2;
    public static int MapAttrs_cameraMaxZoomPreference = 3;
    public static int MapAttrs_cameraMinZoomPreference = 4;
    public static int MapAttrs_cameraTargetLat = 5;
    public static int MapAttrs_cameraTargetLng = 6;
    public static int MapAttrs_cameraTilt = 7;
    public static int MapAttrs_cameraZoom = 8;
    public static int MapAttrs_latLngBoundsNorthEastLatitude = 9;
    public static int MapAttrs_latLngBoundsNorthEastLongitude = 10;
    public static int MapAttrs_latLngBoundsSouthWestLatitude = 11;
    public static int MapAttrs_latLngBoundsSouthWestLongitude = 12;
    public static int MapAttrs_liteMode = 13;
    public static int MapAttrs_mapColorScheme = 14;
    public static int MapAttrs_mapId = 15;
    public static int MapAttrs_mapType = 16;
    public static int MapAttrs_uiCompass = 17;
    public static int MapAttrs_uiMapToolbar = 18;
    public static int MapAttrs_uiRotateGestures = 19;
    public static int MapAttrs_uiScrollGestures = 20;
    public static int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 21;
    public static int MapAttrs_uiTiltGestures = 22;
    public static int MapAttrs_uiZoomControls = 23;
    public static int MapAttrs_uiZoomGestures = 24;
    public static int MapAttrs_useViewLifecycle = 25;
    public static int MapAttrs_zOrderOnTop = 26;

    
    private styleable()
    {
    }

    
    public static int[] MapAttrs = {2130968629, 2130968651, 2130968719, 2130968720, 2130968721, 2130968722,
        2130968723, 2130968724, 2130968725, 2130969230, 2130969231, 2130969232, 2130969233, 2130969329,
        2130969335, 2130969336, 2130969337, 2130969796, 2130969797, 2130969798, 2130969799, 2130969800,
        2130969801, 2130969802, 2130969803, 2130969814, 2130969846};
  }
}
