/*
 * Keeps a package as a Realm record of its own class, with the same twelve fields, constructors
 * and accessors as BloatwareModel. Realm stores each model class separately, so a Favorites record
 * and a BloatwareModel record for the same package name are independent, and changing one leaves
 * the other untouched. Public getters and setters forward to the realmGet$/realmSet$ accessors,
 * which a managed proxy subclass overrides to reach the database. Records are built from a
 * PackageModel, and PackageModel(Favorites) converts them back.
 */
package com.school.optimize.models.database;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.com_school_optimize_models_database_FavoritesRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Every realmGet$/realmSet$ method below overrides a member of this interface, so a field cannot
 * be renamed or retyped without its accessor pair following.
 */
public class Favorites extends RealmObject implements com_school_optimize_models_database_FavoritesRealmProxyInterface {

    /**
     * These fields hold data only while the object is unmanaged. Once Realm manages it, the
     * proxy's accessors read the database, so go through the getters.
     */
    private String packageName;
    private String packageLabel;
    private byte[] packageIcon;
    private int versionCode;
    private String versionName;
    private Date installDate;
    /**
     * The int fields default to 0 and neither constructor assigns them, so they change only
     * through their setters.
     */
    private int appCategory;
    private int appType;
    private int appSize;
    private String category;
    /**
     * isFavoritePackage starts false here as well, and constructing from a PackageModel does not
     * carry over that model's isFavourite value.
     */
    private boolean isFavoritePackage;
    private boolean isWidget;

    /**
     * Takes seven values from the PackageModel: name, label, icon, version code, version name,
     * install date and category. Everything else in the source is dropped, so a PackageModel with
     * isChecked true and appSize 512 yields a record with no checked state and appSize 0. Passing
     * null throws NullPointerException when getPackageName() is first called.
     */
    public Favorites(PackageModel packageModel) {
        // A managed proxy needs its Realm context before any field is touched
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Both flags are written through the accessors rather than left to Java's field default,
        // so a proxy instance also gets an explicit false.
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
     * Realm instantiates the class through this no-argument form. Only the two flags are assigned,
     * while strings, icon and date stay null and the ints stay 0.
     */
    public Favorites() {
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

    /**
     * Returns the accessor's array as is, and this class copies nothing, so edits to the returned
     * bytes on an unmanaged object alter the stored icon.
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
     * The accessors from here to the end are bare field reads and writes with no validation, so
     * nulls and any int values, negative included, pass through unchanged.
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
