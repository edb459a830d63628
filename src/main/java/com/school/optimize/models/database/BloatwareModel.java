/*
 * Stores one package as a Realm record: name, label, icon bytes, version code and name, install
 * date, category, three int attributes and two flags. Each public getter and setter only forwards
 * to the realmGet$ or realmSet$ accessor of the same field. On a plain instance those accessors
 * touch the private fields, and a Realm-managed proxy subclass overrides them so the same calls
 * read and write the database. The PackageModel constructor fills a record from a PackageModel,
 * and PackageModel has a constructor that maps such a record back.
 */
package com.school.optimize.models.database;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.com_school_optimize_models_database_BloatwareModelRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class BloatwareModel extends RealmObject implements com_school_optimize_models_database_BloatwareModelRealmProxyInterface {

    /**
     * These fields back an unmanaged instance only, so read them through the getters, because a
     * managed proxy keeps the values in the database rather than here.
     */
    private String packageName;
    private String packageLabel;
    /**
     * The getter returns whatever array the accessor hands back, and no copy is made in this
     * class, so changing the returned bytes of an unmanaged instance changes its stored icon.
     */
    private byte[] packageIcon;
    private int versionCode;
    private String versionName;
    private Date installDate;
    /**
     * appCategory, appType and appSize are never set by either constructor and stay 0 until their
     * setters are called.
     */
    private int appCategory;
    private int appType;
    private int appSize;
    private String category;
    /**
     * Both flags are forced to false by each constructor, even when the source PackageModel has
     * isFavourite or isWidget set to true.
     */
    private boolean isFavoritePackage;
    private boolean isWidget;


    /**
     * Copies seven values from the PackageModel: name, label, icon, version code, version name,
     * install date and category. The three int attributes are skipped, so a source with appSize
     * 2048 and appType 1 gives a record whose getAppSize() and getAppType() both return 0. A null
     * argument throws NullPointerException at the first getter call.
     */
    public BloatwareModel(PackageModel packageModel) {
        // A managed proxy needs its Realm context before any field is touched
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // The flags go through the accessors instead of relying on Java's default false, so a
        // proxy instance receives the value via its overridden setter too.
        realmSet$isFavoritePackage(false);
        realmSet$isWidget(false);
        realmSet$packageName(packageModel.getPackageName());
        realmSet$packageLabel(packageModel.getPackageLabel());
        realmSet$packageIcon(packageModel.getPackageIcon());
        realmSet$versionCode(packageModel.getVersionCode());
        realmSet$versionName(packageModel.getVersionName());
        realmSet$installDate(packageModel.getInstallDate());
        realmSet$category(packageModel.getCategory());
    }


    /**
     * Realm needs this no-argument form to instantiate the class. Apart from the two flags, every
     * field keeps its Java default: null for the strings, icon and date, and 0 for the ints.
     */
    public BloatwareModel() {
        // A managed proxy needs its Realm context before any field is touched
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$isFavoritePackage(false);
        realmSet$isWidget(false);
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

    public boolean isFavoritePackage() {
        return realmGet$isFavoritePackage();
    }

    public void setFavoritePackage(boolean packageChecked) {
        realmSet$isFavoritePackage(packageChecked);
    }

    public boolean isWidget() {
        return realmGet$isWidget();
    }

    public void setWidget(boolean widget) {
        realmSet$isWidget(widget);
    }

    public int getAppType() {
        return realmGet$appType();
    }

    public void setAppType(int appType) {
        realmSet$appType(appType);
    }

    /**
     * From here on, the realmGet$/realmSet$ methods are the only code that touches the private
     * fields. On an unmanaged object each is a bare field access with no checks, so null values
     * are stored and returned as given.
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
    public boolean realmGet$isFavoritePackage() {
        return isFavoritePackage;
    }

    @Override
    public void realmSet$isFavoritePackage(boolean isFavoritePackage) {
        this.isFavoritePackage = isFavoritePackage;
    }

    @Override
    public boolean realmGet$isWidget() {
        return isWidget;
    }

    @Override
    public void realmSet$isWidget(boolean isWidget) {
        this.isWidget = isWidget;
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
