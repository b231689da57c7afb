/*
 * Holds an Integer image value and a module name for one menu entry, as public fields set directly
 * or through the constructor.
 */
package com.zenlerio.jio.retailercafpickup.model;

public class SliddingMenuListModel {

    public Integer image;
    public String moduleName;
    public SliddingMenuListModel(){}
    public SliddingMenuListModel(Integer image, String moduleName) {
        this.image = image;
        this.moduleName = moduleName;
    }
}
