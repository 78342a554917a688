// Stand-in for the AndroidPicker library written for this project: a province read from the area
// JSON by Gson, with its cities.
package cn.qqtheme.framework.entity;

import java.util.List;

public class Province {
    private String areaName;
    private List<City> cities;

    public String getAreaName() {
        return areaName;
    }

    public List<City> getCities() {
        return cities;
    }
}
