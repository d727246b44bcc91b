/*
 * Lists the filter constants; VZNoFilter comes first, so its ordinal is 0.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.types;

public enum FilterType {
    VZNoFilter,
    VZMemoriesFilter,
    VZOldBWFilter,
    VZSpookyFilter,
    VZVintageFilter,
    VZNostalgiaFilter,
    VZCineFilter,
    VZNoirFilter,
    VZBlockbusterFilter,
    VZEpicFilter,
    VZOldSchoolFilter,
    VZ70SFilter
}
