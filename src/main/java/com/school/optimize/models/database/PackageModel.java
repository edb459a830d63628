/*
 * Holds the fullest package record persisted by Realm: the fields shared with BloatwareModel,
 * Favorites and PackageDisabledModel, plus bloatWareType, targetSdk, appIcon, installType, appInfo
 * and the isChecked, isFavourite and isWidget flags. Three constructors turn each of the other
 * models into a PackageModel, and BloatwareModel and Favorites each have a constructor taking a
 * PackageModel, so data moves between them in both directions. Every conversion copies the same
 * seven values, so anything outside them is dropped on each hop. Public getters and setters
 * forward to realmGet$/realmSet$ accessors, which a managed proxy subclass overrides to reach the
 * database.
 */
package com.school.optimize.models.database;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.com_school_optimize_models_database_PackageModelRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Each field needs a matching realmGet$/realmSet$ pair implementing this interface, so fields and
 * accessors change together.
 */
public class PackageModel extends RealmObject implements com_school_optimize_models_database_PackageModelRealmProxyInterface {
    /**
     * These fields are the storage only for an unmanaged object. Once it is managed, the proxy's
     * accessors go to the database instead.
     */
    private String packageName;
    private String packageLabel;
    /**
     * packageIcon is the byte array the conversions copy. appIcon, further down, is a separate
     * String that no constructor fills.
     */
    private byte[] packageIcon;
    private int versionCode;
    private String versionName;
    private Date installDate;
    private int appCategory;
    /**
     * bloatWareType, targetSdk, installType and appInfo exist only on this class, so converting to
     * BloatwareModel or Favorites and back returns them as null.
     */
    private String bloatWareType;
    private String targetSdk;
    private int appType;
    private String appIcon;
    private String installType;
    /**
     * isChecked and isFavourite default to false and no constructor sets them. isFavourite is
     * separate from the isFavoritePackage flag of BloatwareModel and Favorites, and no conversion
     * maps one onto the other.
     */
    private boolean isChecked;
    private int appSize;
    private String category;
    private boolean isFavourite;
    private boolean isWidget;
    private String appInfo;

    /**
     * Takes the seven shared values from a BloatwareModel: name, label, icon, version code,
     * version name, install date and category. For example, a PackageModel with bloatWareType set,
     * isChecked true and appSize 1024 becomes a BloatwareModel and comes back with bloatWareType
     * null, isChecked false and appSize 0. A null argument throws NullPointerException at
     * getPackageName().
     */
    public PackageModel(BloatwareModel packageModel) {
        // A managed proxy needs its Realm context before any field is touched
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$packageName(packageModel.getPackageName());
        realmSet$packageLabel(packageModel.getPackageLabel());
        realmSet$packageIcon(packageModel.getPackageIcon());
        realmSet$versionCode(packageModel.getVersionCode());
        realmSet$versionName(packageModel.getVersionName());
        realmSet$installDate(packageModel.getInstallDate());
        realmSet$category(packageModel.getCategory());
    }

    /**
     * Copies the same seven values from a PackageDisabledModel. Its appCategory, appType and
     * appSize are ignored even though both classes have them, so a disabled entry with appType 2
     * gives a PackageModel whose getAppType() returns 0.
     */
    public PackageModel(PackageDisabledModel packageModel) {
        // A managed proxy needs its Realm context before any field is touched
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$packageName(packageModel.getPackageName());
        realmSet$packageLabel(packageModel.getPackageLabel());
        realmSet$packageIcon(packageModel.getPackageIcon());
        realmSet$versionCode(packageModel.getVersionCode());
        realmSet$versionName(packageModel.getVersionName());
        realmSet$installDate(packageModel.getInstallDate());
        realmSet$category(packageModel.getCategory());
    }

    /**
     * Converts a Favorites record the same way. The source's isFavoritePackage and isWidget are
     * not read, so a record with isWidget true yields a PackageModel whose isWidget() is false.
     */
    public PackageModel(Favorites packageModel) {
        // A managed proxy needs its Realm context before any field is touched
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$packageName(packageModel.getPackageName());
        realmSet$packageLabel(packageModel.getPackageLabel());
        realmSet$packageIcon(packageModel.getPackageIcon());
        realmSet$versionCode(packageModel.getVersionCode());
        realmSet$versionName(packageModel.getVersionName());
        realmSet$installDate(packageModel.getInstallDate());
        realmSet$category(packageModel.getCategory());
    }

    /**
     * Realm needs this no-argument form. Unlike in BloatwareModel and Favorites, no flag is
     * assigned here, so every boolean relies on Java's default false and every other field is null
     * or 0.
     */
    public PackageModel() {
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

    public String getBloatWareType() {
        return realmGet$bloatWareType();
    }

    public void setBloatWareType(String bloatWareType) {
        realmSet$bloatWareType(bloatWareType);
    }

    public String getTargetSdk() {
        return realmGet$targetSdk();
    }

    public void setTargetSdk(String targetSdk) {
        realmSet$targetSdk(targetSdk);
    }

    public int getAppType() {
        return realmGet$appType();
    }

    public void setAppType(int appType) {
        realmSet$appType(appType);
    }

    /**
     * Returns the String field, not the icon bytes. No constructor assigns it, so it is null until
     * set.
     */
    public String getAppIcon() {
        return realmGet$appIcon();
    }

    public void setAppIcon(String appIcon) {
        realmSet$appIcon(appIcon);
    }

    public String getInstallType() {
        return realmGet$installType();
    }

    public void setInstallType(String installType) {
        realmSet$installType(installType);
    }

    /**
     * The flag starts false after every constructor and changes only through setChecked or its
     * accessor.
     */
    public boolean isChecked() {
        return realmGet$isChecked();
    }

    public void setChecked(boolean checked) {
        realmSet$isChecked(checked);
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

    /**
     * No conversion touches isFavourite, so a PackageModel built from a Favorites record still
     * reports false here.
     */
    public boolean isFavourite() {
        return realmGet$isFavourite();
    }

    public void setFavourite(boolean favourite) {
        realmSet$isFavourite(favourite);
    }

    public boolean isWidget() {
        return realmGet$isWidget();
    }

    public void setWidget(boolean widget) {
        realmSet$isWidget(widget);
    }

    public String getAppInfo() {
        return realmGet$appInfo();
    }

    public void setAppInfo(String appInfo) {
        realmSet$appInfo(appInfo);
    }


    /**
     * From here to the end, the realmGet$/realmSet$ methods are the only code using the private
     * fields. Each is a bare read or write with no checks, so null strings, a null date and
     * negative ints are stored as given.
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
    public String realmGet$bloatWareType() {
        return bloatWareType;
    }

    @Override
    public void realmSet$bloatWareType(String bloatWareType) {
        this.bloatWareType = bloatWareType;
    }

    @Override
    public String realmGet$targetSdk() {
        return targetSdk;
    }

    @Override
    public void realmSet$targetSdk(String targetSdk) {
        this.targetSdk = targetSdk;
    }

    @Override
    public int realmGet$appType() {
        return appType;
    }

    @Override
    public void realmSet$appType(int appType) {
        this.appType = appType;
    }

    @Override
    public String realmGet$appIcon() {
        return appIcon;
    }

    @Override
    public void realmSet$appIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    @Override
    public String realmGet$installType() {
        return installType;
    }

    @Override
    public void realmSet$installType(String installType) {
        this.installType = installType;
    }

    @Override
    public boolean realmGet$isChecked() {
        return isChecked;
    }

    @Override
    public void realmSet$isChecked(boolean isChecked) {
        this.isChecked = isChecked;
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
    public boolean realmGet$isFavourite() {
        return isFavourite;
    }

    @Override
    public void realmSet$isFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    @Override
    public boolean realmGet$isWidget() {
        return isWidget;
    }

    @Override
    public void realmSet$isWidget(boolean isWidget) {
        this.isWidget = isWidget;
    }

    /**
     * Like the other fields found only on this class, appInfo survives no conversion to another
     * model.
     */
    @Override
    public String realmGet$appInfo() {
        return appInfo;
    }

    @Override
    public void realmSet$appInfo(String appInfo) {
        this.appInfo = appInfo;
    }
}
