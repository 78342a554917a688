// Stand-in for the AndroidPicker library written for this project: a city read from the area JSON
// by Gson, with its counties.
package cn.qqtheme.framework.entity;

import java.util.List;

public class City {
    private String areaName;
    private List<County> counties;

    public String getAreaName() {
        return areaName;
    }

    public List<County> getCounties() {
        return counties;
    }
}
