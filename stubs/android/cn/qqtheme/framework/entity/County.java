// Stand-in for the AndroidPicker library written for this project: a county read from the area
// JSON by Gson.
package cn.qqtheme.framework.entity;

public class County {
    private String areaName;

    public String getAreaName() {
        return areaName;
    }
}
