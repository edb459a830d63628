package com.school.optimize.models;

import com.school.optimize.models.database.PackageModel;

import java.util.ArrayList;

/**
 * One exported collection from the server's list: its server id (empty when the entry had none),
 * its name, its apps, and whether its row is expanded and selected for import.
 */
public class ExportedAppsModel {
    private String id = "";
    private String collectionName;
    private ArrayList<PackageModel> appsList;
    private boolean isExpand;
    private boolean isSelected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public ArrayList<PackageModel> getAppsList() {
        return appsList;
    }

    public void setAppsList(ArrayList<PackageModel> appsList) {
        this.appsList = appsList;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
