/*
 * Stores a package as a Realm record with ten fields: the same name, label, icon, version, install
 * date, category and int attributes as BloatwareModel, but no favorite or widget flag. Unlike the
 * other models it has only a no-argument constructor, so callers fill a record through its
 * setters, and PackageModel(PackageDisabledModel) maps one back to a PackageModel. Each public
 * getter and setter forwards to a realmGet$/realmSet$ accessor that a managed proxy subclass
 * overrides to reach the database.
 */
package com.school.optimize.models.database;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.com_school_optimize_models_database_PackageDisabledModelRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Implements the accessor interface, so each field below must keep a matching realmGet$/realmSet$
 * pair of the same type.
 */
public class PackageDisabledModel extends RealmObject implements com_school_optimize_models_database_PackageDisabledModelRealmProxyInterface {
    /**
     * Only an unmanaged instance keeps its values in these fields. A managed one reads the
     * database through the overridden accessors.
     */
    private String packageName;
    private String packageLabel;
    private byte[] packageIcon;
    private int versionCode;
    private String versionName;
    private Date installDate;
    /**
     * PackageModel(PackageDisabledModel) does not read appCategory, appType or appSize, so values
     * set here are lost on that conversion; an appSize of 4096 becomes 0.
     */
    private int appCategory;
    private int appType;
    private int appSize;
    private String category;

    /**
     * Assigns no fields, so a new instance holds null for every string, the icon and the date, and
     * 0 for every int, until its setters run.
     */
    public PackageDisabledModel() {
        // A managed proxy needs its Realm context before any field is touched
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getPackageName() {
        return realmGet$packageName();
    }

    public void setPackageName(String packageName) {
        realmSet$packageName(packageName);
    }

    public String getPackageLabel() {
        return realmGet$packageLabel();
    }

    public void setPackageLabel(String packageLabel) {
        realmSet$packageLabel(packageLabel);
    }

    /**
     * No copy is made here, so on an unmanaged object the caller gets the stored array itself.
     */
    public byte[] getPackageIcon() {
        return realmGet$packageIcon();
    }

    public void setPackageIcon(byte[] packageIcon) {
        realmSet$packageIcon(packageIcon);
    }

    public int getVersionCode() {
        return realmGet$versionCode();
    }

    public void setVersionCode(int versionCode) {
        realmSet$versionCode(versionCode);
    }

    public String getVersionName() {
        return realmGet$versionName();
    }

    public void setVersionName(String versionName) {
        realmSet$versionName(versionName);
    }

    public Date getInstallDate() {
        return realmGet$installDate();
    }

    public void setInstallDate(Date installDate) {
        realmSet$installDate(installDate);
    }

    public int getAppCategory() {
        return realmGet$appCategory();
    }

    public void setAppCategory(int appCategory) {
        realmSet$appCategory(appCategory);
    }

    public int getAppSize() {
        return realmGet$appSize();
    }

    public void setAppSize(int appSize) {
        realmSet$appSize(appSize);
    }

    public String getCategory() {
        return realmGet$category();
    }

    public void setCategory(String category) {
        realmSet$category(category);
    }

    public int getAppType() {
        return realmGet$appType();
    }

    public void setAppType(int appType) {
        realmSet$appType(appType);
    }

    /**
     * Everything from here down is a plain field read or write with no checks, so null strings and
     * dates are accepted and returned unchanged.
     */
    @Override
    public String realmGet$packageName() {
        return packageName;
    }

    @Override
    public void realmSet$packageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String realmGet$packageLabel() {
        return packageLabel;
    }

    @Override
    public void realmSet$packageLabel(String packageLabel) {
        this.packageLabel = packageLabel;
    }

    @Override
    public byte[] realmGet$packageIcon() {
        return packageIcon;
    }

    @Override
    public void realmSet$packageIcon(byte[] packageIcon) {
        this.packageIcon = packageIcon;
    }

    @Override
    public int realmGet$versionCode() {
        return versionCode;
    }

    @Override
    public void realmSet$versionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public String realmGet$versionName() {
        return versionName;
    }

    @Override
    public void realmSet$versionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public Date realmGet$installDate() {
        return installDate;
    }

    @Override
    public void realmSet$installDate(Date installDate) {
        this.installDate = installDate;
    }

    @Override
    public int realmGet$appCategory() {
        return appCategory;
    }

    @Override
    public void realmSet$appCategory(int appCategory) {
        this.appCategory = appCategory;
    }

    @Override
    public int realmGet$appSize() {
        return appSize;
    }

    @Override
    public void realmSet$appSize(int appSize) {
        this.appSize = appSize;
    }

    @Override
    public String realmGet$category() {
        return category;
    }

    @Override
    public void realmSet$category(String category) {
        this.category = category;
    }

    @Override
    public int realmGet$appType() {
        return appType;
    }

    @Override
    public void realmSet$appType(int appType) {
        this.appType = appType;
    }
}
